/*
 * Stand-in for Google's InstanceID client (not served by any registry): an instance id and a push
 * token made once on the device and kept in its own preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        return get("id");
    }

    /**
     * This stub makes a random token on the device and ignores extras, unlike the real client,
     * which asks the server for one.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return get("token:" + authorizedEntity + ":" + scope);
    }

    private synchronized String get(String key) {
        String value = mPreferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            mPreferences.edit().putString(key, value).commit();
        }
        return value;
    }
}
