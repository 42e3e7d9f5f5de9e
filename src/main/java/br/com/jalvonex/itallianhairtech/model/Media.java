/*
 * Media carries one server record through four forms, all keyed by the same KEYWORD_ strings. The
 * JsonElement constructor reads server JSON leniently, getContentValues writes a table row, the
 * Cursor constructor reads that row back, and the Parcel pair passes it between screens under ARG.
 * The long constructor builds one from separate values and sets only some fields. Downloaded
 * content and thumbnail files are found by media id in the app's files directory, so the cache
 * helpers need only a Context.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.ParseException;

/**
 * A row of the media table (banners, colours, categories, video groups). Each key is at once the
 * JSON name, the column name and the ContentValues key.
 */
public class Media implements Parcelable {

    public static final String KEYWORD_MEDIA_ID = "media_id";
    public static final String KEYWORD_PROJECT_ID = "project_id";
    public static final String KEYWORD_PARENT_MEDIA_ID = "parent_media_id";
    public static final String KEYWORD_MEDIA_TYPE_ID = "media_type_id";
    public static final String KEYWORD_HASH = "hash";
    public static final String KEYWORD_TITLE = "title";
    public static final String KEYWORD_SUBTITLE = "subtitle";
    public static final String KEYWORD_TEXT = "text";
    public static final String KEYWORD_TAG = "tag";
    public static final String KEYWORD_USER_ID = "user_id";
    public static final String KEYWORD_ORIGINAL_DATE = "original_date";
    public static final String KEYWORD_THUMBNAIL_URL = "thumbnail_url";
    public static final String KEYWORD_THUMBNAIL_WIDTH = "thumbnail_width";
    public static final String KEYWORD_THUMBNAIL_HEIGHT = "thumbnail_height";
    public static final String KEYWORD_CONTENT_URL = "content_url";
    public static final String KEYWORD_CONTENT_EXTENSION = "content_extension";
    public static final String KEYWORD_CONTENT_SIZE = "content_size";
    public static final String KEYWORD_CONTENT_WIDTH = "content_width";
    public static final String KEYWORD_CONTENT_HEIGHT = "content_height";
    public static final String KEYWORD_DISPLAY_ORDER = "display_order";
    public static final String KEYWORD_LOCKED = "locked";
    public static final String KEYWORD_ACTIVE = "active";
    public static final String KEYWORD_MEDIA_TYPE_NAME = "media_type_name";
    public static final String KEYWORD_GLYPHICON_CLASS = "glyphicon_class";
    /**
     * Not a column: the child query of MediaController adds it.
     */
    public static final String KEYWORD_CHILD_COUNT = "child_count";
    /**
     * Intent extra key for a parcelled Media.
     */
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Media.ARG";

