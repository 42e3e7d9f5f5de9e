/*
 * Defines the product_related table, which holds a left and a right product id with a date and an
 * active flag, plus the SQL to create or drop it. No upgrade statements are added.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

public class ProductRelatedContract extends BaseContract {

    public static final String TABLE_NAME = "product_related";
    public static final String COLUMN_NAME_LEFT_PRODUCT_ID = "left_product_id";
    public static final String COLUMN_NAME_RIGHT_PRODUCT_ID = "right_product_id";
    public static final String COLUMN_NAME_CREATE_DATE = "create_date";
    public static final String COLUMN_NAME_ACTIVE = "active";

    /**
     * No _ID is declared, so the inherited BaseColumns._ID ("_id") is not a column here. The
     * composite PRIMARY KEY makes each ordered pair unique: (1, 2) and (2, 1) are separate rows,
     * while a second (1, 2) insert fails.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_LEFT_PRODUCT_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_RIGHT_PRODUCT_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CREATE_DATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_ACTIVE + INTEGER_TYPE + COMMA_SEP +
                    PRIMARY_KEY + "(" + COLUMN_NAME_LEFT_PRODUCT_ID + COMMA_SEP + COLUMN_NAME_RIGHT_PRODUCT_ID + ")" +
                    ")";

    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String SQL_CREATE = SQL_CREATE_TABLE;
    public static final String SQL_DELETE = SQL_DELETE_TABLE;

}
