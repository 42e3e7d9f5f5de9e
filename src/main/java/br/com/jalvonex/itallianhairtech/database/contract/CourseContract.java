/*
 * Defines the course table and the statement that adds it on upgrade. DatabaseHelper runs
 * SQL_CREATE from onCreate on a fresh install, and runs the list from getSqlUpgrade from onUpgrade
 * when an older database is opened.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

import java.util.ArrayList;

public class CourseContract extends BaseContract {

    public static final String TABLE_NAME = "course";
    public static final String _ID = "course_id";
    public static final String COLUMN_NAME_PROJECT_ID = "project_id";
    public static final String COLUMN_NAME_START_DATE = "start_date";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    public static final String COLUMN_NAME_CATEGORY_NAME = "category_name";
    public static final String COLUMN_NAME_CITY_ID = "city_id";
    public static final String COLUMN_NAME_CITY = "city";
    public static final String COLUMN_NAME_STATE_CODE = "state_code";
    public static final String COLUMN_NAME_STATE = "state";
    public static final String COLUMN_NAME_EXTERNAL_URL = "external_url";
    public static final String COLUMN_NAME_CREATE_DATE = "create_date";
    public static final String COLUMN_NAME_ACTIVE = "active";

    /**
     * start_date and create_date are INTEGER columns here, while brand and product declare
     * create_date as TEXT. Category and city are each stored as both an id and a name, with no
     * REFERENCES clause linking them to another table.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + INTEGER_TYPE + PRIMARY_KEY + AUTO_INCREMENT + COMMA_SEP +
                    COLUMN_NAME_PROJECT_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_START_DATE + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CATEGORY_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CATEGORY_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CITY_ID + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_CITY + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_STATE_CODE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_STATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_EXTERNAL_URL + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CREATE_DATE + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_ACTIVE + INTEGER_TYPE + COMMA_SEP +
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