    /**
     * Android uses these to rebuild a Media from a Parcel and to size arrays of them;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {

        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    /**
     * The server id of the record; it also names the cache files, so it must be set before any
     * cache helper is called.
     */
    @SerializedName(KEYWORD_MEDIA_ID)
    private long id;
    @SerializedName(KEYWORD_PROJECT_ID)
    private long projectId;
    @SerializedName(KEYWORD_PARENT_MEDIA_ID)
    private long parentMediaId;
    /**
     * The annotations link media_type_id to type and media_type_name to typeName, since those
     * field names differ from their keys.
     */
    @SerializedName(KEYWORD_MEDIA_TYPE_ID)
    private int type;
    @SerializedName(KEYWORD_HASH)
    private String hash;
    @SerializedName(KEYWORD_TITLE)
    private String title;
    @SerializedName(KEYWORD_SUBTITLE)
    private String subTitle;
    @SerializedName(KEYWORD_TEXT)
    private String text;
    @SerializedName(KEYWORD_TAG)
    private String tag;
    @SerializedName(KEYWORD_USER_ID)
    private long userId;
    /**
     * originalDate stays a raw long in every form, with no Date conversion.
     */
    @SerializedName(KEYWORD_ORIGINAL_DATE)
    private long originalDate;
    @SerializedName(KEYWORD_THUMBNAIL_URL)
    private String thumbnailUrl;
    @SerializedName(KEYWORD_THUMBNAIL_WIDTH)
    private int thumbnailWidth;
    @SerializedName(KEYWORD_THUMBNAIL_HEIGHT)
    private int thumbnailHeight;
    @SerializedName(KEYWORD_CONTENT_URL)
    private String contentUrl;
    @SerializedName(KEYWORD_CONTENT_EXTENSION)
    private String contentExtension;
    @SerializedName(KEYWORD_CONTENT_SIZE)
    private long contentSize;
    @SerializedName(KEYWORD_CONTENT_WIDTH)
    private int contentWidth;
    @SerializedName(KEYWORD_CONTENT_HEIGHT)
    private int contentHeight;
    @SerializedName(KEYWORD_DISPLAY_ORDER)
    private int displayOrder;
    /**
     * locked and active are int flags, copied unchanged between JSON, row and parcel.
     */
    @SerializedName(KEYWORD_LOCKED)
    private int locked;
    @SerializedName(KEYWORD_ACTIVE)
    private int active;
    @SerializedName(KEYWORD_MEDIA_TYPE_NAME)
    private String typeName;
    @SerializedName(KEYWORD_GLYPHICON_CLASS)
    private String glyphiconClass;
    /**
     * Stays 0 unless the cursor or the JSON carried child_count.
     */
    @SerializedName(KEYWORD_CHILD_COUNT)
    private int childCount;

    /**
     * Reads every media column; child_count only when the query added it. Brand rows have no
     * media_id, so the id stays 0 there and Brand reads its own.
     */
    public Media(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(KEYWORD_MEDIA_ID);
        if (idIndex > -1)
            this.id = cursor.getLong(idIndex);
        // From here on, each column must be present; a missing one gives index -1 and the read
        // fails, unlike the two guarded columns.
        this.projectId = cursor.getLong(cursor.getColumnIndex(KEYWORD_PROJECT_ID));
        this.parentMediaId = cursor.getLong(cursor.getColumnIndex(KEYWORD_PARENT_MEDIA_ID));
        this.type = cursor.getInt(cursor.getColumnIndex(KEYWORD_MEDIA_TYPE_ID));
        this.hash = cursor.getString(cursor.getColumnIndex(KEYWORD_HASH));
        this.title = cursor.getString(cursor.getColumnIndex(KEYWORD_TITLE));
        this.subTitle = cursor.getString(cursor.getColumnIndex(KEYWORD_SUBTITLE));
        this.text = cursor.getString(cursor.getColumnIndex(KEYWORD_TEXT));
        this.tag = cursor.getString(cursor.getColumnIndex(KEYWORD_TAG));
        this.userId = cursor.getLong(cursor.getColumnIndex(KEYWORD_USER_ID));
        this.originalDate = cursor.getLong(cursor.getColumnIndex(KEYWORD_ORIGINAL_DATE));
        this.thumbnailUrl = cursor.getString(cursor.getColumnIndex(KEYWORD_THUMBNAIL_URL));
        this.thumbnailWidth = cursor.getInt(cursor.getColumnIndex(KEYWORD_THUMBNAIL_WIDTH));
        this.thumbnailHeight = cursor.getInt(cursor.getColumnIndex(KEYWORD_THUMBNAIL_HEIGHT));
        this.contentUrl = cursor.getString(cursor.getColumnIndex(KEYWORD_CONTENT_URL));
        this.contentExtension = cursor.getString(cursor.getColumnIndex(KEYWORD_CONTENT_EXTENSION));
        this.contentSize = cursor.getLong(cursor.getColumnIndex(KEYWORD_CONTENT_SIZE));
        this.contentWidth = cursor.getInt(cursor.getColumnIndex(KEYWORD_CONTENT_WIDTH));
        this.contentHeight = cursor.getInt(cursor.getColumnIndex(KEYWORD_CONTENT_HEIGHT));
        this.displayOrder = cursor.getInt(cursor.getColumnIndex(KEYWORD_DISPLAY_ORDER));
        this.locked = cursor.getInt(cursor.getColumnIndex(KEYWORD_LOCKED));
        this.active = cursor.getInt(cursor.getColumnIndex(KEYWORD_ACTIVE));
        this.typeName = cursor.getString(cursor.getColumnIndex(KEYWORD_MEDIA_TYPE_NAME));
        this.glyphiconClass = cursor.getString(cursor.getColumnIndex(KEYWORD_GLYPHICON_CLASS));
        // An index of -1 means the query did not add the count, and childCount stays 0.
        if (cursor.getColumnIndex(KEYWORD_CHILD_COUNT) > -1)
            this.childCount = cursor.getInt(cursor.getColumnIndex(KEYWORD_CHILD_COUNT));
    }

