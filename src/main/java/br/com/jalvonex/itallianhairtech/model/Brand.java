/*
 * Extends Media with a brand's own id, description, usage text and creation date. It can be built
 * from a database row, from explicit values, from JSON or from a Parcel, and each path fills
 * Media's part first through the matching super constructor, then the brand fields.
 * getContentValues turns the object back into a row keyed by brand_id instead of media_id. The
 * cache-file methods name local files after the brand id.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Brand
 */
public class Brand extends Media {

    /**
     * Column names in the database row and keys in the JSON object, shared by the cursor, JSON and
     * ContentValues paths.
     */
    public static final String KEYWORD_BRAND_ID = "brand_id";
    public static final String KEYWORD_DESCRIPTION = "description";
    public static final String KEYWORD_USAGE = "usage";
    public static final String KEYWORD_CREATE_DATE = "create_date";
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Brand.ARG";

    public static Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {

        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    /**
     * getId and setId are overridden below, so any call to them through a Media reference reads or
     * writes this field.
     */
    @SerializedName(KEYWORD_BRAND_ID)
    private long id;

    @SerializedName(KEYWORD_DESCRIPTION)
    private String description;

    @SerializedName(KEYWORD_USAGE)
    private String usage;

    @SerializedName(KEYWORD_CREATE_DATE)
    private Date createDate;

    /**
     * Expects a row that holds both the Media columns and the four brand columns. A missing or
     * unparseable create_date falls back to the current time instead of failing the row.
     */
    public Brand(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when a column is absent, so the query must select all four
        // brand columns alongside Media's.
        this.id = cursor.getLong(cursor.getColumnIndex(KEYWORD_BRAND_ID));
        this.description = cursor.getString(cursor.getColumnIndex(KEYWORD_DESCRIPTION));
        this.usage = cursor.getString(cursor.getColumnIndex(KEYWORD_USAGE));

        String createDate = cursor.getString(cursor.getColumnIndex(KEYWORD_CREATE_DATE));
        try {
            // A missing date reads as "null", which does not parse either.
            this.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(createDate));
        } catch (ParseException e) {
            this.createDate = Calendar.getInstance().getTime();
        }
    }

    public Brand(long id, long mediaId, int type, String path, String url, String title,
                 String fileName, String thumbnailPath, String thumbnailUrl, String thumbnailFileName,
                 int width, int height, int thumbnailWidth, int thumbnailHeight, int sortOrder,
                 int active, String description, String usage, Date createDate) {
        // id is passed both as Media's first constructor argument and kept in this class's own
        // field.
        super(id, mediaId, type, path, url, title, fileName, thumbnailPath, thumbnailUrl, thumbnailFileName,
                width, height, thumbnailWidth, thumbnailHeight, sortOrder, active);
        this.id = id;
        this.description = description;
        this.usage = usage;
        this.createDate = createDate;
    }

    public Brand(String json) throws JsonParseException, ParseException {
        this(new JsonParser().parse(json));
    }

    /**
     * Unlike the cursor path, this one requires every brand key. JsonObject.get returns null for a
     * missing key, so the chained call throws, and a create_date that does not match the pattern
     * throws ParseException instead of falling back.
     */
    public Brand(JsonElement jsonElement) throws JsonParseException, ParseException {
        super(jsonElement);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        this.id = jsonObject.get(Brand.KEYWORD_BRAND_ID).getAsLong();
        this.description = jsonObject.get(Brand.KEYWORD_DESCRIPTION).getAsString();
        this.usage = jsonObject.get(Brand.KEYWORD_USAGE).getAsString();
        this.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse(jsonObject.get(Brand.KEYWORD_CREATE_DATE).getAsString());
    }

    /**
     * Reads Media's fields first, then the brand fields, in the exact order writeToParcel writes
     * them.
     */
    private Brand(Parcel parcel) {
        super(parcel);
        this.id = parcel.readLong();
        this.description = parcel.readString();
        this.usage = parcel.readString();
        // The date travels as epoch milliseconds, so unlike the formatted text used for JSON and
        // the database, it keeps full precision.
        this.createDate = new Date(parcel.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(description);
        dest.writeString(usage);
        // Requires a non-null createDate, since getTime is called on it directly.
        dest.writeLong(createDate.getTime());
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * For id 42 this gives brand_42_content; getContentCacheFile places it in the app's private
     * files directory.
     */
    @Override
    public String getContentCacheFileName() {
        return "brand_" + Long.toString(id) + "_content";
    }

    @Override
    public File getContentCacheFile(Context context) {
        return new File(context.getFilesDir(), getContentCacheFileName());
    }

    /**
     * Checks only that the file exists, not its size or age.
     */
    @Override
    public boolean hasContentCache(Context context) {
        return getContentCacheFile(context).exists();
    }

    /**
     * Uses the same scheme as the content name: id 42 gives brand_42_thumbnail.
     */
    @Override
    public String getThumbnailCacheFileName() {
        return "brand_" + Long.toString(id) + "_thumbnail";
    }

    @Override
    public File getThumbnailCacheFile(Context context) {
        return new File(context.getFilesDir(), getThumbnailCacheFileName());
    }

    @Override
    public boolean hasThumbnailCache(Context context) {
        return getThumbnailCacheFile(context).exists();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Media's media_id column is dropped so the row is identified by brand_id rather than
        // media_id.
        if (values.containsKey(KEYWORD_MEDIA_ID)) {
            values.remove(KEYWORD_MEDIA_ID);
        }
        values.put(Brand.KEYWORD_BRAND_ID, id);
        values.put(Brand.KEYWORD_DESCRIPTION, description);
        values.put(Brand.KEYWORD_USAGE, usage);
        // A null date is stored as SQL NULL, which the cursor constructor later turns into the
        // current time.
        if(createDate!=null) {
            values.put(Brand.KEYWORD_CREATE_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createDate));
        } else {
            Log.d("Brand", "getContentValues: ");
            values.putNull(Brand.KEYWORD_CREATE_DATE);
        }
        return values;
    }
}
