/*
 * Obtains a GCM registration token for the sender ID stored in the app's string resources and
 * passes it to the rest of the process. getToken_2 looks up the sender ID, fetches the token and
 * returns null on any failure. onHandleIntent runs on the IntentService worker thread and calls
 * it. It sends a local broadcast with the token only when one was obtained.
 */
package com.calvotor.unity.android.tools.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.calvotor.unity.android.tools.AndroidPlatformToolsPreferences;
import com.calvotor.unity.android.tools.DebugLog;

public class RegistrationIntentService extends IntentService {
    
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    
    /**
     * Static, so it can be called with any Context; any exception, including a missing sender_id
     * resource, is caught and logged, and null is returned. InstanceID.getToken blocks on network
     * I/O, so callers should stay off the main thread.
     */
    public static String getToken_2(Context context) {
        String token = null;
        
        try {
            Resources resources = context.getResources();
            int gcmSenderIdStringId = resources.getIdentifier("sender_id", "string", context.getPackageName());
            if (gcmSenderIdStringId == 0) {
                throw new Resources.NotFoundException("sender_id");
            }
            String gcmSenderId = context.getString(gcmSenderIdStringId);
            DebugLog.d(RegistrationIntentService.TAG, "GCM Sender ID: " + gcmSenderId);
            
            InstanceID instanceID = InstanceID.getInstance(context);
            token = instanceID.getToken(gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (Exception e) {
            Log.e(RegistrationIntentService.TAG, "Failed to complete token refresh", e);
        }
        
        DebugLog.d(RegistrationIntentService.TAG, "GCM Registration Token: " + (token != null ? token : "null"));
        return token;
    }
    /**
     * The name passed to super becomes the name of the worker thread that IntentService creates.
     */
    public RegistrationIntentService() {
        super(RegistrationIntentService.TAG);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.d(RegistrationIntentService.TAG, "onHandleIntent start");
        
        String token = RegistrationIntentService.getToken_2(this);
        // A failed fetch sends nothing, so receivers of this broadcast only get non-null tokens.
        if (token != null) {
            // notify to the Android Platform Tools Module via LocalBroadcastManager
            Intent broadcastIntent = new Intent(AndroidPlatformToolsPreferences.ACTION_TOKEN_REFRESH);
            broadcastIntent.putExtra(AndroidPlatformToolsPreferences.EXTRA_TOKEN_NEW, token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
        DebugLog.d(RegistrationIntentService.TAG, "onHandleIntent end");
    }
}
