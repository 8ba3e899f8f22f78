/*
 * Receives GCM push payloads and turns each one into a system notification that opens
 * UnityActivity when tapped. onMessageReceived logs the payload and reads the launch, mid, alert,
 * badge and sound strings from it, then passes them to generateNotification. That method stores
 * launch and mid in PnoteService's static fields so they can be read later. It resolves the title,
 * icon and sound resources by name at runtime and posts the finished notification.
 */
package com.calvotor.unity.android.tools.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.calvotor.unity.android.tools.DebugLog;
import com.calvotor.unity.android.tools.UnityActivity;
import com.calvotor.unity.android.tools.gcm.pnote.PnoteService;
import com.calvotor.unity.android.tools.util.StringUtils;

import java.util.Iterator;

public class MyGcmListenerService extends GcmListenerService {
    
    private static final String TAG = MyGcmListenerService.class.getSimpleName();
    
    @Override
    public void onMessageReceived(String from, Bundle data) {
        DebugLog.d(MyGcmListenerService.TAG, "onMessageReceived start");
        super.onMessageReceived(from, data);
        
        // Each key is logged together with its string value; an exception on one entry is caught
        // and logged so the remaining keys are still printed.
        Iterator<String> keys = data.keySet().iterator();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                DebugLog.d(MyGcmListenerService.TAG, key);
                DebugLog.d(MyGcmListenerService.TAG, key + " = " + data.getString(key));
            } catch (Exception e) {
                Log.e(MyGcmListenerService.TAG, e.getMessage(), e);
            }
        }
        
        String launch = data.getString("launch");
        String mid = data.getString("mid");
        String message = data.getString("alert");
        // Badge stays 0 when absent or empty; a non-numeric value such as "3a" makes parseInt
        // throw, and the exception leaves this method before any notification is built.
        int badge = 0;
        String badgeStr = data.getString("badge");
        if (!StringUtils.isNullOrEmpty(badgeStr)) {
            badge = Integer.parseInt(badgeStr);
        }
        
        String sound = data.getString("sound");
        
        // A missing alert key gives a null message, which is passed through unchanged as ticker,
        // content text and big text.
        this.generateNotification(data, message, badge, launch, mid, sound);
        
        DebugLog.d(MyGcmListenerService.TAG, "onMessageReceived end");
    }
    
    /**
     * Builds and posts the notification; number is the badge count and sound is the name of a raw
     * resource, or blank for the default sound.
     */
    private void generateNotification(Bundle data,
                                      String message,
                                      int number,
                                      String launchOption,
                                      String mid,
                                      String sound) {
        DebugLog.d(MyGcmListenerService.TAG, "generateNotification start: " + message);
        
        Intent notificationIntent = new Intent(this, UnityActivity.class);
        
        // Only non-null values overwrite the stored ones, so a push without launch or mid leaves
        // PnoteService holding whatever it had before.
        if (launchOption != null) {
            // 後にPnoteServiceから取得できるようここで保管しておく
            PnoteService.setLaunchOption(launchOption);
        }
        if (mid != null) {
            // 後にPnoteServiceから取得できるようここで保管しておく
            PnoteService.setMID(mid);
        }
        
        Resources res = this.getResources();
        // getIdentifier returns 0 when the resource is absent, and the exception then aborts the
        // notification, so every app using this service must define push_notification_title.
        int titleId = res.getIdentifier("push_notification_title", "string", this.getPackageName());
        if (titleId == 0) {
            throw new Resources.NotFoundException("push_notification_title");
        }
        DebugLog.d(MyGcmListenerService.TAG, "Push Notification Title ID: " + titleId);
        
        String title = this.getString(titleId);
        DebugLog.d(MyGcmListenerService.TAG, "Push Notification Title: " + title);
        
        // SINGLE_TOP routes the tap to an existing UnityActivity at the top of the stack instead
        // of creating another; request code 0 with FLAG_UPDATE_CURRENT reuses and updates one
        // shared PendingIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                                                                0,
                                                                notificationIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(message);
        
        // The small icon defaults to the drawable app_icon unless a push_notification_icon_name
        // string resource names a different drawable.
        String pnIconName = "app_icon";
        int pnIconNameId = res.getIdentifier("push_notification_icon_name",
                                             "string",
                                             this.getPackageName());
        if(pnIconNameId > 0) {
            pnIconName = this.getString(pnIconNameId);
        }
        notificationBuilder.setSmallIcon(res.getIdentifier(pnIconName,
                                                           "drawable",
                                                           this.getPackageName()));
        
        // The large icon always comes from app_icon, whatever small icon name was configured.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier("app_icon",
                                                                                            "drawable",
                                                                                            this.getPackageName())));
        
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Sound is left out of the defaults because setSound below supplies it explicitly.
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        notificationBuilder.setAutoCancel(true);
        
        Uri soundUri = null;
        // A named sound is looked up as a raw resource and referenced through an android.resource
        // URI built from its numeric id; a blank or unknown name falls through to the system
        // default notification sound.
        if (!StringUtils.isNullOrWhiteSpace(sound)) {
            int soundId = res.getIdentifier(sound, "raw", this.getPackageName());
            if (soundId > 0) {
                soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + soundId);
            } else {
                Log.e(MyGcmListenerService.TAG, "Sound resource not found. ");
            }
        }

        if (soundUri == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        notificationBuilder.setSound(soundUri);

        
        // Zero or negative badge values leave the notification number unset.
        if (number > 0) {
            notificationBuilder.setNumber(number);
        }
        
        // The style wraps the builder, so build() on the style produces the builder's notification
        // with the expanded title and full message added.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new push replace the previous notification rather than add
        // another.
        notificationManager.notify(0, bigTextStyle.build());
        
        DebugLog.d(MyGcmListenerService.TAG, "generateNotification end");
    }
}
