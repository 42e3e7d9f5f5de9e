/*
 * Models one user's rating of an application. Gson reads and writes it through the key constants,
 * and it is carried as a Parcel. writeToParcel and the private Parcel constructor must keep the
 * same field order. Both encode each optional string as a 1 or 0 flag, followed by the string only
 * when the flag is 1. The creation date crosses the Parcel as text in a second-precision pattern,
 * so milliseconds are dropped on the way through.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ApplicationRating
 */
public class ApplicationRating implements Parcelable {

    public static final String SYSTEM_NAME_ANDROID = "Android";
    public static final String SYSTEM_NAME_IOS = "iOS";
    public static final String KEYWORD_APPLICATION_RATING_ID = "application_rating_id";
    public static final String KEYWORD_APPLICATION_ID = "application_id";
    public static final String KEYWORD_APPLICATION_USER_ID = "application_user_id";
    public static final String KEYWORD_APPLICATION_VERSION = "application_version";
    public static final String KEYWORD_SYSTEM_NAME = "system_name";
    public static final String KEYWORD_SYSTEM_VERSION = "system_version";
    public static final String KEYWORD_RATING = "rating";
    public static final String KEYWORD_COMMENT = "comment";
    public static final String KEYWORD_CREATED_AT = "created_at";
    public static final String KEYWORD_ACTIVE = "active";

    public static final String ARG = "ApplicationRating.ARG";

    public static final Parcelable.Creator<ApplicationRating> CREATOR = new Parcelable.Creator<ApplicationRating>() {
        @Override
        public ApplicationRating createFromParcel(Parcel source) {
            // A date string that fails to parse is reported to Crashlytics, and the creator then
            // returns null instead of an instance, so code reading this type from a Parcel can
            // receive null.
            try {
                return new ApplicationRating(source);
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        public ApplicationRating[] newArray(int size) {
            return new ApplicationRating[size];
        }
    };

    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;

    /**
     * Initializers give -1 for the ids and rating and null for the strings. The Parcel constructor
     * overwrites the ids, rating, date and active flag, while an optional string whose flag is 0
     * keeps its null.
     */
    @SerializedName(KEYWORD_APPLICATION_RATING_ID)
    private long applicationRatingId = -1;

    @SerializedName(KEYWORD_APPLICATION_ID)
    private long applicationId = -1;

    @SerializedName(KEYWORD_APPLICATION_USER_ID)
    private long applicationUserId = -1;

    @SerializedName(KEYWORD_APPLICATION_VERSION)
    private String applicationVersion = null;

    @SerializedName(KEYWORD_SYSTEM_NAME)
    private String systemName = null;

    @SerializedName(KEYWORD_SYSTEM_VERSION)
    private String systemVersion = null;

    @SerializedName(KEYWORD_RATING)
    private float rating = -1;

    @SerializedName(KEYWORD_COMMENT)
    private String comment = null;

    /**
     * Set to the time of construction; in the Parcel path it is replaced by the parsed date.
     */
    @SerializedName(KEYWORD_CREATED_AT)
    private Date createdAt = new Date();

    /**
     * Starts as INACTIVE; setActive takes any int, and INACTIVE (0) and ACTIVE (1) are the named
     * values defined above.
     */
    @SerializedName(KEYWORD_ACTIVE)
    private int active = INACTIVE;

    private ApplicationRating(Parcel parcel) throws ParseException {
        // A fresh formatter is made per call because SimpleDateFormat keeps mutable parse state
        // and is not thread-safe. It uses the default locale and time zone, as writeToParcel does.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        applicationRatingId = parcel.readLong();
        applicationId = parcel.readLong();
        applicationUserId = parcel.readLong();
        // Each optional string is preceded by a flag. Reading the flag first keeps the read
        // position aligned with writeToParcel, and a 0 leaves the field null.
        if (parcel.readInt() == 1) {
            applicationVersion = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            systemName = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            systemVersion = parcel.readString();
        }
        rating = parcel.readFloat();
        if (parcel.readInt() == 1) {
            comment = parcel.readString();
        }
        // Parses the text written by writeToParcel; a value that does not match the pattern throws
        // ParseException, which CREATOR handles.
        createdAt = dateFormat.parse(parcel.readString());
        active = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dest.writeLong(applicationRatingId);
        dest.writeLong(applicationId);
        dest.writeLong(applicationUserId);
        // Blank strings are written as absent, so after a round trip they come back as null; for
        // example, a comment of three spaces writes flag 0 and reads back as null.
        if (applicationVersion != null && !applicationVersion.trim().isEmpty()) {
            dest.writeInt(1);
            dest.writeString(applicationVersion);
        } else {
            dest.writeInt(0);
        }
        if (systemName != null && !systemName.trim().isEmpty()) {
            dest.writeInt(1);
            dest.writeString(systemName);
        } else {
            dest.writeInt(0);
        }
        if (systemVersion != null && !systemVersion.trim().isEmpty()) {
            dest.writeInt(1);
            dest.writeString(systemVersion);
        } else {
            dest.writeInt(0);
        }
        dest.writeFloat(rating);
        if (comment != null && !comment.trim().isEmpty()) {
            dest.writeInt(1);
            dest.writeString(comment);
        } else {
            dest.writeInt(0);
        }
        // Only whole seconds survive: a date at 12:00:00.750 is written as 12:00:00 and read back
        // without the 750 ms.
        dest.writeString(dateFormat.format(createdAt));
        dest.writeInt(active);
    }

    public long getApplicationRatingId() {
        return applicationRatingId;
    }

    public void setApplicationRatingId(long applicationRatingId) {
        this.applicationRatingId = applicationRatingId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getApplicationUserId() {
        return applicationUserId;
    }

    public void setApplicationUserId(long applicationUserId) {
        this.applicationUserId = applicationUserId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
