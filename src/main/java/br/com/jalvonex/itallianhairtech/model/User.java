/*
 * Holds a user's id and name. A User is built directly, filled by Gson from the user_id and name
 * keys, or rebuilt from a Parcel when it is passed between Android components. ARG is a fixed key
 * string, prefixed with the class's full name so it stays distinct from other keys.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The application user whom ratings are recorded for.
 */
public class User implements Parcelable {

    public static final String KEYWORD_USER_ID = "user_id";
    public static final String KEYWORD_NAME = "name";
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.User.ARG";

    /**
     * Rebuilds a User through the private Parcel constructor; newArray only sizes arrays for typed
     * lists.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @SerializedName(KEYWORD_USER_ID)
    private long id;
    @SerializedName(KEYWORD_NAME)
    private String name;

    public User(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id and then name, the order writeToParcel writes them; changing one order without the
     * other would mix up the fields.
     */
    private User(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    public long getId() {
        return id;
    }
}
