// Stand-in for Google Play services' GoogleCloudMessaging: the token scope only; not shipped in the jar.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
