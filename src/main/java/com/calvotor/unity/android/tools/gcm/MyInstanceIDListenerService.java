/*
 * When the instance ID token is refreshed, starts RegistrationIntentService, which fetches the new
 * token on its worker thread and broadcasts it. No token work is done here.
 */
package com.calvotor.unity.android.tools.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.calvotor.unity.android.tools.DebugLog;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    
    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();
    
    @Override
    public void onTokenRefresh() {
        DebugLog.d(MyInstanceIDListenerService.TAG, "onTokenRefresh start");
        
        Intent intent = new Intent(this, RegistrationIntentService.class);
        this.startService(intent);
        
        DebugLog.d(MyInstanceIDListenerService.TAG, "onTokenRefresh end");
    }
}
