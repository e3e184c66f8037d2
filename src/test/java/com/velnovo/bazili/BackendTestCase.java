package com.velnovo.bazili;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.Instance;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.model.User;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once per test class on a
 * free loopback port; the bazili.backend setting points the app's hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected static BackendStub backend;

    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start(0);
        System.setProperty("bazili.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("bazili.backend");
        backend.stop();
    }

    @Before
    public void forgetToken() {
        TokenInstance.getInstance().clear();
    }

    /**
     * LocalBroadcastManager keeps, in a static, the Application of the first test that used it;
     * Robolectric gives each test a new one, whose stored user the receivers must read.
     */
    @Before
    public void forgetBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The app's Volley queue is one for the process (oracle.Instance): a reply to a request a test
     * left in flight would reach the next test and go on with the closed screen's steps there, a
     * token for that test's user among them. Cancelled requests deliver nothing.
     */
    @After
    public void cancelRequests() throws Exception {
        Field instance = Instance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) == null) return;
        Field queue = Instance.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(instance.get(null))).cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds: replies arrive from Volley's own threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    protected static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Signs the phone up on the stand-in through the endpoints the app's registration uses. */
    protected static void account(String phone, String password) throws IOException {
        String anonymous = post("api/account/token", null, "{\"grant_type\":\"client_credentials\"}").get("accessToken").getAsString();
        String code = post("api/subscribe/request", anonymous, "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}").get("code").getAsString();
        post("api/subscribe/request/" + code + "/init", anonymous, "{\"password\":\"" + password + "\",\"confirm\":\"" + password + "\"}");
        post("api/otp", anonymous, "{\"requesterServiceRefCode\":\"" + code + "\",\"userInput\":\"" + backend.lastCode(phone) + "\"}");
    }

    /** The token the stand-in gives the account for its password. */
    protected static String token(String phone, String password) throws IOException {
        return post("api/account/token", null, "{\"grant_type\":\"password\",\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}").get("accessToken").getAsString();
    }

    /**
     * Signs the phone up on the stand-in, fills its profile with the fields of profile (JSON; none
     * if null), and stores it as the app keeps a signed-in user: the user and, apart, its password.
     * Returns the user's token.
     */
    protected String storeUser(String phone, String password, String profile) throws IOException {
        account(phone, password);
        String own = token(phone, password);
        if (profile != null) post("api/account/updateuserinfo", own, profile);

        User user = new User();
        user.setUserName("98" + phone.substring(1));
        UserInstance.setUser(user, app);
        UserInstance.setPassword(password, app);
        return own;
    }

    /** The game as a list hands it on: the Fa translation of the stand-in's product. */
    protected static Game game(int id) throws IOException {
        return product("api/productcatalog/product/" + id).getTranslate();
    }

    /** The result of the stand-in's reply at a product path, read as the app reads it: a product, or a page of them. */
    protected static Game product(String path) throws IOException {
        return new Gson().fromJson(get(path), Game.class).getResult();
    }

    protected static String get(String path) throws IOException {
        return get(path, null);
    }

    /** The stand-in's reply to a GET, sent with the token if there is one. */
    protected static String get(String path, String token) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + "/" + path).openConnection();
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts the JSON body, with the token if there is one; the result of the stand-in's reply. */
    protected static JsonObject post(String path, String token, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + "/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return result(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The result object of a reply of the stand-in. */
    protected static JsonObject result(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result");
    }

    /** The view and every view inside it of this type, depth first. */
    protected static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** The texts of the text views in the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : all(view, TextView.class)) texts.add(text.getText().toString());
        return texts;
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of this type, depth first, not looking inside views of the type skipped. */
    protected static <T extends View> T find(View view, Class<T> type, Class<? extends View> skip) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup && (skip == null || !skip.isInstance(view)))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, skip);
                if (found != null) return found;
            }
        return null;
    }
}
