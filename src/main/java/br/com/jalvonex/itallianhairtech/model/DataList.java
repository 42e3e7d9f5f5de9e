/*
 * Models a named list entry with an id, an optional data key, a parent list id, and locked and
 * active flags. It is built from explicit values or from JSON read by hand, and carried as a
 * Parcel. toString turns it back into JSON through Gson, which uses the same keys.
 * getVideoYoutubeId treats the name as a video address and pulls out its last part.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

/**
 * DataList
 */
public class DataList implements Parcelable {

    public static final String KEYWORD_LIST_ID = "list_id";
    public static final String KEYWORD_NAME = "name";

    public static final String KEYWORD_DATA_KEY = "data_key";
    public static final String KEYWORD_KEY = "key";
    public static final String KEYWORD_PARENT_LIST_ID = "parent_list_id";
    public static final String KEYWORD_LOCKED = "locked";
    public static final String KEYWORD_ACTIVE = "active";

    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.DataList.ARG";

    public static Parcelable.Creator<DataList> CREATOR = new Parcelable.Creator<DataList>() {

        @Override
        public DataList createFromParcel(Parcel source) {
            return new DataList(source);
        }

        @Override
        public DataList[] newArray(int size) {
            return new DataList[size];
        }
    };

    /**
     * Values for the locked and active fields, which are stored as plain ints.
     */
    public static final int UNLOCKED = 0;
    public static final int LOCKED = 1;

    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;

    @SerializedName(KEYWORD_LIST_ID)
    private long id;

    @SerializedName(KEYWORD_NAME)
    private String name;

    /**
     * Gson reads data_key and also accepts key; the JSON constructor below follows the same
     * preference by hand.
     */
    @SerializedName(value = KEYWORD_DATA_KEY, alternate = KEYWORD_KEY)
    private String dataKey;

    /**
     * Starts at 0 and stays 0 when the JSON has no parent_list_id.
     */
    @SerializedName(KEYWORD_PARENT_LIST_ID)
    private long parentId = 0;

    @SerializedName(KEYWORD_LOCKED)
    private int locked;

    @SerializedName(KEYWORD_ACTIVE)
    private int active;

    public DataList(long id, String name, String dataKey, long parentId, int locked, int active) {
        this.id = id;
        this.name = name;
        this.dataKey = dataKey;
        this.parentId = parentId;
        this.locked = locked;
        this.active = active;
    }

    /**
     * The field order here must match writeToParcel exactly. dataKey comes last, behind a presence
     * flag, so it is read only when that flag is 1.
     */
    protected DataList(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.parentId = parcel.readLong();
        this.locked = parcel.readInt();
        this.active = parcel.readInt();
        if (parcel.readInt() == 1) {
            this.dataKey = parcel.readString();
        }
    }

    public DataList(JsonElement jsonElement) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // list_id, name, locked and active are required, because a missing key makes get return
        // null and the chained call throw. data_key wins over key when both are present, and with
        // neither, dataKey stays null.
        this.id = jsonObject.get(KEYWORD_LIST_ID).getAsLong();
        this.name = jsonObject.get(KEYWORD_NAME).getAsString();
        if (jsonObject.has(KEYWORD_DATA_KEY)) {
            this.dataKey = jsonObject.get(KEYWORD_DATA_KEY).getAsString();
        } else if (jsonObject.has(KEYWORD_KEY)) {
            this.dataKey = jsonObject.get(KEYWORD_KEY).getAsString();
        }
        if (jsonObject.has(KEYWORD_PARENT_LIST_ID)) {
            this.parentId = jsonObject.get(KEYWORD_PARENT_LIST_ID).getAsLong();
        }
        this.locked = jsonObject.get(KEYWORD_LOCKED).getAsInt();
        this.active = jsonObject.get(KEYWORD_ACTIVE).getAsInt();
    }

    public DataList(String json) throws JsonParseException {
        this(new JsonParser().parse(json));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(parentId);
        dest.writeInt(locked);
        dest.writeInt(active);
        // Only null counts as absent here, so an empty dataKey survives a round trip as an empty
        // string.
        if (dataKey != null) {
            dest.writeInt(1);
            dest.writeString(dataKey);
        } else {
            dest.writeInt(0);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * Splits the name on slashes, takes the last segment and removes watch?v= from it. A name
     * ending in /watch?v=abc123 returns abc123, and so does one ending in /abc123.
     */
    public String getVideoYoutubeId() {
        try {
            String[] values = name.split("/");
            String videoId = values[values.length - 1];
            return videoId.replace("watch?v=", "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
