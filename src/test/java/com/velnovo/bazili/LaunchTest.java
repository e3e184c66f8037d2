package com.velnovo.bazili;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velnovo.bazili.activity.LaunchActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.lib.Lang;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.main.HomeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends BackendTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withNoStoredUserTheSplashOpensMainOnItsHomePageAndBackOffersToExit() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        ShadowActivity.IntentForResult next = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.intent).setup().get();
        shadowOf(getMainLooper()).idle();

        AppLockPager pager = find(main.getWindow().getDecorView(), AppLockPager.class);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
        assertTrue(shown instanceof HomeView);

        // Back asks before leaving; accepting closes main, and the splash, given its result, closes too.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Lang.EXIT.toString(), ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(main.isFinishing());
        shadowOf(launch).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aStoredUserIsReloadedFromTheBackendBeforeMainOpens() throws Exception {
        storeUser("09121110001", "secret1");
        backend.setSubscription("09121110001", "bazili-daily-Mci");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        User user = UserInstance.getUser(app);
        assertEquals("Sara", user.getFirstName());
        assertEquals("989121110001", user.getUsername());
        assertTrue(user.isSubscribed());
    }

    @Test
    public void aFailedStepShowsTheConnectionPromptWhoseRetryRepeatsIt() throws Exception {
        storeUser("09121110002", "secret2");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(Lang.PROMPT_INTERNET.toString(), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(launch).peekNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals("Sara", UserInstance.getUser(app).getFirstName());
    }

    /**
     * Signs the phone up on the stand-in through the endpoints the app's registration uses, gives
     * the account a first name, and stores it as the app keeps a signed-in user: the user and,
     * apart, its password.
     */
    private void storeUser(String phone, String password) throws IOException {
        String anonymous = post("api/account/token", null, "{\"grant_type\":\"client_credentials\"}").get("accessToken").getAsString();
        String code = post("api/subscribe/request", anonymous, "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}").get("code").getAsString();
        post("api/subscribe/request/" + code + "/init", anonymous, "{\"password\":\"" + password + "\",\"confirm\":\"" + password + "\"}");
        post("api/otp", anonymous, "{\"requesterServiceRefCode\":\"" + code + "\",\"userInput\":\"" + backend.lastCode(phone) + "\"}");
        String own = post("api/account/token", null, "{\"grant_type\":\"password\",\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}").get("accessToken").getAsString();
        post("api/account/updateuserinfo", own, "{\"firstName\":\"Sara\"}");

        User user = new User();
        user.setUserName("98" + phone.substring(1));
        UserInstance.setUser(user, app);
        UserInstance.setPassword(password, app);
    }

    private static JsonObject post(String path, String token, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + "/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("result");
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
