/*
 * Carries one venue between several forms. Gson fills it from server JSON through the
 * @SerializedName keys, the Cursor constructor reads it from a local table row, and
 * getContentValues turns it back into a row for insert or update. It also travels between Android
 * components as a Parcelable. The same KEYWORD constants serve as JSON keys and as column names,
 * so renaming a constant changes the server mapping and the table column together. The Parcel
 * order must match between writeToParcel and the Parcel constructor.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A distributor: a row of the venue table. Latitude and longitude stay null for a venue without
 * coordinates.
 */
public class Venue implements Parcelable {

    public static final String KEYWORD_VENUE_ID = "venue_id";
    public static final String KEYWORD_PROJECT_ID = "project_id";
    public static final String KEYWORD_NAME = "name";
    public static final String KEYWORD_STREET = "street";
    public static final String KEYWORD_CITY_ID = "city_id";
    public static final String KEYWORD_CITY = "city";
    public static final String KEYWORD_STATE_CODE = "state_code";
    public static final String KEYWORD_POSTAL_CODE = "postal_code";
    public static final String KEYWORD_LATITUDE = "latitude";
    public static final String KEYWORD_LONGITUDE = "longitude";
    public static final String KEYWORD_LOCATION = "location";
    public static final String KEYWORD_PHONE1 = "phone1";
    public static final String KEYWORD_PHONE2 = "phone2";
    public static final String KEYWORD_EMAIL = "email";
    public static final String KEYWORD_FACEBOOK_USER = "facebook_user";
    public static final String KEYWORD_INSTAGRAM_USER = "instagram_user";
    public static final String KEYWORD_WHATSAPP_USER = "whatsapp_user";
    public static final String KEYWORD_ACTIVE = "active";
    public static final String KEYWORD_EXTRAS = "extras";
    /**
     * ARG is a fixed key string, prefixed with the class's full name so it stays distinct from
     * keys of other classes.
     */
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Venue.ARG";

