package com.calvotor.unity.android.tools;

/**
 * Names shared between the library and the game that listens to it.
 */
public class AndroidPlatformToolsPreferences {
    
    /**
     * Action of the local broadcast that carries a new push registration token.
     */
    public static final String ACTION_TOKEN_REFRESH = "com.calvotor.unity.android.tools.ACTION_TOKEN_REFRESH";
    
    /**
     * Extra of ACTION_TOKEN_REFRESH that holds the new token.
     */
    public static final String EXTRA_TOKEN_NEW = "com.calvotor.unity.android.tools.EXTRA_TOKEN_NEW";
}
