/*
 * Gson fills every field from the JSON keys in the KEYWORD_ constants; only the id, the unique
 * identifier and the push token can be read back.
 */
package br.com.jalvonex.itallianhairtech.model;

import com.google.gson.annotations.SerializedName;

/**
 * The device as the server registered it; DeviceController keeps it as JSON in the preferences.
 */
public class Device {

    public static final String KEYWORD_DEVICE_ID = "device_id";
    public static final String KEYWORD_UNIQUE_IDENTIFIER = "unique_identifier";
    public static final String KEYWORD_NAME = "name";
    public static final String KEYWORD_TYPE = "type";
    public static final String KEYWORD_MODEL = "model";
    public static final String KEYWORD_SYSTEM_NAME = "system_name";
    public static final String KEYWORD_SYSTEM_VERSION = "system_version";
    public static final String KEYWORD_PUSH_TOKEN = "push_token";

    /**
     * The annotation is what matches device_id in the JSON to this field, since the names differ.
     */
    @SerializedName(KEYWORD_DEVICE_ID)
    private long id;
    @SerializedName(KEYWORD_UNIQUE_IDENTIFIER)
    private String uniqueIdentifier;
    @SerializedName(KEYWORD_NAME)
    private String name;
    @SerializedName(KEYWORD_TYPE)
    private int type;
    @SerializedName(KEYWORD_MODEL)
    private String model;
    @SerializedName(KEYWORD_SYSTEM_NAME)
    private String systemName;
    @SerializedName(KEYWORD_SYSTEM_VERSION)
    private int systemVersion;
    @SerializedName(KEYWORD_PUSH_TOKEN)
    private String pushToken;

    public long getId() {
        return id;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Changes only this object's token; JSON already saved from it keeps the old token until the
     * object is serialized again.
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
