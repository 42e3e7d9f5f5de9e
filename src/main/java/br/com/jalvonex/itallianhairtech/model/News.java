/*
 * Holds one news item that Gson fills from the server's JSON through the @SerializedName keys, and
 * that Android can pass between components as a Parcelable. A Parcel holds values by position, not
 * by name, so writeToParcel and the private Parcel constructor must handle the fields in the same
 * order. Nothing here changes a News after it is built, and the getters only read.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A news item as the server sends it; the date is "yyyy-MM-dd HH:mm:ss".
 */
public class News implements Parcelable {

    public static final String KEYWORD_NEWS_ID = "news_id";
    public static final String KEYWORD_TITLE = "title";
    public static final String KEYWORD_TEXT = "text";
    public static final String KEYWORD_IMAGE_URL = "image_url";
    public static final String KEYWORD_DATE = "date";

    /**
     * Android calls createFromParcel to rebuild a News written by writeToParcel, and calls
     * newArray to size arrays for typed lists.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {

        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @SerializedName(KEYWORD_NEWS_ID)
    private long id;
    @SerializedName(KEYWORD_TITLE)
    private String title;
    @SerializedName(KEYWORD_TEXT)
    private String text;
    @SerializedName(KEYWORD_IMAGE_URL)
    private String imageUrl;
    @SerializedName(KEYWORD_DATE)
    private Date date;

    private News(Parcel parcel) {
        this.id = parcel.readLong();
        this.title = parcel.readString();
        this.text = parcel.readString();
        this.imageUrl = parcel.readString();
        // The date travels as milliseconds since the epoch, and 0 stands for no date, so a null
        // date written as 0 comes back as null.
        long time = parcel.readLong();
        this.date = time != 0 ? new Date(time) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageUrl);
        dest.writeLong(date != null ? date.getTime() : 0);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
