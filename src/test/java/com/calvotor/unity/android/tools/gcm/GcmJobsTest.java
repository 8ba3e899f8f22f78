/*
 * Robolectric tests that drive the push path through its public entry points and check only what
 * comes out. A message bundle goes into MyGcmListenerService, which is expected to post one
 * notification, store the launch option and mid in PnoteService's static getters, and give the
 * notification a tap intent that opens UnityActivity. The token tests expect a refresh to start
 * RegistrationIntentService, and that service to hand its token to listeners through a local
 * broadcast. They rely on the InstanceID stub keeping one token per sender and scope, so a second
 * lookup returns the token already broadcast.
 */
package com.calvotor.unity.android.tools.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.calvotor.unity.android.tools.AndroidPlatformToolsPreferences;
import com.calvotor.unity.android.tools.UnityActivity;
import com.calvotor.unity.android.tools.gcm.pnote.PnoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmJobsTest {
    
    /**
     * JUnit builds a new test instance for every test, so each test gets its own listener service
     * and notification shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * setupService creates the service and runs onCreate, so onMessageReceived can be called on it
     * directly.
     */
    private final MyGcmListenerService listener = Robolectric.setupService(MyGcmListenerService.class);
    
    /**
     * A null argument is stored as a null value, and getString returns null for that just as for a
     * missing key, so null stands for an absent field.
     */
    private static Bundle push(String alert, String badge, String launch, String mid, String sound) {
        Bundle data = new Bundle();
        data.putString("alert", alert);
        data.putString("badge", badge);
        data.putString("launch", launch);
        data.putString("mid", mid);
        data.putString("sound", sound);
        return data;
    }
    
    @Test
    public void pushPostsNotificationThatOpensUnityActivity() throws Exception {
        listener.onMessageReceived("sender", push("Hello", "3", "stage1", "m1", null));
        
        // getNotification takes a notification id, not a position, so the listener is expected to
        // post with id 0 and no tag.
        Notification n = notifications.getNotification(0);
        assertEquals("Game", n.extras.getString(Notification.EXTRA_TITLE));
        // The alert is read from the big-text extra here, so the notification is expected to use a
        // big-text style.
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(3, n.number);
        // The sound comes from setSound alone, so a named raw sound is not overridden by the default.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        // The small icon must be the drawable named app_icon in the app's own package, found by
        // name at run time.
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()),
                     n.getSmallIcon().getResId());
        assertEquals("stage1", PnoteService.getPnoteLaunchOption());
        assertEquals("m1", PnoteService.getPnoteMID());
        
        // Sending the PendingIntent does not start anything under Robolectric; the shadow
        // application only records the activity intent.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Building and setting up UnityActivity from that intent checks that it can be created
        // from what the notification sends.
        assertNotNull(Robolectric.buildActivity(UnityActivity.class, opened).setup().get());
        
        // A later push replaces the notification and keeps the earlier launch option and mid.
        listener.onMessageReceived("sender", push("Again", null, null, null, null));
        // The count stays 1 because the second push reuses id 0 and replaces the first
        // notification.
        assertEquals(1, notifications.size());
        assertEquals("Again", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("stage1", PnoteService.getPnoteLaunchOption());
        assertEquals("m1", PnoteService.getPnoteMID());
    }
    
    @Test
    public void badBadgeAndUnknownSound() {
        try {
            // A badge that is not a number must throw NumberFormatException before anything is
            // posted, which the zero count below proves.
            listener.onMessageReceived("sender", push("Hello", "three", null, null, null));
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(0, notifications.size());
        }
        
        // An empty badge must give 0 rather than throw, and an unknown sound name must fall back
        // to the default notification ringtone.
        listener.onMessageReceived("sender", push("Hello", "", null, null, "no_such_sound"));
        Notification n = notifications.getNotification(0);
        assertEquals(0, n.number);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
    }
    
    @Test
    public void clearPnoteParamsEmptiesWhatThePushLeft() {
        listener.onMessageReceived("sender", push("Hello", null, "stage2", "m2", null));
        PnoteService.clearPnoteParams();
        // Clearing leaves empty strings, not null, so callers can read the values without a null
        // check.
        assertEquals("", PnoteService.getPnoteLaunchOption());
        assertEquals("", PnoteService.getPnoteMID());
    }
    
    @Test
    public void tokenRefreshStartsRegistration() {
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        // getNextStartedService returns the next service intent that the shadow application
        // recorded, here the one from onTokenRefresh.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
    }
    
    @Test
    public void registrationBroadcastsTheToken() {
        // A one-element array lets the anonymous receiver hand the token back to the test method.
        final String[] received = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getStringExtra(AndroidPlatformToolsPreferences.EXTRA_TOKEN_NEW);
            }
        }, new IntentFilter(AndroidPlatformToolsPreferences.ACTION_TOKEN_REFRESH));
        
        // handleIntent runs the service's work on the test thread, but the local broadcast is
        // delivered through the main looper.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        // Without idling the main looper, the queued broadcast would never reach the receiver and
        // received[0] would stay null.
        shadowOf(Looper.getMainLooper()).idle();
        
        assertNotNull(received[0]);
        // A second lookup must give the same token, which holds because the InstanceID stub caches
        // tokens for the whole process.
        assertEquals(received[0], RegistrationIntentService.getToken_2(app));
    }
    
    @Test
    public void tokenIsNullWithoutSenderId() {
        // The wrapper only changes the package name; getToken_2 is expected to find no sender id
        // for it and return null rather than throw.
        Context noSenderId = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.nosenderid";
            }
        };
        assertNull(RegistrationIntentService.getToken_2(noSenderId));
    }
}