    /**
     * Keeps mediaId as the id and fills the type, title, URLs, sizes, order and active flag; every
     * field not assigned here stays 0 or null, including projectId, hash and childCount.
     */
    public Media(long id, long mediaId, int type, String path, String url, String title,
                 String fileName, String thumbnailPath, String thumbnailUrl, String thumbnailFileName,
                 int width, int height, int thumbnailWidth, int thumbnailHeight, int sortOrder,
                 int active) {
        this.id = mediaId;
        this.type = type;
        this.contentUrl = url;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.contentWidth = width;
        this.contentHeight = height;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.displayOrder = sortOrder;
        this.active = active;
    }

    /**
     * Absent or null keys keep their defaults.
     */
    public Media(JsonElement jsonElement) throws JsonParseException, ParseException {
        // jsonElement must be a JSON object; getAsJsonObject throws IllegalStateException for an
        // array or a primitive.
        JsonObject o = jsonElement.getAsJsonObject();
        // Every field follows one pattern: it is read when has() reports the key present and not
        // null, and otherwise gets 0 or null. For example, {"media_id": 7, "title": null} gives id
        // 7, title null, and every other field its default.
        this.id = has(o, KEYWORD_MEDIA_ID) ? o.get(KEYWORD_MEDIA_ID).getAsLong() : 0;
        this.projectId = has(o, KEYWORD_PROJECT_ID) ? o.get(KEYWORD_PROJECT_ID).getAsLong() : 0;
        this.parentMediaId = has(o, KEYWORD_PARENT_MEDIA_ID) ? o.get(KEYWORD_PARENT_MEDIA_ID).getAsLong() : 0;
        // getAsInt also parses a string value, so "3" gives 3; a non-numeric string throws
        // NumberFormatException.
        this.type = has(o, KEYWORD_MEDIA_TYPE_ID) ? o.get(KEYWORD_MEDIA_TYPE_ID).getAsInt() : 0;
        // getAsString returns a number's text as well, so {"hash": 5} yields "5".
        this.hash = has(o, KEYWORD_HASH) ? o.get(KEYWORD_HASH).getAsString() : null;
        this.title = has(o, KEYWORD_TITLE) ? o.get(KEYWORD_TITLE).getAsString() : null;
        this.subTitle = has(o, KEYWORD_SUBTITLE) ? o.get(KEYWORD_SUBTITLE).getAsString() : null;
        this.text = has(o, KEYWORD_TEXT) ? o.get(KEYWORD_TEXT).getAsString() : null;
        this.tag = has(o, KEYWORD_TAG) ? o.get(KEYWORD_TAG).getAsString() : null;
        this.userId = has(o, KEYWORD_USER_ID) ? o.get(KEYWORD_USER_ID).getAsLong() : 0;
        this.originalDate = has(o, KEYWORD_ORIGINAL_DATE) ? o.get(KEYWORD_ORIGINAL_DATE).getAsLong() : 0;
        this.thumbnailUrl = has(o, KEYWORD_THUMBNAIL_URL) ? o.get(KEYWORD_THUMBNAIL_URL).getAsString() : null;
        this.thumbnailWidth = has(o, KEYWORD_THUMBNAIL_WIDTH) ? o.get(KEYWORD_THUMBNAIL_WIDTH).getAsInt() : 0;
        this.thumbnailHeight = has(o, KEYWORD_THUMBNAIL_HEIGHT) ? o.get(KEYWORD_THUMBNAIL_HEIGHT).getAsInt() : 0;
        this.contentUrl = has(o, KEYWORD_CONTENT_URL) ? o.get(KEYWORD_CONTENT_URL).getAsString() : null;
        this.contentExtension = has(o, KEYWORD_CONTENT_EXTENSION) ? o.get(KEYWORD_CONTENT_EXTENSION).getAsString() : null;
        this.contentSize = has(o, KEYWORD_CONTENT_SIZE) ? o.get(KEYWORD_CONTENT_SIZE).getAsLong() : 0;
        this.contentWidth = has(o, KEYWORD_CONTENT_WIDTH) ? o.get(KEYWORD_CONTENT_WIDTH).getAsInt() : 0;
        this.contentHeight = has(o, KEYWORD_CONTENT_HEIGHT) ? o.get(KEYWORD_CONTENT_HEIGHT).getAsInt() : 0;
        this.displayOrder = has(o, KEYWORD_DISPLAY_ORDER) ? o.get(KEYWORD_DISPLAY_ORDER).getAsInt() : 0;
        this.locked = has(o, KEYWORD_LOCKED) ? o.get(KEYWORD_LOCKED).getAsInt() : 0;
        this.active = has(o, KEYWORD_ACTIVE) ? o.get(KEYWORD_ACTIVE).getAsInt() : 0;
        this.typeName = has(o, KEYWORD_MEDIA_TYPE_NAME) ? o.get(KEYWORD_MEDIA_TYPE_NAME).getAsString() : null;
        this.glyphiconClass = has(o, KEYWORD_GLYPHICON_CLASS) ? o.get(KEYWORD_GLYPHICON_CLASS).getAsString() : null;
        this.childCount = has(o, KEYWORD_CHILD_COUNT) ? o.get(KEYWORD_CHILD_COUNT).getAsInt() : 0;
    }

