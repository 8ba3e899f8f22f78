/*
 * Holds the launch option and mid from the latest push in static fields for the life of the
 * process. MyGcmListenerService sets them, and readers call clearPnoteParams to reset both.
 * Nothing is persisted.
 */
package com.calvotor.unity.android.tools.gcm.pnote;

public class PnoteService {
    private static final String TAG = PnoteService.class.getSimpleName();
    
    /**
     * Both values start as empty strings, and clearPnoteParams resets them to empty strings.
     */
    private static String sMid = "";
    private static String sLaunchOption = "";
    
    public static void setMID(String mid) {
        PnoteService.sMid = mid;
    }
    
    public static void setLaunchOption(String launchOption) {
        PnoteService.sLaunchOption = launchOption;
    }
    
    public static String getPnoteMID() {
        return PnoteService.sMid;
    }
    
    public static String getPnoteLaunchOption() {
        return PnoteService.sLaunchOption;
    }
    
    public static void clearPnoteParams() {
        PnoteService.sMid = "";
        PnoteService.sLaunchOption = "";
    }
}
