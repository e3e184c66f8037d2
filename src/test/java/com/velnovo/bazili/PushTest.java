package com.velnovo.bazili;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velnovo.bazili.activity.LaunchActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.activity.ProxyActivity;
import com.velnovo.bazili.lib.fcm.MessagingService;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.model.FirebaseToken;
import com.velnovo.bazili.model.User;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends BackendTestCase {

    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aPushShowsANotificationThatOpensLaunchOnlyWhileAUserIsStored() {
        deliver("Weekend sale", "Half price on every game");
        assertEquals(0, shadowOf(notifications).size());

        UserInstance.setUser(new User(), app);
        deliver("Weekend sale", "Half price on every game");

        Notification notification = shadowOf(notifications).getNotification(1001);
        assertEquals("Weekend sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price on every game", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aNewPushTokenReachesTheBackendFromTheSignedInUsersNextScreen() throws Exception {
        storeUser("09121110301", "secret01", null);
        FirebaseToken push = new FirebaseToken();
        push.setNewToken("push-0301");
        UserInstance.setPushToken(app, push);

        // The splash opens before the user's token is held; main, opened once it is, sends it.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        waitFor(() -> "push-0301".equals(backend.pushToken("09121110301")));
        waitFor(() -> !UserInstance.getPushToken(app).hasUpdate());
    }

    @Test
    public void proxyShowsItsSpinnerThenOpensItsTargetAfterFiveSeconds() {
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class).setup().get();
        ViewGroup content = proxy.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(proxy).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(new ComponentName("com.example.this", "com.example.this.MainActivity"),
                shadowOf(proxy).getNextStartedActivity().getComponent());
    }

    /** Hands the service a data message in the form the host delivers it: the extras of its intent. */
    private static void deliver(String title, String message) {
        Bundle extras = new Bundle();
        extras.putString("from", "/topics/all");
        extras.putString("google.message_id", "0:1");
        extras.putString("title", title);
        extras.putString("message", message);
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(extras));
    }
}
