/*
 * Reaches the profile tab of MainActivity through LaunchActivity, for a user that storeUser puts
 * in place. The tests cover the profile's texts and its invite share; editing names and birth date
 * in ProfileActivity, checked on the backend, in the stored user and on the page; logout, which
 * clears the user, finishes main and, after the splash gets main's result, brings back the sign-in
 * offer; and cancelling a daily plan, which refreshes the user and then offers to buy. The launch
 * and mainIntent fields keep the same splash across openProfile calls within one test.
 */
package com.velnovo.bazili;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velnovo.bazili.activity.AuthenticationActivity;
import com.velnovo.bazili.activity.LaunchActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.activity.ProfileActivity;
import com.velnovo.bazili.lib.ViewInterface;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.button.AppButton;
import com.velnovo.bazili.lib.ui.date.AppDatePicker;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.ProfileView;
import com.velnovo.bazili.view.custom.SubscriptionDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends BackendTestCase {

    /**
     * Built on the first openProfile and reused, so a later call goes through the same splash that
     * received main's result.
     */
    private LaunchActivity launch;
    /**
     * The intent that started main; receiveResult is given it to match the splash's pending
     * request.
     */
    private Intent mainIntent;

    @Test
    public void theProfileShowsTheStoredUserAndItsInviteButtonShares() throws Exception {
        storeUser("09121110100", "secret0100", "{\"firstName\":\"Sara\",\"lastName\":\"Ahmadi\"}");
        MainActivity main = openProfile();

        List<String> shown = shown(main);
        // First and last names are shown joined by one space.
        assertTrue(shown.contains("Sara Ahmadi"));
        assertTrue(shown.contains("09121110100"));
        assertTrue(shown.contains("شما بسته فعالی ندارید"));
        assertTrue(shown.contains("خرید اشتراک"));
        // The sign-in offer is absent while a user is stored.
        assertFalse(shown.contains("ورود  /  ایجاد حساب کاربری"));

        button(main, "ایجاد لینک دعوت").performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, whose text must carry the
        // invite link.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("http://games.example/intro"));
    }

    @Test
    public void anEditedBirthDateAndNamesReachTheBackendAndTheProfile() throws Exception {
        // The token returned here is used later to read the backend's userInfo.
        String token = storeUser("09121110101", "secret0101", "{\"firstName\":\"Sara\",\"nickName\":\"sara90\",\"birthDate\":\"1990-05-12T00:00:00\"}");
        MainActivity main = openProfile();

        edit(main).performClick();
        // The edit screen is built from the intent the profile's edit button started.
        ProfileActivity edit = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(ViewInterface.FIRST_NAME)).setText("Reza");
        ((EditText) edit.findViewById(ViewInterface.LAST_NAME)).setText("Karimi");

        // The picker opens on the stored birth date; the date picked there fills the field.
        View birthDate = edit.findViewById(ViewInterface.BIRTH);
        ViewGroup row = (ViewGroup) birthDate.getParent();
        // The picker is opened by the last child of the row that holds the birth date field.
        row.getChildAt(row.getChildCount() - 1).performClick();
        AppDatePicker picker = (AppDatePicker) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so the stored month 05 opens as 4.
        assertEquals(4, picker.getDatePicker().getMonth());
        assertEquals(12, picker.getDatePicker().getDayOfMonth());
        // Month 5 is June, so the field shows 1991/6/20 and the backend gets 1991-6-20T00:00:00,
        // with no zero padding in either.
        picker.getDatePicker().updateDate(1991, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1991/6/20", ((TextView) birthDate).getText().toString());

        button(edit, "ذخیره تغییرات").performClick();
        // Saving runs asynchronously, so the test waits for the edit screen to finish.
        waitFor(edit::isFinishing);

        JsonObject server = result(get("api/account/userInfo", token));
        assertEquals("Reza", server.get("firstName").getAsString());
        assertEquals("Karimi", server.get("lastName").getAsString());
        assertEquals("1991-6-20T00:00:00", server.get("birthDate").getAsString());
        User stored = UserInstance.getUser(app);
        assertEquals("Reza Karimi", stored.getName());
        assertEquals("1991-6-20T00:00:00", stored.getBirthDate());
        // The nickname was not edited and keeps its stored value.
        assertEquals("sara90", stored.getNickName());
        // Lets the profile page refresh before its texts are read again.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main).contains("Reza Karimi"));
        assertTrue(shown(main).contains("1991/6/20"));
    }

    @Test
    public void logoutForgetsTheUserAndTheProfileThenOffersSignIn() throws Exception {
        storeUser("09121110102", "secret0102", "{\"firstName\":\"Sara\"}");
        MainActivity main = openProfile();

        logout(main).performClick();
        confirm();
        assertNull(UserInstance.getUser(app));
        assertTrue(main.isFinishing());

        // The splash, given main's result, opens main again with no user.
        shadowOf(launch).receiveResult(mainIntent, shadowOf(main).getResultCode(), null);
        // The second call reuses the same splash, which has reopened main with no user.
        main = openProfile();
        assertTrue(shown(main).contains("ورود  /  ایجاد حساب کاربری"));
        assertFalse(shown(main).contains("Sara"));
        button(main, "ورود  /  ایجاد حساب کاربری").performClick();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheDailyPlanRefreshesTheUserAndThenOffersToBuy() throws Exception {
        storeUser("09121110103", "secret0103", "{\"firstName\":\"Sara\"}");
        backend.setSubscription("09121110103", "bazili-daily-Mci");
        MainActivity main = openProfile();
        // The subscription was set before startup, so the reload marks the daily plan.
        assertTrue(UserInstance.getUser(app).isDailySubscribed());
        assertTrue(shown(main).contains("اشتراک روزانه شما فعال است"));

        button(main, "لغو اشتراک").performClick();
        confirm();
        // Cancelling refreshes the user asynchronously, so the test polls the stored user.
        waitFor(() -> !UserInstance.getUser(app).isSubscribed());
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main).contains("شما بسته فعالی ندارید"));

        button(main, "خرید اشتراک").performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubscriptionDialog);
    }

    /** The splash hands over to main (loading a stored user first); the footer's first tab shows the profile. */
    private MainActivity openProfile() throws Exception {
        // The splash is built once per test; JUnit makes a new test instance for each test, so
        // this starts as null in each one.
        if (launch == null)
            launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Five seconds of looper time let the splash's delayed hand-over run; waitFor covers the
        // stored user's reload.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        mainIntent = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        // The first child of the footer holds the tabs, and its first tab is the profile.
        ViewGroup footer = (ViewGroup) ((ViewGroup) main.findViewById(ViewInterface.FOOTER)).getChildAt(0);
        footer.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page 0 of the pager is the profile.
        assertEquals(0, find(main.getWindow().getDecorView(), AppLockPager.class).getCurrentItem());
        return main;
    }

    private static void confirm() {
        // The latest dialog must be an AlertDialog, or the cast throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View logout(MainActivity main) {
        // Logout and edit are told apart only by rotation, 180 for logout and 0 for edit, among
        // the shown AppButtons.
        for (AppButton view : all(profile(main), AppButton.class))
            if (view.isShown() && view.getRotation() == 180) return view;
        throw new AssertionError("no logout button");
    }

    private static View edit(MainActivity main) {
        for (AppButton view : all(profile(main), AppButton.class))
            if (view.isShown() && view.getRotation() == 0) return view;
        throw new AssertionError("no edit button");
    }

    private static ProfileView profile(MainActivity main) {
        return find(main.getWindow().getDecorView(), ProfileView.class);
    }

    /**
     * Any shown TextView counts, Buttons included, and the first whose trimmed text matches wins;
     * if none matches, it fails naming the text.
     */
    private static View button(Activity activity, String text) {
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class))
            if (view.isShown() && view.getText().toString().trim().equals(text)) return view;
        throw new AssertionError("no button " + text);
    }

    /** The texts the profile page shows. */
    private static List<String> shown(MainActivity main) {
        // Only views that are shown are collected, each trimmed, so hidden texts never match.
        List<String> texts = new ArrayList<>();
        for (TextView view : all(profile(main), TextView.class))
            if (view.isShown()) texts.add(view.getText().toString().trim());
        return texts;
    }
}