    /**
     * Rebuilds a Venue through the private Parcel constructor; newArray only sizes arrays for
     * typed lists.
     */
    public static Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {

        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    @SerializedName(KEYWORD_VENUE_ID)
    private long id;
    @SerializedName(KEYWORD_PROJECT_ID)
    private long projectId;
    @SerializedName(KEYWORD_NAME)
    private String name;
    @SerializedName(KEYWORD_STREET)
    private String street;
    @SerializedName(KEYWORD_CITY_ID)
    private long cityId;
    @SerializedName(KEYWORD_CITY)
    private String city;
    @SerializedName(KEYWORD_STATE_CODE)
    private String stateCode;
    @SerializedName(KEYWORD_POSTAL_CODE)
    private String postalCode;
    /**
     * Double rather than double, so a missing coordinate stays null instead of becoming 0.0, which
     * would be a real point on the map.
     */
    @SerializedName(KEYWORD_LATITUDE)
    private Double latitude;
    @SerializedName(KEYWORD_LONGITUDE)
    private Double longitude;
    @SerializedName(KEYWORD_LOCATION)
    private String location;
    @SerializedName(KEYWORD_PHONE1)
    private String phone1;
    @SerializedName(KEYWORD_PHONE2)
    private String phone2;
    @SerializedName(KEYWORD_EMAIL)
    private String email;
    @SerializedName(KEYWORD_FACEBOOK_USER)
    private String facebookUser;
    @SerializedName(KEYWORD_INSTAGRAM_USER)
    private String instagramUser;
    @SerializedName(KEYWORD_WHATSAPP_USER)
    private String whatsappUser;
    /**
     * Kept as an int, exactly as both the table column and the JSON give it.
     */
    @SerializedName(KEYWORD_ACTIVE)
    private int active;
    @SerializedName(KEYWORD_EXTRAS)
    private String extras;

    /**
     * Reads the row the cursor points at now, so the caller must move the cursor onto a row first.
     * Each column is looked up by name, so the query may return its columns in any order, but it
     * must include every KEYWORD column.
     */
    public Venue(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(KEYWORD_VENUE_ID));
        this.projectId = cursor.getLong(cursor.getColumnIndex(KEYWORD_PROJECT_ID));
        this.name = cursor.getString(cursor.getColumnIndex(KEYWORD_NAME));
        this.street = cursor.getString(cursor.getColumnIndex(KEYWORD_STREET));
        this.cityId = cursor.getLong(cursor.getColumnIndex(KEYWORD_CITY_ID));
        this.city = cursor.getString(cursor.getColumnIndex(KEYWORD_CITY));
        this.stateCode = cursor.getString(cursor.getColumnIndex(KEYWORD_STATE_CODE));
        this.postalCode = cursor.getString(cursor.getColumnIndex(KEYWORD_POSTAL_CODE));
        // Coordinates check isNull first because getDouble returns a primitive and has no way to
        // report a SQL NULL; a venue stored without a latitude reads back here as null.
        int latitudeIndex = cursor.getColumnIndex(KEYWORD_LATITUDE);
        this.latitude = cursor.isNull(latitudeIndex) ? null : cursor.getDouble(latitudeIndex);
        int longitudeIndex = cursor.getColumnIndex(KEYWORD_LONGITUDE);
        this.longitude = cursor.isNull(longitudeIndex) ? null : cursor.getDouble(longitudeIndex);
        this.location = cursor.getString(cursor.getColumnIndex(KEYWORD_LOCATION));
        this.phone1 = cursor.getString(cursor.getColumnIndex(KEYWORD_PHONE1));
        this.phone2 = cursor.getString(cursor.getColumnIndex(KEYWORD_PHONE2));
        this.email = cursor.getString(cursor.getColumnIndex(KEYWORD_EMAIL));
        this.facebookUser = cursor.getString(cursor.getColumnIndex(KEYWORD_FACEBOOK_USER));
        this.instagramUser = cursor.getString(cursor.getColumnIndex(KEYWORD_INSTAGRAM_USER));
        this.whatsappUser = cursor.getString(cursor.getColumnIndex(KEYWORD_WHATSAPP_USER));
        this.active = cursor.getInt(cursor.getColumnIndex(KEYWORD_ACTIVE));
        this.extras = cursor.getString(cursor.getColumnIndex(KEYWORD_EXTRAS));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * be added at the same position in the other.
     */
    private Venue(Parcel parcel) {
        this.id = parcel.readLong();
        this.projectId = parcel.readLong();
        this.name = parcel.readString();
        this.street = parcel.readString();
        this.cityId = parcel.readLong();
        this.city = parcel.readString();
        this.stateCode = parcel.readString();
        this.postalCode = parcel.readString();
        // readValue is used for the coordinates because it can hand back null, which readDouble
        // could not.
        this.latitude = (Double) parcel.readValue(Double.class.getClassLoader());
        this.longitude = (Double) parcel.readValue(Double.class.getClassLoader());
        this.location = parcel.readString();
        this.phone1 = parcel.readString();
        this.phone2 = parcel.readString();
        this.email = parcel.readString();
        this.facebookUser = parcel.readString();
        this.instagramUser = parcel.readString();
        this.whatsappUser = parcel.readString();
        this.active = parcel.readInt();
        this.extras = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the field order the Parcel constructor reads, and ignores the flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(projectId);
        dest.writeString(name);
        dest.writeString(street);
        dest.writeLong(cityId);
        dest.writeString(city);
        dest.writeString(stateCode);
        dest.writeString(postalCode);
        // writeValue stores a type tag before the number, so a null coordinate survives the trip
        // and comes back as null.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(location);
        dest.writeString(phone1);
        dest.writeString(phone2);
        dest.writeString(email);
        dest.writeString(facebookUser);
        dest.writeString(instagramUser);
        dest.writeString(whatsappUser);
        dest.writeInt(active);
        dest.writeString(extras);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUser() {
        return facebookUser;
    }

    public String getInstagramUser() {
        return instagramUser;
    }

    public String getWhatsappUser() {
        return whatsappUser;
    }

    /**
     * Builds a row for the venue table keyed by the same KEYWORD constants the Cursor constructor
     * reads, so a Venue stored with these values and read back through a Cursor keeps every field.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEYWORD_VENUE_ID, id);
        values.put(KEYWORD_PROJECT_ID, projectId);
        values.put(KEYWORD_NAME, name);
        values.put(KEYWORD_STREET, street);
        values.put(KEYWORD_CITY_ID, cityId);
        values.put(KEYWORD_CITY, city);
        values.put(KEYWORD_STATE_CODE, stateCode);
        values.put(KEYWORD_POSTAL_CODE, postalCode);
        // A null Double is stored as SQL NULL, which the Cursor constructor turns back into a null
        // coordinate.
        values.put(KEYWORD_LATITUDE, latitude);
        values.put(KEYWORD_LONGITUDE, longitude);
        values.put(KEYWORD_LOCATION, location);
        values.put(KEYWORD_PHONE1, phone1);
        values.put(KEYWORD_PHONE2, phone2);
        values.put(KEYWORD_EMAIL, email);
        values.put(KEYWORD_FACEBOOK_USER, facebookUser);
        values.put(KEYWORD_INSTAGRAM_USER, instagramUser);
        values.put(KEYWORD_WHATSAPP_USER, whatsappUser);
        values.put(KEYWORD_ACTIVE, active);
        values.put(KEYWORD_EXTRAS, extras);
        return values;
    }
}
