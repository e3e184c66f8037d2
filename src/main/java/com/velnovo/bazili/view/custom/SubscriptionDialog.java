/*
 * A dialog that loads subscription plans from the server after its card is attached to the window.
 * It lists each plan as a row with a radio button and then adds cancel and confirm buttons. The
 * response JSON is parsed with Gson into a `Plan` whose `getResult()` holds the plans, and each
 * plan is both rendered and kept in `plans`. The radio listeners share `boxList` and
 * `currentSubscription` so at most one plan is selected. Confirm stores that plan in
 * `AppInstance`, opens `PurchaseActivity` and tracks an analytics event chosen by the plan's
 * position; cancel dismisses.
 */
package com.velnovo.bazili.view.custom;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.PurchaseActivity;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.button.AppTextButton;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.Plan;
import com.google.gson.Gson;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.util.ArrayList;

public class SubscriptionDialog extends Dialog {

    /**
     * Host activity that supplies dimensions, colours, the network client, toasts and navigation.
     */
    private BaseActivity context;

    private LinearLayout layout;
    private ProgressBar progress;

    /**
     * Plans in response order; their indexes select the analytics event on confirm.
     */
    private ArrayList<Plan> plans = new ArrayList<>();
    /**
     * Every plan's radio button, walked to uncheck the others when one is chosen.
     */
    private ArrayList<AppCompatRadioButton> boxList = new ArrayList<>();
    /**
     * The selected plan, or null until the user picks one; it is only ever set to a plan that is
     * also in `plans`.
     */
    private Plan currentSubscription;

    public SubscriptionDialog(BaseActivity context) {
        super(context);
        this.context = context;
        // The transparent window background lets the card's rounded corners show; back press and
        // outside taps both cancel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(createContentView());
    }

