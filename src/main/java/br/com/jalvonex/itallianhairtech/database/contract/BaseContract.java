/*
 * Shared base for the table contracts: SQL fragments that subclasses concatenate into CREATE TABLE
 * text, plus a default getSqlUpgrade.
 */
package br.com.jalvonex.itallianhairtech.database.contract;

import android.provider.BaseColumns;

import java.util.ArrayList;

public abstract class BaseContract implements BaseColumns {

    public static final String UNIQUE = " UNIQUE ";
    public static final String REFERENCES = " REFERENCES ";
    public static final String FOREIGN_KEY = " FOREIGN KEY ";
    public static final String ON_DELETE_CASCADE = " ON DELETE CASCADE ";
    /**
     * Type fragments carry only a leading space, so COMMA_SEP can follow directly, as in "title
     * TEXT,".
     */
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String TEXT_TYPE = " TEXT";
    public static final String NUMBER_TYPE = " NUMBER";
    public static final String COMMA_SEP = ",";
    public static final String AUTO_INCREMENT = " AUTOINCREMENT ";
    public static final String PRIMARY_KEY = " PRIMARY KEY ";
    public static final String SEMICOLON = ";";
    public static final String DESC = " DESC";
    public static final String ASC = " ASC";

    /**
     * Returns a new empty list, so a contract that does not override it adds nothing to an
     * upgrade.
     */
    public ArrayList<String> getSqlUpgrade(int oldVersion, int newVersion) {
        return new ArrayList<>();
    }

}
