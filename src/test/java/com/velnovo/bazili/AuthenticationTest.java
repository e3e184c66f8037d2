/*
 * Drives the authentication screen under Robolectric against the backend stub that BackendTestCase
 * starts. Each test calls open() to get the activity and its AppLockPager, then moves between
 * pager pages by typing into fields found by id and clicking text views found by label. A page is
 * located as the pager child holding both a given field id and a given label, so pages that share
 * the AUTH and PASS ids are told apart by their button text. Replies arrive on Volley threads, so
 * every network step polls with waitFor, while click idles the main looper once so page changes
 * made on the spot show at once.
 */
package com.velnovo.bazili;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovo.bazili.activity.AuthenticationActivity;
import com.velnovo.bazili.lib.Lang;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthenticationTest extends BackendTestCase {

    /** The ids AuthenticationView gives its fields (AUTH and PASS on pages 0 and 1). */
    private static final int SMS = 5141513, PASS = 5141515, AUTH = 5141517, FORGOTPASS = 51417, RESETCODE = 51418, NEWPASSWORD = 51419;
    /**
     * Text expected in the dialog after a rejected sign-in; tests compare it with message(), which
     * reads only the latest showing dialog.
     */
    private static final String WRONG = "شماره تلفن یا رمز عبور اشتباه است";

    /**
     * Set by open(); every helper below reads these fields, so open() must run first in each test.
     */
    private AuthenticationActivity activity;
    private AppLockPager pager;

    @Test
    public void aRegisteredAccountSignsInIsStoredAndTheScreenCloses() throws Exception {
        // The account is created through direct HTTP calls to the stub before the screen opens, so
        // the app meets a phone that is already registered.
        account("09121230001", "secret1");
        open();
        signIn("09121230001", "secret1");
        // While the request runs, its own button can't be pressed again.
        assertFalse(text(page(AUTH, "ورود"), "ورود").isEnabled());

        // Finishing the activity marks success; the stored username is the phone rewritten, e.g.
        // 09121230001 becomes 989121230001.
        waitFor(activity::isFinishing);
        assertEquals("989121230001", UserInstance.getUser(app).getUsername());
        assertEquals("secret1", UserInstance.getPassword(app));
    }

    @Test
    public void aShortNumberIsRefusedOnTheSpotAndAWrongPasswordShowsItsMessage() throws Exception {
        account("09121230002", "secret2");
        open();
        // Ten digits, one fewer than the phones used elsewhere: the field gets an error, and no
        // dialog may open.
        signIn("0912123000", "secret2");
        assertEquals("شماره همراه وارد شده معتبر نیست", ((EditText) page(AUTH, "ورود").findViewById(AUTH)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // The pager is still on page 1, so signIn skips the switch and overwrites the same fields.
        signIn("09121230002", "other");
        waitFor(() -> WRONG.equals(message()));
        assertFalse(activity.isFinishing());
        assertNull(UserInstance.getUser(app));
    }

    @Test
    public void registrationWithTheTextedCodeEndsSignedIn() throws Exception {
        open();
        // codePage returns only once the stub holds a code for this phone and the confirm button
        // is enabled again.
        View code = codePage("09121230003", "secret3");
        // The stub records the last code it sent per phone, so the test can type the real one.
        type(code, SMS, backend.lastCode("09121230003"));
        click(code, "تایید");

        waitFor(activity::isFinishing);
        assertEquals("989121230003", UserInstance.getUser(app).getUsername());
        assertEquals("secret3", UserInstance.getPassword(app));
    }

    @Test
    public void aConnectionLostOnceTheCodeIsAcceptedLeavesItsPromptAndNoWaitDialog() throws Exception {
        open();
        View code = codePage("09121230006", "secret6");
        type(code, SMS, backend.lastCode("09121230006"));
        // performClick without idling, unlike click(), so the network is cut before the app
        // handles what the click started.
        text(code, "تایید").performClick();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved info is put back in
        // finally so later steps and tests have a network.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            waitFor(() -> showing(Lang.PROMPT_INTERNET.toString()));
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
        // After one more idle, no ProgressDialog ever shown in the test may still be showing.
        shadowOf(getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void aThirdWrongCodeSendsBackToTheFormWithItsButtonsUsable() throws Exception {
        open();
        View code = codePage("09121230005", "secret5");
        // Picks a code that cannot match: 1111 when the real code is 0000, else 0000.
        String wrong = backend.lastCode("09121230005").equals("0000") ? "1111" : "0000";
        for (int i = 0; i < 3; i++) {
            type(code, SMS, wrong);
            click(code, "تایید");
            // Between tries the button must be enabled again, or the next click would do nothing;
            // after the third try the screen leaves this page, so there is no wait.
            if (i < 2) waitFor(() -> text(code, "تایید").isEnabled());
        }

        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals("حداکثر تعداد دفعات ارسال کد گذشته است.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(page(AUTH, "ثبت نام"), "حساب کاربری دارم").isEnabled());
    }

    @Test
    public void afterAResetTheOldPasswordFailsAndTheNewOneSignsIn() throws Exception {
        account("09121230004", "secret4");
        open();
        click(page(AUTH, "ورود"), "کلمه عبور را فراموش کرده‌ام");
        // Reaching the forgotten-password page sends no request, so the page number can be checked
        // without waiting.
        assertEquals(3, pager.getCurrentItem());

        View phone = page(FORGOTPASS, "ادامه");
        type(phone, FORGOTPASS, "09121230004");
        click(phone, "ادامه");
        // The reset moves through pages 3, 4 and 5, each after its reply, and ends on the sign-in
        // page 1.
        waitFor(() -> pager.getCurrentItem() == 4);
        View code = page(RESETCODE, "ادامه");
        type(code, RESETCODE, backend.lastCode("09121230004"));
        click(code, "ادامه");
        waitFor(() -> pager.getCurrentItem() == 5);
        View password = page(NEWPASSWORD, "ادامه");
        type(password, NEWPASSWORD, "renewed4");
        click(password, "ادامه");
        waitFor(() -> pager.getCurrentItem() == 1);

        signIn("09121230004", "secret4");
        // The old password must now be rejected before the new one is tried.
        waitFor(() -> WRONG.equals(message()));
        signIn("09121230004", "renewed4");
        waitFor(activity::isFinishing);
        assertEquals("renewed4", UserInstance.getPassword(app));
    }

    private void open() {
        // setup() runs the activity to resumed; the idle then runs layout work it posted, so the
        // pager and its pages exist before the search.
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        pager = find(activity.getWindow().getDecorView(), AppLockPager.class);
    }

    /** Registers from the first page; the code page, once the stand-in has texted the code and its reply is in. */
    private View codePage(String phone, String password) throws Exception {
        // Page 0 is chosen by its button label, since it shares the AUTH id with the sign-in page.
        View form = page(AUTH, "ثبت نام");
        type(form, AUTH, phone);
        type(form, PASS, password);
        click(form, "ثبت نام");
        View code = page(SMS, "تایید");
        waitFor(() -> backend.lastCode(phone) != null && text(code, "تایید").isEnabled());
        assertEquals(2, pager.getCurrentItem());
        return code;
    }

    /** From wherever the screen is, to the sign-in page, and its button pressed. */
    private void signIn(String phone, String password) {
        // On page 0 this link text switches to page 1; from any other page the assert below fails.
        if (pager.getCurrentItem() == 0)
            click(page(AUTH, "ثبت نام"), "حساب کاربری دارم");
        assertEquals(1, pager.getCurrentItem());
        View login = page(AUTH, "ورود");
        type(login, AUTH, phone);
        type(login, PASS, password);
        click(login, "ورود");
    }

    /** The pager's page holding the field of that id and a text reading label. */
    private View page(int field, String label) {
        // Every pager child is searched, not only the current item; a missing page throws instead
        // of returning null, so the test fails there.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(field) != null && text(page, label) != null) return page;
        }
        throw new AssertionError("no page with " + label);
    }

    private static void type(View page, int field, String value) {
        ((EditText) page.findViewById(field)).setText(value);
    }

    private static void click(View page, String label) {
        // Throws NullPointerException if no text matches; the idle runs work the click posted,
        // while network replies still need waitFor.
        text(page, label).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and has the standard message view.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(android.R.id.message) == null) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether a dialog with that message is showing. */
    private static boolean showing(String message) {
        // Unlike message(), every dialog shown in the test is checked, since the wanted one need
        // not be the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(((TextView) text).getText().toString())) return true;
        }
        return false;
    }

    private static View text(View view, String label) {
        for (TextView found : all(view, TextView.class))
            if (!(found instanceof EditText) && label.equals(found.getText().toString())) return found;
        return null;
    }
}
