package com.velnovo.bazili;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.activity.AuthenticationActivity;
import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.activity.PlayActivity;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.instance.CacheInstance;
import com.velnovo.bazili.instance.DownloadInstance;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.model.Subscription;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.InstalledGamesView;
import com.velnovo.bazili.view.custom.SubscriptionDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game page's download/install/play button, the installed games page and web play, against
 * the backend stand-in, with the subscription gate.
 */
public class DownloaderTest extends BackendTestCase {

    private static final String PASSWORD = "secret-1";

    @Test
    public void paidGameAsksForSignInThenForSubscription() throws Exception {
        // Not signed in: the button sends to sign-in.
        GameActivity page = open(101);
        waitForText(page, "دریافت بازی");
        button(page).performClick();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Signed in without a subscription: the subscription dialog, and nothing downloads.
        User user = signIn("09120000101");
        page = open(101);
        waitForText(page, "دریافت بازی");
        button(page).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SubscriptionDialog && dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(DownloadInstance.getInstance().getTask(101));

        // Once the server lists a subscription for the user, the same button downloads.
        backend.setSubscription("09120000101", "bazili-daily-Mci");
        user.setSubscription(new Gson().fromJson(get("api/subscribe/userstate/uuid", token("09120000101", PASSWORD)), Subscription.class).getResult());
        UserInstance.setUser(user, app);
        page = open(101);
        waitForText(page, "دریافت بازی");
        button(page).performClick();
        waitForText(page, "نصب بازی");
    }

    @Test
    public void freeGameDownloadsFromTheStandInAndOffersInstall() throws Exception {
        signIn("09120000102");
        Game game = game(102);
        assertTrue(game.isFree());
        // The record of an earlier download whose file is gone gives way to the new file.
        Game earlier = game(102);
        earlier.setFilePath(new File(app.getFilesDir(), "gone.apk").getPath());
        CacheInstance.addDownloaded(app, earlier);
        AppInstance.getInstance().setGame(game);
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        waitForText(first.get(), "دریافت بازی");
        button(first.get()).performClick();

        // The screen closes at once, before the stand-in answers; the page opened next shows the
        // download that the closed one started.
        first.pause().stop().destroy();
        GameActivity page = open(102);
        waitForText(page, "نصب بازی");

        // The whole file the stand-in serves is recorded as the game's download.
        File file = new File(CacheInstance.find(game(102), app).getFilePath());
        assertEquals(game.getSize(), file.length());

        button(page).performClick();
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the file through the app's FileProvider.
        assertEquals("content://com.velnovo.bazili.fileprovider/games/" + file.getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installedGameLaunchesAndIsListedUntilRemoved() throws Exception {
        signIn("09120000103");
        String pkg = game(102).getPackageName();
        ComponentName launcher = install(pkg);
        // A record from before the game's package was renamed is brought up to date by its page.
        Game earlier = game(102);
        earlier.setPackageName(pkg + ".old");
        CacheInstance.addInstalled(app, earlier);

        // The game page offers play and launches the game.
        GameActivity page = open(102);
        waitForText(page, "اجرای بازی");
        button(page).performClick();
        assertEquals(launcher, shadowOf(page).getNextStartedActivity().getComponent());

        // The installed games page lists it, and its play button launches it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        InstalledGamesView installed = find(main.getWindow().getDecorView(), InstalledGamesView.class);
        find(main.getWindow().getDecorView(), AppLockPager.class).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = find(installed, RecyclerView.class);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(game(102).getName(), ((TextView) row.findViewById(R.id.game_name)).getText().toString());
        row.findViewById(R.id.play_button).performClick();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());

        // Once removed from the device it drops off the page and the store.
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        find(main.getWindow().getDecorView(), AppLockPager.class).setCurrentItem(0);
        find(main.getWindow().getDecorView(), AppLockPager.class).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(CacheInstance.getAllInstalled(app).isEmpty());
    }

    @Test
    public void webGamePlaysItsPageInTheWebView() throws Exception {
        signIn("09120000104");
        GameActivity page = open(103);
        waitForText(page, "اجرای بازی");
        button(page).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());

        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        assertFalse(activity.isFinishing());
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        assertEquals(backend.url() + "/play/103", shadowOf(activity.webView).getLastLoadedUrl());
    }

    private GameActivity open(int id) throws Exception {
        AppInstance.getInstance().setGame(game(id));
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static Button button(GameActivity page) {
        return find(page.gameView.downloader, Button.class);
    }

    /** Lets the page's state poll run (every 500 ms) until the button reads text. */
    private static void waitForText(GameActivity page, String text) throws Exception {
        settle(() -> text.equals(button(page).getText().toString()));
    }

    /**
     * Installs the package as the device would, with a launcher activity and, named ahead of it,
     * a second screen that is not the launcher.
     */
    private ComponentName install(String pkg) throws Exception {
        ShadowPackageManager manager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        manager.installPackage(info);
        ComponentName about = new ComponentName(pkg, pkg + ".AboutActivity");
        manager.addActivityIfNotPresent(about);
        manager.addIntentFilterForActivity(about, new IntentFilter(Intent.ACTION_SEND));
        ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
        manager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        manager.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    /**
     * Signs the phone up on the stand-in through the endpoints the app's registration uses and
     * stores the account as the app keeps a signed-in user: its own record and, apart, its password.
     */
    private User signIn(String phone) throws IOException {
        account(phone, PASSWORD);
        User user = new Gson().fromJson(get("api/account/self", token(phone, PASSWORD)), User.class).getResult();
        UserInstance.setUser(user, app);
        UserInstance.setPassword(PASSWORD, app);
        return user;
    }
}