    private static boolean has(JsonObject object, String key) {
        // An explicit JSON null counts as absent; without this check, getAsLong or getAsString on
        // a JsonNull would throw.
        return object.has(key) && !object.get(key).isJsonNull();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Media(Parcel parcel) {
        // Any change to the field list must land in the same slot here and in writeToParcel;
        // otherwise each later read picks up the wrong value.
        this.id = parcel.readLong();
        this.projectId = parcel.readLong();
        this.parentMediaId = parcel.readLong();
        this.type = parcel.readInt();
        this.hash = parcel.readString();
        this.title = parcel.readString();
        this.subTitle = parcel.readString();
        this.text = parcel.readString();
        this.tag = parcel.readString();
        this.userId = parcel.readLong();
        this.originalDate = parcel.readLong();
        this.thumbnailUrl = parcel.readString();
        this.thumbnailWidth = parcel.readInt();
        this.thumbnailHeight = parcel.readInt();
        this.contentUrl = parcel.readString();
        this.contentExtension = parcel.readString();
        this.contentSize = parcel.readLong();
        this.contentWidth = parcel.readInt();
        this.contentHeight = parcel.readInt();
        this.displayOrder = parcel.readInt();
        this.locked = parcel.readInt();
        this.active = parcel.readInt();
        this.typeName = parcel.readString();
        this.glyphiconClass = parcel.readString();
        this.childCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike getContentValues, the parcel carries childCount, so counts read from a query
        // survive when a Media is passed to another screen.
        dest.writeLong(id);
        dest.writeLong(projectId);
        dest.writeLong(parentMediaId);
        dest.writeInt(type);
        dest.writeString(hash);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(text);
        dest.writeString(tag);
        dest.writeLong(userId);
        dest.writeLong(originalDate);
        dest.writeString(thumbnailUrl);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
        dest.writeString(contentUrl);
        dest.writeString(contentExtension);
        dest.writeLong(contentSize);
        dest.writeInt(contentWidth);
        dest.writeInt(contentHeight);
        dest.writeInt(displayOrder);
        dest.writeInt(locked);
        dest.writeInt(active);
        dest.writeString(typeName);
        dest.writeString(glyphiconClass);
        dest.writeInt(childCount);
    }

    public long getId() {
        return id;
    }

    /**
     * The id names the cache files, so after setId the file helpers point at the new id's files.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getChildCount() {
        return childCount;
    }

    /**
     * Cache files are named by media id in the app's private files directory, e.g. media_7_content.
     */
    public String getContentCacheFileName() {
        // Names depend only on the id, so two Media with the same id share one file name.
        return "media_" + Long.toString(id) + "_content";
    }

    public File getContentCacheFile(Context context) {
        // getFilesDir is the app's private files directory; only the name differs between the
        // content and thumbnail files.
        return new File(context.getFilesDir(), getContentCacheFileName());
    }

    public boolean hasContentCache(Context context) {
        // Checks only that the file exists, not its size or contents.
        return getContentCacheFile(context).exists();
    }

    public String getThumbnailCacheFileName() {
        // Same scheme as the content file with a _thumbnail suffix, so id 7 gives
        // media_7_thumbnail.
        return "media_" + Long.toString(id) + "_thumbnail";
    }

    public File getThumbnailCacheFile(Context context) {
        return new File(context.getFilesDir(), getThumbnailCacheFileName());
    }

    public boolean hasThumbnailCache(Context context) {
        return getThumbnailCacheFile(context).exists();
    }

    /**
     * A row for the media table; child_count is left out because it is not a column, and media_id
     * is written so rows keep the server id.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEYWORD_MEDIA_ID, id);
        values.put(KEYWORD_PROJECT_ID, projectId);
        values.put(KEYWORD_PARENT_MEDIA_ID, parentMediaId);
        values.put(KEYWORD_MEDIA_TYPE_ID, type);
        values.put(KEYWORD_HASH, hash);
        values.put(KEYWORD_TITLE, title);
        values.put(KEYWORD_SUBTITLE, subTitle);
        values.put(KEYWORD_TEXT, text);
        values.put(KEYWORD_TAG, tag);
        values.put(KEYWORD_USER_ID, userId);
        values.put(KEYWORD_ORIGINAL_DATE, originalDate);
        values.put(KEYWORD_THUMBNAIL_URL, thumbnailUrl);
        values.put(KEYWORD_THUMBNAIL_WIDTH, thumbnailWidth);
        values.put(KEYWORD_THUMBNAIL_HEIGHT, thumbnailHeight);
        values.put(KEYWORD_CONTENT_URL, contentUrl);
        values.put(KEYWORD_CONTENT_EXTENSION, contentExtension);
        values.put(KEYWORD_CONTENT_SIZE, contentSize);
        values.put(KEYWORD_CONTENT_WIDTH, contentWidth);
        values.put(KEYWORD_CONTENT_HEIGHT, contentHeight);
        values.put(KEYWORD_DISPLAY_ORDER, displayOrder);
        values.put(KEYWORD_LOCKED, locked);
        values.put(KEYWORD_ACTIVE, active);
        values.put(KEYWORD_MEDIA_TYPE_NAME, typeName);
        values.put(KEYWORD_GLYPHICON_CLASS, glyphiconClass);
        return values;
    }
}
