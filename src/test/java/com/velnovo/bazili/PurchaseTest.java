package com.velnovo.bazili;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.activity.PurchaseActivity;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.model.Plan;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.custom.SubscriptionDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends BackendTestCase {

    private static final String MONTHLY = "bazili-monthly", DAILY = "bazili-daily-Mci";

    @Test
    public void theDialogListsThePlansAndHandsTheChosenOneToThePurchaseScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SubscriptionDialog dialog = new SubscriptionDialog(main);
        main.show(dialog);
        // The card asks for the plans 500 ms after it is attached.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        final View card = dialog.getWindow().getDecorView();
        waitFor(() -> !all(card, AppCompatRadioButton.class).isEmpty());
        List<String> texts = texts(card);
        assertTrue(texts.contains("اشتراک ماهانه 50,000 تومان"));
        assertTrue(texts.contains("اشتراک روزانه همراه اول 500 تومان"));

        // Confirming with no plan chosen only asks for one.
        text(card, "تایید").performClick();
        assertEquals("ابتدا نوع پکیج را مشخص نمایید.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((View) all(card, AppCompatRadioButton.class).get(0).getParent()).performClick();
        text(card, "تایید").performClick();
        assertEquals(MONTHLY, AppInstance.getInstance().getPlan().getCode());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, next).setup().get();
        assertFalse(purchase.isFinishing());
        assertTrue(texts(purchase.purchaseView).contains("بسته انتخابی:\nاشتراک ماهانه 50,000 تومان"));

        // With no plan handed on, the purchase screen closes at once.
        AppInstance.getInstance().setPlan(null);
        assertTrue(Robolectric.buildActivity(PurchaseActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aVoucherLowersThePriceAndAnUnknownOneIsNotValid() throws Exception {
        storeUser("09121120001", "secret1", null);
        final PurchaseActivity activity = open(MONTHLY);
        final EditText code = all(activity.purchaseView, EditText.class).get(0);
        final SwitchCompat voucher = all(activity.purchaseView, SwitchCompat.class).get(0);
        assertTrue(texts(activity.purchaseView).contains("50,000 تومان"));

        // BAZI10 takes 50,000 rials off the plan's 500,000: the server's price, shown in tomans.
        code.setText("BAZI10");
        voucher.performClick();
        waitFor(() -> texts(activity.purchaseView).contains("45,000 تومان"));
        assertTrue(voucher.isChecked());

        // Switching the voucher off restores the price; an unknown code is refused.
        voucher.performClick();
        assertTrue(texts(activity.purchaseView).contains("50,000 تومان"));
        code.setText("NOPE99");
        voucher.performClick();
        waitFor(() -> code.getError() != null);
        assertEquals("کد تخفیف معتبر نیست", code.getError().toString());
        assertFalse(voucher.isChecked());
        assertTrue(texts(activity.purchaseView).contains("50,000 تومان"));
    }

    @Test
    public void payOpensTheOrdersPaymentPageAndTheUserStaysUnsubscribed() throws Exception {
        storeUser("09121120002", "secret2", null);
        final PurchaseActivity activity = open(MONTHLY);

        text(activity.purchaseView, "پرداخت").performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().startsWith(backend.url() + "/pay/O"));

        // The stand-in's payment page takes no payment: nothing subscribes the user.
        assertFalse(activity.isFinishing());
        assertFalse(UserInstance.getUser(app).isSubscribed());
    }

    @Test
    public void theDailyPlanRefusesAnMtnNumberAndFailsWhileTheCarrierHasNoSubscription() throws Exception {
        storeUser("09121120003", "secret3", null);
        final PurchaseActivity activity = open(DAILY);
        EditText input = all(activity.purchaseView, EditText.class).get(0);

        input.setText("09351234567");
        text(activity.purchaseView, "ارسال کد تایید").performClick();
        assertEquals("در حال حاضر اشتراک روزانه فقط برای سیم کارت‌های همراه اول میسر می‌باشد", input.getError().toString());
        assertNull(backend.lastCode("09351234567"));

        confirmDailyPlan(activity, "09121120003", false);
        assertEquals("فرآیند اشتراک موفقیت آمیز نبود.", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInstance.getUser(app).isSubscribed());
    }

    @Test
    public void theDailyPlanStoresASubscribedUserOnceTheCarrierSubscribed() throws Exception {
        storeUser("09121120004", "secret4", null);
        final PurchaseActivity activity = open(DAILY);

        confirmDailyPlan(activity, "09121120004", true);
        User user = UserInstance.getUser(app);
        assertTrue(user.isDailySubscribed());
        assertEquals("09121120004", user.getPhoneNumber());
    }

    /**
     * Sends the number, enters the code the stand-in texted to it and waits for the screen to
     * close; subscribed says whether the carrier subscribes the number meanwhile.
     */
    private static void confirmDailyPlan(final PurchaseActivity activity, String phone, boolean subscribed) throws Exception {
        final EditText input = all(activity.purchaseView, EditText.class).get(0);
        input.setText(phone);
        text(activity.purchaseView, "ارسال کد تایید").performClick();
        waitFor(() -> text(activity.purchaseView, "تایید") != null);
        if (subscribed) backend.setSubscription(phone, DAILY);
        input.setText(backend.lastCode(phone));
        text(activity.purchaseView, "تایید").performClick();
        waitFor(activity::isFinishing);
    }

    private static PurchaseActivity open(String planCode) throws Exception {
        for (Plan plan : new Gson().fromJson(get("api/sale/subscription/subscriptionplans/list"), Plan.class).getResult())
            if (plan.getCode().equals(planCode)) AppInstance.getInstance().setPlan(plan);
        return Robolectric.buildActivity(PurchaseActivity.class).setup().get();
    }

    /** The shown text view whose text, trimmed, is this one. */
    private static TextView text(View view, String text) {
        for (TextView found : all(view, TextView.class))
            if (found.getText().toString().trim().equals(text) && found.getVisibility() == View.VISIBLE) return found;
        return null;
    }
}
