/*
 * Holds one tagged text page that Gson fills from the server's JSON by its @SerializedName keys;
 * with no constructor or setter, its values come only from deserialization.
 */
package br.com.jalvonex.itallianhairtech.model;

import com.google.gson.annotations.SerializedName;

/**
 * A page of text the server keeps under a tag, such as the contact or terms of use page.
 */
public class Story {

    public static final String KEYWORD_STORY_ID = "story_id";
    public static final String KEYWORD_TAG = "tag";
    public static final String KEYWORD_TITLE = "title";
    public static final String KEYWORD_TEXT = "text";

    @SerializedName(KEYWORD_STORY_ID)
    private long id;
    @SerializedName(KEYWORD_TAG)
    private String tag;
    @SerializedName(KEYWORD_TITLE)
    private String title;
    @SerializedName(KEYWORD_TEXT)
    private String text;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
