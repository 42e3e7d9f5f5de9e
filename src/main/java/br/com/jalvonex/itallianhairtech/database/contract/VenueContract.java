/*
 * Defines the venue table and the statement that adds it on upgrade. onCreate runs SQL_CREATE on a
 * fresh install, and onUpgrade runs the list from getSqlUpgrade, which holds the same CREATE TABLE
 * when the target version is 2.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

import java.util.ArrayList;

public class VenueContract extends BaseContract {

    public static final String TABLE_NAME = "venue";
    public static final String _ID = "venue_id";
    public static final String COLUMN_NAME_PROJECT_ID = "project_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_STREET = "street";
    public static final String COLUMN_NAME_CITY_ID = "city_id";
    public static final String COLUMN_NAME_CITY = "city";
    public static final String COLUMN_NAME_STATE_CODE = "state_code";
    public static final String COLUMN_NAME_POSTAL_CODE = "postal_code";
    /**
     * latitude and longitude use the NUMBER type, which gets NUMERIC affinity under SQLite's type
     * rules. A value such as 12.5 is stored as REAL, and a text value like "10" is converted to
     * the integer 10.
     */
    public static final String COLUMN_NAME_LATITUDE = "latitude";
    public static final String COLUMN_NAME_LONGITUDE = "longitude";
    public static final String COLUMN_NAME_LOCATION = "location";
    public static final String COLUMN_NAME_PHONE1 = "phone1";
    public static final String COLUMN_NAME_PHONE2 = "phone2";
    public static final String COLUMN_NAME_EMAIL = "email";
    public static final String COLUMN_NAME_FACEBOOK_USER = "facebook_user";
    public static final String COLUMN_NAME_INSTAGRAM_USER = "instagram_user";
    public static final String COLUMN_NAME_WHATSAPP_USER = "whatsapp_user";
    public static final String COLUMN_NAME_ACTIVE = "active";
    /**
     * extras is a plain TEXT column, and nothing in the schema constrains its format.
     */
    public static final String COLUMN_NAME_EXTRAS = "extras";

    /**
     * Nineteen columns with venue_id as the AUTOINCREMENT key; unlike course, there is no
     * create_date column.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + INTEGER_TYPE + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP +
                    COLUMN_NAME_PROJECT_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_STREET + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CITY_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CITY + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_STATE_CODE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_POSTAL_CODE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_LATITUDE + NUMBER_TYPE + COMMA_SEP +
                    COLUMN_NAME_LONGITUDE + NUMBER_TYPE + COMMA_SEP +
                    COLUMN_NAME_LOCATION + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PHONE1 + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PHONE2 + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_FACEBOOK_USER + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_INSTAGRAM_USER + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_WHATSAPP_USER + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_ACTIVE + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_EXTRAS + TEXT_TYPE + COMMA_SEP +
                    UNIQUE + "(" + _ID + ")" +
                    ")";

    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String SQL_CREATE = SQL_CREATE_TABLE;
    public static final String SQL_DELETE = SQL_DELETE_TABLE;

    @Override
    public ArrayList<String> getSqlUpgrade(int oldVersion, int newVersion) {
        ArrayList<String> statementList = new ArrayList<>();
        if (newVersion == 2) {
            statementList.add(SQL_CREATE_TABLE);
        }
        return statementList;
    }

}
