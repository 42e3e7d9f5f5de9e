/*
 * Defines the product table: column names plus the SQL to create or drop it. It keeps the
 * inherited getSqlUpgrade, so onUpgrade adds nothing for products and the table is built only by
 * onCreate.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

public class ProductContract extends BaseContract {

    public static final String TABLE_NAME = "product";
    /**
     * The key column is product_id, hiding BaseColumns._ID ("_id").
     */
    public static final String _ID = "product_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_CHARACTERISTICS = "characteristics";
    public static final String COLUMN_NAME_COMMENT = "comment";
    public static final String COLUMN_NAME_PICTURE_URL = "picture_url";
    public static final String COLUMN_NAME_ACTIVE_PRINCIPLE = "active_principle";
    public static final String COLUMN_NAME_VOLUMETRY = "volumetry";
    /**
     * Maps to the column product_usage, not usage as in the brand table, so queries must use this
     * constant's value rather than the field name.
     */
    public static final String COLUMN_NAME_USAGE = "product_usage";
    public static final String COLUMN_NAME_SPECS_IMAGE_URL = "specs_image_url";
    public static final String COLUMN_NAME_ABOUT = "about";
    public static final String COLUMN_NAME_HOW_TO_USE = "how_to_use";
    public static final String COLUMN_NAME_STEP_BY_STEP_TEXT = "step_by_step_text";
    public static final String COLUMN_NAME_STEP_BY_STEP_URL = "step_by_step_url";
    /**
     * brand_id and brand_name are both stored on each row, as are category_id, category_name and
     * category_display_order. No REFERENCES clause ties them to the brand table, so SQLite does
     * not keep the name copies in step.
     */
    public static final String COLUMN_NAME_BRAND_ID = "brand_id";
    public static final String COLUMN_NAME_BRAND_NAME = "brand_name";
    public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    public static final String COLUMN_NAME_CATEGORY_NAME = "category_name";
    public static final String COLUMN_NAME_CATEGORY_DISPLAY_ORDER = "category_display_order";
    /**
     * create_date is TEXT here, while course stores its create_date as INTEGER.
     */
    public static final String COLUMN_NAME_CREATE_DATE = "create_date";
    public static final String COLUMN_NAME_ACTIVE = "active";

    /**
     * Twenty columns follow the key-first pattern of the other contracts, ending with a UNIQUE
     * (product_id) table constraint after the trailing comma.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + INTEGER_TYPE + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP +
                    COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CHARACTERISTICS + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_COMMENT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PICTURE_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_ACTIVE_PRINCIPLE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_VOLUMETRY + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_USAGE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_SPECS_IMAGE_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_ABOUT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_HOW_TO_USE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_STEP_BY_STEP_TEXT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_STEP_BY_STEP_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_BRAND_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_BRAND_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CATEGORY_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CATEGORY_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CATEGORY_DISPLAY_ORDER + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CREATE_DATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_ACTIVE + INTEGER_TYPE + COMMA_SEP +
                    UNIQUE + "(" + _ID + ")" +
                    ")";

    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Public names for the private statements; onCreate runs SQL_CREATE after the media and brand
     * tables.
     */
    public static final String SQL_CREATE = SQL_CREATE_TABLE;
    public static final String SQL_DELETE = SQL_DELETE_TABLE;

}
