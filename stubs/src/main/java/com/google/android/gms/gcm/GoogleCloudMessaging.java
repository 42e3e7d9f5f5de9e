/*
 * Stand-in for Google Cloud Messaging's client class (not served by any registry): only the scope
 * constant that the app passes to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
