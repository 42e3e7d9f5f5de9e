/*
 * Holds a link between two product ids; Gson fills it from JSON, and getContentValues turns it
 * into a row for a database insert.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductRelated {
    @SerializedName("left_product_id")
    private long leftProductId;

    @SerializedName("right_product_id")
    private long rightProductId;

    @SerializedName("create_date")
    private Date createDate;

    private int active;

    public long getLeftProductId() {
        return leftProductId;
    }

    public void setLeftProductId(long leftProductId) {
        this.leftProductId = leftProductId;
    }

    public long getRightProductId() {
        return rightProductId;
    }

    public void setRightProductId(long rightProductId) {
        this.rightProductId = rightProductId;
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
     * Column names are written here as literals that match the JSON keys; createDate must be set,
     * because it is formatted with yyyy-MM-dd HH:mm:ss, the pattern Product rows use.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("left_product_id", this.leftProductId);
        cv.put("right_product_id", this.rightProductId);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cv.put("create_date", df.format(this.createDate));
        cv.put("active", this.active);
        return cv;
    }
}
