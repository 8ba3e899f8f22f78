// Stand-in for Google Play services' InstanceID; not shipped in the jar. With no push server to ask,
// it issues a random token per sender id and scope, kept until the process ends.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {
    
    private static InstanceID sInstance;
    
    private final Map<String, String> mTokens = new HashMap<>();
    
    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }
    
    /**
     * Extras are ignored and no network request is made, so unlike Play services this returns at
     * once and never blocks.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "/" + scope;
        if (!mTokens.containsKey(key)) {
            mTokens.put(key, UUID.randomUUID().toString());
        }
        return mTokens.get(key);
    }
}
