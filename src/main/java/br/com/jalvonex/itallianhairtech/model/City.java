/*
 * Gson fills the fields from the JSON keys named by the KEYWORD_ constants; only the state id and
 * the name can be read back.
 */
package br.com.jalvonex.itallianhairtech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A city as the server sends it, with the id of its state.
 */
public class City {

    public static final String KEYWORD_CITY_ID = "city_id";
    public static final String KEYWORD_STATE_ID = "state_id";
    public static final String KEYWORD_NAME = "name";

    @SerializedName(KEYWORD_CITY_ID)
    private long id;
    @SerializedName(KEYWORD_STATE_ID)
    private long stateId;
    @SerializedName(KEYWORD_NAME)
    private String name;

    public long getStateId() {
        return stateId;
    }

    public String getName() {
        return name;
    }
}
