/*
 * Defines the media table: its column names and the SQL to create or drop it. It keeps the
 * inherited getSqlUpgrade, so upgrades add no statement for media. BrandContract extends this
 * class and builds its own table from these same column-name constants, so these names describe
 * two tables.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

public class MediaContract extends BaseContract {

    public static final String TABLE_NAME = "media";
    /**
     * Hides BaseColumns._ID ("_id"), so the key column is media_id; BrandContract hides this in
     * turn with brand_id.
     */
    public static final String _ID = "media_id";
    public static final String COLUMN_NAME_PROJECT_ID = "project_id";
    /**
     * A plain INTEGER with no REFERENCES clause, so SQLite does not check that it names an
     * existing media row.
     */
    public static final String COLUMN_NAME_PARENT_MEDIA_ID = "parent_media_id";
    public static final String COLUMN_NAME_MEDIA_TYPE_ID = "media_type_id";
    public static final String COLUMN_NAME_HASH = "hash";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_SUBTITLE = "subtitle";
    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_TAG = "tag";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    /**
     * original_date is INTEGER, unlike the TEXT create_date of brand and product.
     */
    public static final String COLUMN_NAME_ORIGINAL_DATE = "original_date";
    public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnail_url";
    public static final String COLUMN_NAME_THUMBNAIL_WIDTH = "thumbnail_width";
    public static final String COLUMN_NAME_THUMBNAIL_HEIGHT = "thumbnail_height";
    public static final String COLUMN_NAME_CONTENT_URL = "content_url";
    public static final String COLUMN_NAME_CONTENT_EXTENSION = "content_extension";
    public static final String COLUMN_NAME_CONTENT_SIZE = "content_size";
    public static final String COLUMN_NAME_CONTENT_WIDTH = "content_width";
    public static final String COLUMN_NAME_CONTENT_HEIGHT = "content_height";
    public static final String COLUMN_NAME_DISPLAY_ORDER = "display_order";
    /**
     * locked and active are INTEGER columns; SQLite has no boolean type, so flags are held as
     * integers.
     */
    public static final String COLUMN_NAME_LOCKED = "locked";
    public static final String COLUMN_NAME_ACTIVE = "active";
    public static final String COLUMN_NAME_MEDIA_TYPE_NAME = "media_type_name";
    public static final String COLUMN_NAME_GLYPHICON_CLASS = "glyphicon_class";

    /**
     * Each column line ends with COMMA_SEP, including the last, because the UNIQUE (media_id)
     * table constraint follows. The result reads "CREATE TABLE media (media_id INTEGER PRIMARY KEY
     * AUTOINCREMENT ,project_id INTEGER," and ends "glyphicon_class TEXT, UNIQUE (media_id))".
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + INTEGER_TYPE + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP +
                    COLUMN_NAME_PROJECT_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_PARENT_MEDIA_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_MEDIA_TYPE_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_SUBTITLE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TAG + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_USER_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_ORIGINAL_DATE + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_THUMBNAIL_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_THUMBNAIL_WIDTH + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_THUMBNAIL_HEIGHT + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CONTENT_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CONTENT_EXTENSION + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CONTENT_SIZE + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CONTENT_WIDTH + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CONTENT_HEIGHT + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_DISPLAY_ORDER + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_LOCKED + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_ACTIVE + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_MEDIA_TYPE_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_GLYPHICON_CLASS + TEXT_TYPE + COMMA_SEP +
                    UNIQUE + "(" + _ID + ")" +
                    ")";

    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Public names for the private statements; DatabaseHelper.onCreate runs SQL_CREATE first among
     * the six tables.
     */
    public static final String SQL_CREATE = SQL_CREATE_TABLE;
    public static final String SQL_DELETE = SQL_DELETE_TABLE;

}