    private View createContentView() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The plan request starts 500 ms after the card is attached, not in the constructor, so
        // the progress bar is already on screen when `onBefore` runs.
        CardView view = new CardView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest();
                    }
                }, 500);
            }
        };
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.margin, 0, context.margin, 0}));
        // Corner radius is `margin + small`, and the card keeps `margin` on both sides.
        view.setRadius(context.margin + context.small);
        view.setCardBackgroundColor(Color.WHITE);
        view.setCardElevation(0);
        this.layout = new LinearLayout(context);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        // A minimum height of 300dp gives the empty card room for the centred spinner before any
        // plans are added.
        this.layout.setMinimumHeight(context.toPx(300f));
        this.layout.addView(hint());
        progress = new ProgressBar(context);
        // The progress bar is the card's second child, drawn centred over the content layout; it
        // starts visible and `setRefreshing(false)` hides it as GONE.
        progress.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        view.addView(this.layout);
        view.addView(progress);
        layout.addView(view);
        return layout;
    }

    private View hint() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.margin, context.margin, context.margin, context.medium}));
        text.setMaxLines(5);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text.setText("می\u200cتوانید از بین لیست زیر پکیج مورد\u200cنظر خود را انتخاب نمایید.");
        return text;
    }

    private void setRefreshing(boolean mode) {
        progress.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    /**
     * One row per plan, with the title taking the free width and the radio button after it.
     */
    private View plan(Plan subscription) {
        AppCompatRadioButton compatCheckBox = checkBox(subscription);
        AppText text = title(subscription);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.setBackgroundResource(context.selectableBackground());
        layout.addView(text);
        layout.addView(compatCheckBox);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the radio, and its checked-change listener
                // then keeps the single-selection rule.
                compatCheckBox.setChecked(!compatCheckBox.isChecked());
            }
        });
        return layout;
    }

    private AppText title(Plan subscription) {
        AppText text = new AppText(context);
        // Zero width with weight 1 makes the title take all space not used by the radio button.
        text.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.bold();
        text.setMaxLines(2);
        text.setGravity(Gravity.RIGHT);
        // The amount is divided by 10 before formatting, so an amount of 500000 is shown as the
        // formatted value of 50000.0 followed by the currency word.
        text.setText(subscription.getName() + " " + context.formatPrice(subscription.getAmount() / 10D) + " تومان");
        return text;
    }

    private AppCompatRadioButton checkBox(Plan subscription) {
        AppCompatRadioButton compatCheckBox = new AppCompatRadioButton(context);
        compatCheckBox.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, context.medium, context.margin, context.medium}, Gravity.CENTER_VERTICAL));
        if (context.isMaterial)
            compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(context.parseColor(R.color.colorPrimary)));
        compatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // keeps exactly one plan selected at a time
        compatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a new plan sets it as current before unchecking the others, so their
                // listeners see a different current plan and leave themselves unchecked. For
                // example, with A selected, checking B makes B current and unchecks A, and A's
                // listener does nothing. Rechecking the current plan returns at once.
                if (isChecked) {
                    if (currentSubscription == subscription)
                        return;
                    currentSubscription = subscription;
                    for (AppCompatRadioButton box : boxList)
                        if (box != compatCheckBox)
                            box.setChecked(false);
                } else {
                    // Unchecking the current plan, for instance by tapping its row again, checks
                    // it back on, so a selection cannot be cleared.
                    if (currentSubscription == subscription)
                        compatCheckBox.setChecked(true);
                }
            }
        });
        // Registered here so later selections can uncheck this button.
        boxList.add(compatCheckBox);
        return compatCheckBox;
    }

    private View buttons() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        // Cancel is added first and confirm second; both share the row equally through weight 1.
        layout.addView(button(false));
        layout.addView(button(true));
        return layout;
    }

    private View button(final boolean flag) {
        AppTextButton button = new AppTextButton(context);
        // The margins mirror each other, so each button has `medium` on the edge facing the other
        // and `margin` on its outer edges.
        if (flag)
            button.setLayoutParams(LinearParams.get(0, context.toPx(35f), 1f, new int[]{context.medium, context.margin, context.margin, context.margin}));
        else
            button.setLayoutParams(LinearParams.get(0, context.toPx(35f), 1f, new int[]{context.margin, context.margin, context.medium, context.margin}));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.bold();
        button.setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.medium);
        if (flag)
            drawable.setColor(context.parseColor(R.color.colorPrimary));
        else
            drawable.setColor(context.parseColor(R.color.secondary_yellow));
        button.setBackground(drawable);
        if (flag) {
            button.setTextColor(Color.WHITE);
            button.setText("تایید");
        } else {
            button.setTextColor(Color.DKGRAY);
            button.setText("انصراف");
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm needs a selected plan; without one it only shows a toast and the dialog
                // stays open.
                if (flag) {
                    if (currentSubscription != null) {
                        AppInstance.getInstance().setPlan(currentSubscription);

                        context.redirect(PurchaseActivity.class);

                        // Finds the selected plan's position by identity in `plans`; it is always
                        // there because every row's plan is added to `plans` in `fetchItems`.
                        int index = 0;
                        for (int i = 0; i < plans.size(); i++) {
                            if (plans.get(i) == currentSubscription) {
                                index = i;
                            }
                        }
                        // Positions 0, 1 and 2 each send their own event, and every later position
                        // shares the default event.
                        switch (index) {
                            case 0:
                                AdTrace.trackEvent(new AdTraceEvent("b1qv2p"));
                                break;
                            case 1:
                                AdTrace.trackEvent(new AdTraceEvent("ccwao4"));
                                break;
                            case 2:
                                AdTrace.trackEvent(new AdTraceEvent("dzsnp4"));
                                break;
                            default:
                                AdTrace.trackEvent(new AdTraceEvent("75wsw1"));
                                break;
                        }
                    } else {
                        context.toast("ابتدا نوع پکیج را مشخص نمایید.");
                    }
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    /**
     * Shows the spinner before the call and hides it on result, error or connection failure. A
     * retry calls this method again, so the whole cycle repeats.
     */
    private void sendRequest() {
        context.oracle().getSubscriptionPlans(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                setRefreshing(false);
                fetchItems(response);
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                context.showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        });
    }

    /**
     * Appends one row per plan in response order and records each plan. If the parsed response or
     * its result list is null, no rows are added.
     */
    private void fetchItems(String string) {
        Plan response = new Gson().fromJson(string, Plan.class);
        if (response != null && response.getResult() != null) {
            for (Plan objects : response.getResult()) {
                layout.addView(plan(objects));
                plans.add(objects);
            }
        }
        // The buttons are appended after the plans, even when the response has none, so the dialog
        // can still be cancelled.
        layout.addView(buttons());
    }

}
