/*
 * Extends a data list entry with a video title and thumbnail address, built from the entry
 * together with the JSON that the video data call answers. It travels between Android components
 * as a Parcelable. The parent class writes and reads its own fields first and the two strings
 * follow, so both the Parcel constructor and writeToParcel must keep the super call first and the
 * strings in the same order.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * A data list entry whose name is a video address, with the title and thumbnail that the video
 * data service gives for it.
 */
public class Video extends DataList {

    public static final String KEYWORD_TITLE = "title";
    public static final String KEYWORD_THUMBNAIL_URL = "thumbnail_url";
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Video.ARG";

    /**
     * Rebuilds a Video through the private Parcel constructor, which restores the parent fields
     * before title and thumbnail.
     */
    public static Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    private String title;
    private String thumbnailUrl;

    public Video(long id, String name, String dataKey, long parentId, int locked, int active, String title, String thumbnailUrl) {
        super(id, name, dataKey, parentId, locked, active);
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Pairs the video data (title and thumbnail_url are required) with its data list entry.
     */
    public Video(JsonObject videoData, DataList dataList) {
        // JsonObject.get returns null for a missing key, so a reply without title or thumbnail_url
        // fails here with a NullPointerException before any entry is built.
        this(dataList.getId(), dataList.getName(), dataList.getDataKey(), dataList.getParentId(), dataList.getLocked(), dataList.getActive(),
                videoData.get(KEYWORD_TITLE).getAsString(), videoData.get(KEYWORD_THUMBNAIL_URL).getAsString());
    }

    private Video(Parcel parcel) {
        super(parcel);
        this.title = parcel.readString();
        this.thumbnailUrl = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
