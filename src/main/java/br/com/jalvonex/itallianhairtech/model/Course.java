/*
 * Course moves through four forms that all use the KEYWORD_ strings. Gson builds it from server
 * JSON, and getContentValues turns it into a row. The Cursor constructor reads a row back, and the
 * Parcel pair carries it between screens under ARG. The row and parcel forms hold dates as long
 * milliseconds, so a null date in memory is saved as 0 and comes back as the epoch rather than
 * null.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A row of the course table. Dates arrive from the server as "yyyy-MM-dd HH:mm:ss" and are kept in
 * the table as epoch milliseconds, which CourseDao compares against today.
 */
public class Course implements Parcelable {

    public static final String KEYWORD_COURSE_ID = "course_id";
    public static final String KEYWORD_PROJECT_ID = "project_id";
    public static final String KEYWORD_START_DATE = "start_date";
    public static final String KEYWORD_TITLE = "title";
    public static final String KEYWORD_CONTENT = "content";
    public static final String KEYWORD_CATEGORY_ID = "category_id";
    public static final String KEYWORD_CATEGORY_NAME = "category_name";
    public static final String KEYWORD_CITY_ID = "city_id";
    public static final String KEYWORD_CITY = "city";
    public static final String KEYWORD_STATE_CODE = "state_code";
    public static final String KEYWORD_STATE = "state";
    public static final String KEYWORD_EXTERNAL_URL = "external_url";
    public static final String KEYWORD_CREATE_DATE = "create_date";
    public static final String KEYWORD_ACTIVE = "active";
    /**
     * Intent extra key under which screens pass a parcelled Course.
     */
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Course.ARG";

    /**
     * Android calls createFromParcel to rebuild a Course that writeToParcel wrote, and newArray to
     * size arrays of them.
     */
    public static Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {

        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    @SerializedName(KEYWORD_COURSE_ID)
    private long id;
    @SerializedName(KEYWORD_PROJECT_ID)
    private long projectId;
    @SerializedName(KEYWORD_START_DATE)
    private Date startDate;
    @SerializedName(KEYWORD_TITLE)
    private String title;
    @SerializedName(KEYWORD_CONTENT)
    private String content;
    @SerializedName(KEYWORD_CATEGORY_ID)
    private long categoryId;
    @SerializedName(KEYWORD_CATEGORY_NAME)
    private String categoryName;
    @SerializedName(KEYWORD_CITY_ID)
    private long cityId;
    @SerializedName(KEYWORD_CITY)
    private String city;
    @SerializedName(KEYWORD_STATE_CODE)
    private String stateCode;
    @SerializedName(KEYWORD_STATE)
    private String state;
    @SerializedName(KEYWORD_EXTERNAL_URL)
    private String externalUrl;
    @SerializedName(KEYWORD_CREATE_DATE)
    private Date createDate;
    @SerializedName(KEYWORD_ACTIVE)
    private int active;

    /**
     * Every KEYWORD_ column must be in the cursor's projection, because getColumnIndex gives -1
     * for a missing one and the read with -1 fails. The cursor must already be positioned on a
     * row.
     */
    public Course(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(KEYWORD_COURSE_ID));
        this.projectId = cursor.getLong(cursor.getColumnIndex(KEYWORD_PROJECT_ID));
        // The column holds milliseconds, so a stored 0 becomes Date(0), the epoch, never null.
        this.startDate = new Date(cursor.getLong(cursor.getColumnIndex(KEYWORD_START_DATE)));
        this.title = cursor.getString(cursor.getColumnIndex(KEYWORD_TITLE));
        this.content = cursor.getString(cursor.getColumnIndex(KEYWORD_CONTENT));
        this.categoryId = cursor.getLong(cursor.getColumnIndex(KEYWORD_CATEGORY_ID));
        this.categoryName = cursor.getString(cursor.getColumnIndex(KEYWORD_CATEGORY_NAME));
        this.cityId = cursor.getLong(cursor.getColumnIndex(KEYWORD_CITY_ID));
        this.city = cursor.getString(cursor.getColumnIndex(KEYWORD_CITY));
        this.stateCode = cursor.getString(cursor.getColumnIndex(KEYWORD_STATE_CODE));
        this.state = cursor.getString(cursor.getColumnIndex(KEYWORD_STATE));
        this.externalUrl = cursor.getString(cursor.getColumnIndex(KEYWORD_EXTERNAL_URL));
        this.createDate = new Date(cursor.getLong(cursor.getColumnIndex(KEYWORD_CREATE_DATE)));
        this.active = cursor.getInt(cursor.getColumnIndex(KEYWORD_ACTIVE));
    }

    /**
     * Reads in exactly the order and types writeToParcel writes. A field added to one must go in
     * the same slot in the other, or every later value is read shifted.
     */
    private Course(Parcel parcel) {
        this.id = parcel.readLong();
        this.projectId = parcel.readLong();
        this.startDate = new Date(parcel.readLong());
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.categoryId = parcel.readLong();
        this.categoryName = parcel.readString();
        this.cityId = parcel.readLong();
        this.city = parcel.readString();
        this.stateCode = parcel.readString();
        this.state = parcel.readString();
        this.externalUrl = parcel.readString();
        this.createDate = new Date(parcel.readLong());
        this.active = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format that the private constructor must match.
        dest.writeLong(id);
        dest.writeLong(projectId);
        // A null date is written as 0, so the rebuilt copy gets Date(0) where the original had
        // null.
        dest.writeLong(startDate != null ? startDate.getTime() : 0);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        dest.writeLong(cityId);
        dest.writeString(city);
        dest.writeString(stateCode);
        dest.writeString(state);
        dest.writeString(externalUrl);
        dest.writeLong(createDate != null ? createDate.getTime() : 0);
        dest.writeInt(active);
    }

    public long getId() {
        return id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    /**
     * Builds a row under the same column names the Cursor constructor reads, so a saved Course
     * reads back with the same values, except that a null date returns as the epoch.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The server's course_id is stored as well, so rows keep the server's ids.
        values.put(KEYWORD_COURSE_ID, id);
        values.put(KEYWORD_PROJECT_ID, projectId);
        values.put(KEYWORD_START_DATE, startDate != null ? startDate.getTime() : 0);
        values.put(KEYWORD_TITLE, title);
        values.put(KEYWORD_CONTENT, content);
        values.put(KEYWORD_CATEGORY_ID, categoryId);
        values.put(KEYWORD_CATEGORY_NAME, categoryName);
        values.put(KEYWORD_CITY_ID, cityId);
        values.put(KEYWORD_CITY, city);
        values.put(KEYWORD_STATE_CODE, stateCode);
        values.put(KEYWORD_STATE, state);
        values.put(KEYWORD_EXTERNAL_URL, externalUrl);
        values.put(KEYWORD_CREATE_DATE, createDate != null ? createDate.getTime() : 0);
        values.put(KEYWORD_ACTIVE, active);
        return values;
    }
}
