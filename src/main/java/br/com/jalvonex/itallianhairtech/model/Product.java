/*
 * Carries one product record between four forms: a Gson-annotated JSON object, a SQLite row read
 * through a Cursor, ContentValues for writing that row back, and an Android Parcel for passing the
 * object between components. The KEYWORD constants serve at once as JSON keys, column names and
 * ContentValues keys, so renaming one changes all three formats. The creation date travels as
 * "yyyy-MM-dd HH:mm:ss" text in JSON and the database, but as epoch milliseconds in a Parcel. The
 * cache-file helpers derive per-product file names from the id inside the app's private files
 * directory.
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
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Product implements Parcelable {
    public static final String KEYWORD_PRODUCT_ID = "product_id";
    public static final String KEYWORD_NAME = "name";
    public static final String KEYWORD_CHARACTERISTICS = "characteristics";
    public static final String KEYWORD_COMMENT = "comment";
    public static final String KEYWORD_PICTURE_URL = "picture_url";
    public static final String KEYWORD_ACTIVE_PRINCIPLE = "active_principle";
    public static final String KEYWORD_VOLUMETRY = "volumetry";
    public static final String KEYWORD_USAGE = "product_usage";
    public static final String KEYWORD_SPECS_IMAGE_URL = "specs_image_url";
    public static final String KEYWORD_ABOUT = "about";
    public static final String KEYWORD_HOW_TO_USE = "how_to_use";
    public static final String KEYWORD_STEP_BY_STEP_TEXT = "step_by_step_text";
    public static final String KEYWORD_STEP_BY_STEP_URL = "step_by_step_url";
    public static final String KEYWORD_BRAND_ID = "brand_id";
    public static final String KEYWORD_BRAND_NAME = "brand_name";
    public static final String KEYWORD_CATEGORY_ID = "category_id";
    public static final String KEYWORD_CATEGORY_NAME = "category_name";
    public static final String KEYWORD_CATEGORY_DISPLAY_ORDER = "category_display_order";
    public static final String KEYWORD_CREATE_DATE = "create_date";
    public static final String KEYWORD_ACTIVE = "active";
    public static final String KEYWORD_SEARCH_QUERY = "query";
    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Product.ARG";

    @SerializedName(KEYWORD_PRODUCT_ID)
    private long id;

    @SerializedName(KEYWORD_NAME)
    private String name;

    /**
     * Null by default, like comment, brandName and categoryName: the JSON constructor sets these
     * only when the key is present, and the Parcel format guards each of them with a presence
     * flag.
     */
    @SerializedName(KEYWORD_CHARACTERISTICS)
    private String characteristics = null;

    @SerializedName(KEYWORD_COMMENT)
    private String comment = null;

    @SerializedName(KEYWORD_PICTURE_URL)
    private String pictureUrl;

    @SerializedName(KEYWORD_ACTIVE_PRINCIPLE)
    private String activePrinciple;

    @SerializedName(KEYWORD_VOLUMETRY)
    private String volumetry;

    @SerializedName(KEYWORD_USAGE)
    private String usage;

    @SerializedName(KEYWORD_SPECS_IMAGE_URL)
    private String specsImageUrl;

    @SerializedName(KEYWORD_ABOUT)
    private String about;

    @SerializedName(KEYWORD_HOW_TO_USE)
    private String howToUse;

    @SerializedName(KEYWORD_STEP_BY_STEP_TEXT)
    private String stepByStepText;

    /**
     * Optional in every source: the Cursor constructor checks that the column exists, the JSON
     * constructor checks for the key, and the Parcel format writes a presence flag before it.
     */
    @SerializedName(KEYWORD_STEP_BY_STEP_URL)
    private String stepByStepUrl;

    @SerializedName(KEYWORD_BRAND_ID)
    private long brandId;

    @SerializedName(KEYWORD_BRAND_NAME)
    private String brandName = null;

    @SerializedName(KEYWORD_CATEGORY_ID)
    private long categoryId;

    @SerializedName(KEYWORD_CATEGORY_NAME)
    private String categoryName = null;

    /**
     * Starts at Integer.MAX_VALUE, which the JSON constructor keeps when the key is absent, so a
     * product without an order compares greater than any product that has one.
     */
    @SerializedName(KEYWORD_CATEGORY_DISPLAY_ORDER)
    private int categoryDisplayOrder = Integer.MAX_VALUE;

    @SerializedName(KEYWORD_CREATE_DATE)
    private Date createDate;

    /**
     * Kept as an int in JSON, the Cursor, ContentValues and the Parcel alike; no boolean
     * conversion happens in this class.
     */
    @SerializedName(KEYWORD_ACTIVE)
    private int active;

    /**
     * Android calls this to rebuild a Product from a Parcel through the private Parcel
     * constructor, and to allocate typed arrays when a list of products is parcelled.
     */
    public static Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Assigns every field as given, with no checks; createDate must be non-null before
     * writeToParcel or getContentValues runs, since both dereference it.
     */
    public Product(long id, String name, String characteristics, String comment, String pictureUrl, String activePrinciple, String volumetry, String usage, String specsImageUrl, String about, String howToUse, String stepByStepText, String stepByStepUrl, long brandId, String brandName, long categoryId, String categoryName, int categoryDisplayOrder, Date createDate, int active) {
        this.id = id;
        this.name = name;
        this.characteristics = characteristics;
        this.comment = comment;
        this.pictureUrl = pictureUrl;
        this.activePrinciple = activePrinciple;
        this.volumetry = volumetry;
        this.usage = usage;
        this.specsImageUrl = specsImageUrl;
        this.about = about;
        this.howToUse = howToUse;
        this.stepByStepText = stepByStepText;
        this.stepByStepUrl = stepByStepUrl;
        this.brandId = brandId;
        this.brandName = brandName;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryDisplayOrder = categoryDisplayOrder;
        this.createDate = createDate;
        this.active = active;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first; every column except step_by_step_url is expected to be present in the query's
     * projection.
     */
    public Product(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(KEYWORD_PRODUCT_ID));
        this.name = cursor.getString(cursor.getColumnIndex(KEYWORD_NAME));
        this.characteristics = cursor.getString(cursor.getColumnIndex(KEYWORD_CHARACTERISTICS));
        this.comment = cursor.getString(cursor.getColumnIndex(KEYWORD_COMMENT));
        this.pictureUrl = cursor.getString(cursor.getColumnIndex(KEYWORD_PICTURE_URL));
        this.activePrinciple = cursor.getString(cursor.getColumnIndex(KEYWORD_ACTIVE_PRINCIPLE));
        this.volumetry = cursor.getString(cursor.getColumnIndex(KEYWORD_VOLUMETRY));
        this.usage = cursor.getString(cursor.getColumnIndex(KEYWORD_USAGE));
        this.specsImageUrl = cursor.getString(cursor.getColumnIndex(KEYWORD_SPECS_IMAGE_URL));
        this.about = cursor.getString(cursor.getColumnIndex(KEYWORD_ABOUT));
        this.howToUse = cursor.getString(cursor.getColumnIndex(KEYWORD_HOW_TO_USE));
        this.stepByStepText = cursor.getString(cursor.getColumnIndex(KEYWORD_STEP_BY_STEP_TEXT));
        // getColumnIndex returns -1 for an absent column, so a query whose projection lacks
        // step_by_step_url leaves the field null instead of reading index -1.
        if (cursor.getColumnIndex(KEYWORD_STEP_BY_STEP_URL) > -1)
            this.stepByStepUrl = cursor.getString(cursor.getColumnIndex(KEYWORD_STEP_BY_STEP_URL));
        this.brandId = cursor.getLong(cursor.getColumnIndex(KEYWORD_BRAND_ID));
        this.brandName = cursor.getString(cursor.getColumnIndex(KEYWORD_BRAND_NAME));
        this.categoryId = cursor.getLong(cursor.getColumnIndex(KEYWORD_CATEGORY_ID));
        this.categoryName = cursor.getString(cursor.getColumnIndex(KEYWORD_CATEGORY_NAME));
        this.categoryDisplayOrder = cursor.getInt(cursor.getColumnIndex(KEYWORD_CATEGORY_DISPLAY_ORDER));
        // Same pattern that getContentValues writes, so a row stored by this class parses back to
        // the same second.
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        String dateString = cursor.getString(cursor.getColumnIndex(KEYWORD_CREATE_DATE));
        try {
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            this.createDate = df.parse(dateString);
        } catch (ParseException e) {
            this.createDate = Calendar.getInstance().getTime();
        }
        this.active = cursor.getInt(cursor.getColumnIndex(KEYWORD_ACTIVE));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one side must
     * be mirrored on the other, or every later value is read from the wrong position.
     */
    private Product(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.pictureUrl = in.readString();
        this.activePrinciple = in.readString();
        this.volumetry = in.readString();
        this.usage = in.readString();
        this.specsImageUrl = in.readString();
        this.about = in.readString();
        this.howToUse = in.readString();
        this.stepByStepText = in.readString();
        // A flag of 1 means a string follows; 0 means the writer had null and wrote nothing else
        // for this field.
        if (in.readInt() == 1) this.stepByStepUrl = in.readString();
        this.brandId = in.readLong();
        this.categoryId = in.readLong();
        this.categoryDisplayOrder = in.readInt();
        // The date crosses the Parcel as milliseconds since the epoch, so it keeps full precision,
        // unlike the text format, which drops milliseconds.
        this.createDate = new Date(in.readLong());
        this.active = in.readInt();
        if (in.readInt() == 1)
            this.characteristics = in.readString();
        if (in.readInt() == 1)
            this.comment = in.readString();
        if (in.readInt() == 1)
            this.brandName = in.readString();
        if (in.readInt() == 1)
            this.categoryName = in.readString();
    }

    /**
     * Keys checked with has() are optional and fall back to the field defaults; all other keys are
     * read directly and must be present. The create date must match yyyy-MM-dd HH:mm:ss, or the
     * ParseException reaches the caller, unlike the Cursor path, which substitutes the current
     * time.
     */
    public Product(JsonElement prod) throws JsonParseException, ParseException {
        JsonObject jo = prod.getAsJsonObject();
        this.id = jo.get(KEYWORD_PRODUCT_ID).getAsLong();
        this.name = jo.get(KEYWORD_NAME).getAsString();
        if (jo.has(KEYWORD_CHARACTERISTICS)) this.characteristics = jo.get(KEYWORD_CHARACTERISTICS).getAsString();
        if (jo.has(KEYWORD_COMMENT)) this.comment = jo.get(KEYWORD_COMMENT).getAsString();
        this.pictureUrl = jo.get(KEYWORD_PICTURE_URL).getAsString();
        this.activePrinciple = jo.get(KEYWORD_ACTIVE_PRINCIPLE).getAsString();
        this.volumetry = jo.get(KEYWORD_VOLUMETRY).getAsString();
        this.usage = jo.get(KEYWORD_USAGE).getAsString();
        this.specsImageUrl = jo.get(KEYWORD_SPECS_IMAGE_URL).getAsString();
        this.about = jo.get(KEYWORD_ABOUT).getAsString();
        this.howToUse = jo.get(KEYWORD_HOW_TO_USE).getAsString();
        this.stepByStepText = jo.get(KEYWORD_STEP_BY_STEP_TEXT).getAsString();
        if (jo.has(KEYWORD_STEP_BY_STEP_URL))
            this.stepByStepUrl = jo.get(KEYWORD_STEP_BY_STEP_URL).getAsString();
        this.brandId = jo.get(KEYWORD_BRAND_ID).getAsLong();
        if (jo.has(KEYWORD_BRAND_NAME)) this.brandName = jo.get(KEYWORD_BRAND_NAME).getAsString();
        this.categoryId = jo.get(KEYWORD_CATEGORY_ID).getAsLong();
        if (jo.has(KEYWORD_CATEGORY_NAME)) this.categoryName = jo.get(KEYWORD_CATEGORY_NAME).getAsString();
        if (jo.has(KEYWORD_CATEGORY_DISPLAY_ORDER)) this.categoryDisplayOrder = jo.get(KEYWORD_CATEGORY_DISPLAY_ORDER).getAsInt();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.createDate = df.parse(jo.get(KEYWORD_CREATE_DATE).getAsString());
        this.active = jo.get(KEYWORD_ACTIVE).getAsInt();
    }

    /**
     * Parses the text into a JSON tree and delegates to the JsonElement constructor, so the same
     * required and optional keys apply.
     */
    public Product(String jsonProduct) throws JsonParseException, ParseException {
        this(new JsonParser().parse(jsonProduct));
    }

    /**
     * Writes the always-present fields first, then active, then the four nullable strings, each
     * behind a 1/0 flag; the private Parcel constructor depends on this exact order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.name);
        out.writeString(this.pictureUrl);
        out.writeString(this.activePrinciple);
        out.writeString(this.volumetry);
        out.writeString(this.usage);
        out.writeString(this.specsImageUrl);
        out.writeString(this.about);
        out.writeString(this.howToUse);
        out.writeString(this.stepByStepText);
        // stepByStepUrl is flagged in place, between stepByStepText and brandId, rather than with
        // the other nullable strings at the end.
        if (this.stepByStepUrl != null) {
            out.writeInt(1);
            out.writeString(this.stepByStepUrl);
        } else out.writeInt(0);
        out.writeLong(this.brandId);
        out.writeLong(this.categoryId);
        out.writeInt(this.categoryDisplayOrder);
        // Requires a non-null createDate; the value is read back with new Date(long).
        out.writeLong(this.createDate.getTime());
        out.writeInt(this.active);
        if (this.characteristics != null) {
            out.writeInt(1);
            out.writeString(this.characteristics);
        } else out.writeInt(0);
        if (this.comment != null) {
            out.writeInt(1);
            out.writeString(this.comment);
        } else out.writeInt(0);
        if (this.brandName != null) {
            out.writeInt(1);
            out.writeString(this.brandName);
        } else out.writeInt(0);
        if (this.categoryName != null) {
            out.writeInt(1);
            out.writeString(this.categoryName);
        } else out.writeInt(0);
    }

    /**
     * No file descriptors are written into the Parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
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

    public String getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(String characteristics) {
        this.characteristics = characteristics;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getActivePrinciple() {
        return activePrinciple;
    }

    public void setActivePrinciple(String activePrinciple) {
        this.activePrinciple = activePrinciple;
    }

    public String getVolumetry() {
        return volumetry;
    }

    public void setVolumetry(String volumetry) {
        this.volumetry = volumetry;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getSpecsImageUrl() {
        return specsImageUrl;
    }

    public void setSpecsImageUrl(String specsImageUrl) {
        this.specsImageUrl = specsImageUrl;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getHowToUse() {
        return howToUse;
    }

    public void setHowToUse(String howToUse) {
        this.howToUse = howToUse;
    }

    public String getStepByStepText() {
        return stepByStepText;
    }

    public void setStepByStepText(String stepByStepText) {
        this.stepByStepText = stepByStepText;
    }

    public String getStepByStepUrl() {
        return stepByStepUrl;
    }

    public void setStepByStepUrl(String stepByStepUrl) {
        this.stepByStepUrl = stepByStepUrl;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryDisplayOrder() {
        return categoryDisplayOrder;
    }

    public void setCategoryDisplayOrder(int categoryDisplayOrder) {
        this.categoryDisplayOrder = categoryDisplayOrder;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * For id 42 this yields "product_42_picture"; the id alone makes the name distinct per
     * product.
     */
    public String getPictureCacheFileName() {
        return "product_"+Long.toString(this.id)+"_picture";
    }

    /**
     * Points into the app's internal files directory; nothing here creates or writes the file.
     */
    public File getPictureCacheFile(Context context) {
        return new File(context.getFilesDir(), this.getPictureCacheFileName());
    }

    /**
     * Checks only that the file exists, not whether its content is complete or current.
     */
    public boolean hasPictureCache(Context context) {
        return this.getPictureCacheFile(context).exists();
    }

    /**
     * For id 42 this yields "product_42_specs".
     */
    public String getSpecsCacheFileName() {
        return "product_"+Long.toString(this.id)+"_specs";
    }

    public File getSpecsCacheFile(Context context) {
        return new File(context.getFilesDir(), this.getSpecsCacheFileName());
    }

    public boolean hasSpecsCache(Context context) {
        return this.getSpecsCacheFile(context).exists();
    }

    /**
     * For id 42 this yields "product_42step_by_step", with no separator before step_by_step.
     */
    public String getStepByStepCacheFileName() {
        return "product_"+Long.toString(this.id)+"step_by_step";
    }

    public File getStepByStepCacheFile(Context context) {
        return new File(context.getFilesDir(), this.getStepByStepCacheFileName());
    }

    public boolean hasStepByStepCache(Context context) {
        return this.getStepByStepCacheFile(context).exists();
    }

    /**
     * Builds the row for the local database, keyed by the same names the Cursor constructor reads;
     * optional fields that are null are stored as SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(KEYWORD_PRODUCT_ID, this.id);
        cv.put(KEYWORD_NAME, this.name);
        cv.put(KEYWORD_CHARACTERISTICS, this.characteristics);
        cv.put(KEYWORD_COMMENT, this.comment);
        cv.put(KEYWORD_PICTURE_URL, this.pictureUrl);
        cv.put(KEYWORD_ACTIVE_PRINCIPLE, this.activePrinciple);
        cv.put(KEYWORD_VOLUMETRY, this.volumetry);
        cv.put(KEYWORD_USAGE, this.usage);
        cv.put(KEYWORD_SPECS_IMAGE_URL, this.specsImageUrl);
        cv.put(KEYWORD_ABOUT, this.about);
        cv.put(KEYWORD_HOW_TO_USE, this.howToUse);
        cv.put(KEYWORD_STEP_BY_STEP_TEXT, this.stepByStepText);
        cv.put(KEYWORD_STEP_BY_STEP_URL, this.stepByStepUrl);
        cv.put(KEYWORD_BRAND_ID, this.brandId);
        cv.put(KEYWORD_BRAND_NAME, this.brandName);
        cv.put(KEYWORD_CATEGORY_ID, this.categoryId);
        cv.put(KEYWORD_CATEGORY_NAME, this.categoryName);
        cv.put(KEYWORD_CATEGORY_DISPLAY_ORDER, this.categoryDisplayOrder);
        // Formats with the default locale and time zone, in the same pattern both constructors
        // parse.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cv.put(KEYWORD_CREATE_DATE, df.format(this.createDate));
        cv.put(KEYWORD_ACTIVE, this.active);
        return cv;
    }
}
