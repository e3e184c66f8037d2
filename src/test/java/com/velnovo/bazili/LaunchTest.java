/*
 * Runs LaunchActivity, the splash, and follows its hand-over to MainActivity under three
 * conditions. With no stored user, main starts for a result and shows HomeView. Back shows a
 * snackbar whose action finishes main, and a cancelled result delivered to the splash finishes it
 * too. With a stored user, the profile and subscription are reloaded from the backend before main
 * starts. With no active network, an alert prompt appears, and its positive button retries once
 * the network is restored.
 */
package com.velnovo.bazili;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velnovo.bazili.activity.LaunchActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.lib.Lang;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.main.HomeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends BackendTestCase {

    @Test
    public void withNoStoredUserTheSplashOpensMainOnItsHomePageAndBackOffersToExit() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the looper clock five seconds so the splash's delayed work has run before its
        // started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Main is started for a result, which the splash receives at the end of this test.
        ShadowActivity.IntentForResult next = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.intent).setup().get();
        shadowOf(getMainLooper()).idle();

        AppLockPager pager = find(main.getWindow().getDecorView(), AppLockPager.class);
        View shown = null;
        // The visible page is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
        assertTrue(shown instanceof HomeView);

        // Back asks before leaving; accepting closes main, and the splash, given its result, closes too.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Lang.EXIT.toString(), ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(main.isFinishing());
        // Robolectric does not carry main's result back to a separately built splash, so
        // receiveResult delivers RESULT_CANCELED by hand.
        shadowOf(launch).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aStoredUserIsReloadedFromTheBackendBeforeMainOpens() throws Exception {
        storeUser("09121110001", "secret1", "{\"firstName\":\"Sara\"}");
        // Set after the user is stored, so a subscribed user can only come from the reload.
        backend.setSubscription("09121110001", "bazili-daily-Mci");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The reload runs asynchronously, so the test polls until the splash has started main.
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        User user = UserInstance.getUser(app);
        assertEquals("Sara", user.getFirstName());
        // The stored phone 09121110001 comes back from the backend as 989121110001, with the
        // leading 0 replaced by 98.
        assertEquals("989121110001", user.getUsername());
        // The stored JSON carries only firstName, so this flag proves the backend's subscription
        // reached the stored user.
        assertTrue(user.isSubscribed());
    }

    @Test
    public void aFailedStepShowsTheConnectionPromptWhoseRetryRepeatsIt() throws Exception {
        storeUser("09121110002", "secret2", "{\"firstName\":\"Sara\"}");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app's step fails, which brings up the prompt.
        shadowOf(network).setActiveNetworkInfo(null);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(Lang.PROMPT_INTERNET.toString(), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Nothing has started while the prompt is showing.
        assertNull(shadowOf(launch).peekNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry repeats the step, which now succeeds and starts main.
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals("Sara", UserInstance.getUser(app).getFirstName());
    }
}
