/*
 * Holds one state that Gson fills from the server's JSON by the state_id, name and initials keys;
 * with no constructor or setter, its values come only from deserialization.
 */
package br.com.jalvonex.itallianhairtech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A state as the server sends it: its id, name and initials.
 */
public class State {

    public static final String KEYWORD_STATE_ID = "state_id";
    public static final String KEYWORD_NAME = "name";
    public static final String KEYWORD_INITIALS = "initials";

    @SerializedName(KEYWORD_STATE_ID)
    private long id;
    @SerializedName(KEYWORD_NAME)
    private String name;
    @SerializedName(KEYWORD_INITIALS)
    private String initials;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }
}
