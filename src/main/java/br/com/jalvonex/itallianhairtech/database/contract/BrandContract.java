/*
 * Defines the brand table: its name, its column names and the SQL to create or drop it. The class
 * extends MediaContract, so it reuses the media column names and inherits the default
 * getSqlUpgrade, which returns an empty list. The brand table is therefore only built by onCreate
 * on a fresh install.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

public class BrandContract extends MediaContract {

    public static final String TABLE_NAME = "brand";
    /**
     * Hides MediaContract._ID (media_id), so the brand key column is brand_id. The UNIQUE clause
     * below uses this same field, so renaming it changes both.
     */
    public static final String _ID = "brand_id";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_USAGE = "usage";
    /**
     * Declared TEXT in this table, unlike course, where create_date is INTEGER.
     */
    public static final String COLUMN_NAME_CREATE_DATE = "create_date";

    /**
     * Copies every media column except media_id, followed by the three brand columns, so a renamed
     * MediaContract column changes this table too. The key is INTEGER PRIMARY KEY AUTOINCREMENT,
     * so SQLite assigns ids from the rowid and does not reuse deleted ones.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + INTEGER_TYPE + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP +
                    MediaContract.COLUMN_NAME_PROJECT_ID + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_PARENT_MEDIA_ID + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_MEDIA_TYPE_ID + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_SUBTITLE + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_TAG + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_USER_ID + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_ORIGINAL_DATE + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_THUMBNAIL_URL + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_THUMBNAIL_WIDTH + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_THUMBNAIL_HEIGHT + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_CONTENT_URL + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_CONTENT_EXTENSION + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_CONTENT_SIZE + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_CONTENT_WIDTH + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_CONTENT_HEIGHT + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_DISPLAY_ORDER + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_LOCKED + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_ACTIVE + INTEGER_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_MEDIA_TYPE_NAME + TEXT_TYPE + COMMA_SEP +
                    MediaContract.COLUMN_NAME_GLYPHICON_CLASS + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_USAGE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CREATE_DATE + TEXT_TYPE + COMMA_SEP +
                    UNIQUE + "(" + _ID + ")" +
                    ")";

    /**
     * IF EXISTS makes the drop do nothing when the table is absent.
     */
    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Public names for the private statements; DatabaseHelper.onCreate runs SQL_CREATE second,
     * after media.
     */
    public static final String SQL_CREATE = SQL_CREATE_TABLE;
    public static final String SQL_DELETE = SQL_DELETE_TABLE;

}
