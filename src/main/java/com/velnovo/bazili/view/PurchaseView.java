/*
 * Builds, entirely in code, the subscription purchase screen for PurchaseActivity and keeps it in
 * step with the activity. The plan's isOtp() picks one of two layouts at construction: a
 * phone-number and SMS-code form with a countdown before the code can be resent, or a voucher
 * field with an on/off switch, a total-price bar and a pay bar. The builder methods store the
 * views they create in fields, and setState, setVoucherState, checkValue and setRefreshing later
 * read those fields, so each of them works only on the layout that created its views. Clicks call
 * into the activity (initPhoneNumber, verifyPhoneNumber, checkCode, submit), while the public
 * fetchVoucher and setState take results back in.
 */
package com.velnovo.bazili.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.PurchaseActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.bar.AppToolbar;
import com.velnovo.bazili.lib.ui.button.AppTextButton;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppEditText;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.model.Voucher;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

public class PurchaseView extends BaseView<PurchaseActivity>
{
    /**
     * Bound to the looper of the thread that builds the view, so the countdown ticks run there,
     * one per second.
     */
    private Handler handler = new Handler();
    // Counts down until the verification code may be requested again
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Returning without re-posting ends the chain of delayed posts once the activity is
            // closed.
            if (context.isClosed)
            {
                return;
            }

            // The count drops before it is shown, so a start value of 60 first shows 59, and the
            // resend link appears on the 60th tick, about 59 seconds after the first post.
            counter--;

            if (counter <= 0)
            {
                fixText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                fixText.setAlpha(1);
                fixText.setText("ارسال مجدد کد تایید");
                // Once the countdown ends, the label becomes a resend link that asks the activity
                // for a new code.
                fixText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        context.initPhoneNumber();
                    }
                });
            }
            else
            {
                fixText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                fixText.setAlpha(0.5f);
                fixText.setText(counter + " ثانیه تا ارسال مجدد کد تایید");
                // A no-op listener replaces any resend listener, so taps during the countdown do
                // nothing.
                fixText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                // Only the positive branch re-posts; the zero branch does not, which ends the
                // countdown.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Seconds left in the resend countdown; setState(true) sets it to 60.
     */
    private int counter;
    /**
     * Paid amount from the last accepted voucher, in the same unit as the plan amount and divided
     * by 10 for display.
     */
    private int newPrice;
    /**
     * Voucher text captured when the switch is turned on; it becomes voucherCode only when
     * fetchVoucher receives a non-null voucher.
     */
    public String tempVoucher;
    /**
     * Voucher that is currently applied; null when none is.
     */
    public String voucherCode;
    /**
     * Phone number and code accepted by checkValue, stored as typed, without trimming.
     */
    public String phoneNumber;
    public String smsCode;

    /**
     * voucherText, priceText and functionText exist only in the voucher layout, and editButton
     * only in the OTP one; titleText and fixText exist in both, with fixText styled for each
     * layout.
     */
    private AppEditText voucherText;
    private AppText titleText;
    private AppText fixText;
    private AppText priceText;
    private AppText functionText;
    private AppTextButton editButton;

    /**
     * textButton, inputText and imageIcon exist only in the OTP layout; compatVoucher exists only
     * in the voucher layout.
     */
    private AppTextButton textButton;
    private AppEditText inputText;
    private ImageView imageIcon;
    private SwitchCompat compatVoucher;

    /**
     * Stays false until the first setVoucherState call finishes, which keeps the constructor's
     * reset from showing the invalid-voucher error.
     */
    public boolean init;

    /**
     * The status strip, toolbar and content are added in that order because the toolbar and the
     * content are laid out relative to the IDs of the views before them. The final call sets the
     * starting mode: phone entry for OTP plans, voucher off for the others.
     */
    public PurchaseView(PurchaseActivity context)
    {
        super(context);

        if (isMaterial)
            addView(status());

        addView(toolbar());

        addView(container());

        if (context.plan.isOtp())
            setState(false);
        else
            setVoucherState(false);
    }

    /**
     * Stacks the content vertically, with spaceV adding gaps between blocks. Both branches create
     * titleText. The OTP branch adds the code box, the action button and the resend label; the
     * other branch adds the voucher box, the total bar and the pay bar.
     */
    private View container()
    {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Placed below the toolbar
        container.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));

        if (context.plan.isOtp())
        {
            container.addView(spaceV(1));
            container.addView(title(TITLE));
            container.addView(spaceV(1));
            container.addView(title(DESCRIPTION));
            container.addView(spaceV(1));
            // box(2) builds the phone/code input; box(1) further down builds the voucher input.
            container.addView(box(2));
            container.addView(spaceV(1));
            container.addView(button());
            container.addView(title(LABEL));
            container.addView(spaceV(5));
        }
        else
        {
            container.addView(spaceV(1));
            container.addView(title(TITLE));
            container.addView(spaceV(1));
            container.addView(title(DESCRIPTION));
            container.addView(spaceV(1));
            container.addView(box(1));
            container.addView(spaceV(5));
            container.addView(detailBar());
            container.addView(function());
        }

        return container;
    }

    /**
     * Main OTP action button. Its empty click listener does nothing until setState installs the
     * listener for the current step.
     */
    private View button()
    {
        textButton = new AppTextButton(context);
        textButton.setLayoutParams(LinearParams.get(toPx(130), toPx(35), new int[]{context.margin, context.margin, context.margin, context.margin}, Gravity.CENTER_HORIZONTAL));
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textButton.bold();
        textButton.setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.medium);
        drawable.setColor(context.parseColor(R.color.colorPrimary));

        textButton.setBackground(drawable);
        textButton.setTextColor(Color.WHITE);

        textButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        return textButton;
    }

    /**
     * Gray 50dp row in a FrameLayout: a control on the left (the edit button for OTP, the switch
     * otherwise), an icon on the right and the input between them. The input is added last, so it
     * is drawn on top.
     */
    private View box(final int type)
    {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{0, 0, 0, medium}));
        frameLayout.setBackgroundResource(R.color.gray);

        if (context.plan.isOtp())
            frameLayout.addView(boxFunction());
        else
            frameLayout.addView(boxSwitchCompat(type));

        frameLayout.addView(boxIcon(type));
        frameLayout.addView(boxTitle(type));

        return frameLayout;
    }

    /**
     * Small edit button at the left of the phone box, hidden at first; boxTitle shows it after it
     * prefills a stored number.
     */
    private View boxFunction()
    {
        editButton = new AppTextButton(context);
        editButton.setLayoutParams(FrameParams.get(toPx(80), toPx(25), new int[]{context.margin, context.margin, context.margin, context.margin}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        editButton.bold();
        editButton.setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.margin);
        drawable.setColor(context.parseColor(R.color.secondary_yellow));

        editButton.setBackground(drawable);
        editButton.setTextColor(Color.DKGRAY);
        editButton.setText("ویرایش");

        // Clearing the field and hiding the button lets the user type a different number.
        editButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editButton.setVisibility(View.GONE);
                inputText.setText("");
            }
        });
        editButton.setVisibility(View.GONE);
        return editButton;
    }

    private View boxTitle(final int type)
    {
        // The prefill runs on attach rather than at construction, so it comes after the
        // constructor's setState(false) has cleared the field and set the 11-digit limit.
        final AppEditText text = new AppEditText(context)
        {
            @Override
            protected void onAttachedToWindow()
            {
                super.onAttachedToWindow();

                if (type == 2)
                {
                    // Prefill the stored phone number in local format
                    User user = UserInstance.getUser(PurchaseView.this.context);
                    // No prefill happens when there is no stored number or when the stored user is
                    // flagged by isMtn().
                    if (user == null || user.getPhoneNumber() == null || user.getPhoneNumber().length() <= 0 || user.isMtn())
                    {
                        return;
                    }

                    // A leading 98 is replaced by 0: for example, 989121234567 becomes
                    // 09121234567, the 11 digits that checkValue requires.
                    if (user.getPhoneNumber().startsWith("98"))
                        setText("0" + user.getPhoneNumber().substring(2));
                    else
                        setText(user.getPhoneNumber());

                    // Moves the cursor to the end of the prefilled number.
                    setSelection(length());

                    editButton.setVisibility(View.VISIBLE);
                }
            }
        };
        // The left margin leaves room for the switch and the right margin for the icon; case 2
        // replaces these with equal margins on both sides.
        text.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{toolbar_size + medium, 0, big + margin + margin, 0}, Gravity.CENTER_VERTICAL));
        text.setBackgroundResource(R.color.transparent);
        text.setTextColor(Color.DKGRAY);
        text.setHintTextColor(Color.GRAY);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        switch (type)
        {
            case 1:
                text.setMaxLines(1);
                text.setSingleLine();
                text.setHint("کد هدیه خود را وارد کنید");
                voucherText = text;
                break;
            case 2:
                text.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{big + margin + margin, 0, big + margin + margin, 0}, Gravity.CENTER_VERTICAL));
                text.setMaxLines(1);
                text.setSingleLine();
                text.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A blank hint, which setState replaces for each step.
                text.setHint(" ");
                inputText = text;
                break;
        }

        // While the field is empty it uses the hint style (regular, right-aligned, 12dip); once it
        // has text it switches to bold, centred, 15dip. Both types built here are at least 1, so
        // the size and gravity change applies to each of them.
        text.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() > 0)
                {
                    text.bold();
                    if (type >= 1)
                    {
                        text.setGravity(Gravity.CENTER);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    }
                }
                else
                {
                    text.regular();
                    if (type >= 1)
                    {
                        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    }
                }
            }
        });
        // Removes the EditText's default padding, so spacing comes only from the layout margins.
        text.setPadding(0, 0, 0, 0);
        return text;
    }

    /**
     * Icon at the right edge of the box. The gift icon is fixed for vouchers, while the OTP icon
     * is kept in a field so setState can swap it for each step.
     */
    private View boxIcon(int type)
    {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(big - small, big - small, new int[]{0, 0, big, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        switch (type)
        {
            case 1:
                imageView.setImageResource(R.mipmap.ic_gift);
                break;
            case 2:
                imageIcon = imageView;
                break;
        }

        return imageView;
    }

    private View boxSwitchCompat(int type)
    {
        compatVoucher = new SwitchCompat(context);
        compatVoucher.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // The thumb stays white; the track uses the primary color when checked and light gray
        // otherwise.
        compatVoucher.setThumbTintList(ColorStateList.valueOf(parseColor(R.color.white)));
        compatVoucher.setTrackTintList(new ColorStateList(new int[][]
                {
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]
                        {
                                parseColor(R.color.colorPrimary),
                                Color.LTGRAY
                        }
        ));

        // Turning the switch on with text in the field starts a voucher check; turning it on with
        // an empty field, or turning it off, resets to the full price.
        compatVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tempVoucher = voucherText.getText().toString();
                    if (!TextUtils.isEmpty(tempVoucher))
                    {
                        // The basket id is cleared and the keyboard hidden before checkCode runs.
                        context.basket_id = null;
                        context.closeSoftKey(voucherText);
                        context.checkCode();
                    }
                    else
                    {
                        // setVoucherState(false) turns the switch back off, which fires this
                        // listener again with false and runs the reset a second time.
                        setVoucherState(false);
                    }
                }
                else
                    setVoucherState(false);
            }
        });

        return compatVoucher;
    }

    /**
     * Strip as tall as the status bar, so the content starts below it; it is added only in
     * Material mode.
     */
    private View status()
    {
        View view = new View(context);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, context.getStatusBarSize(), new int[]{0, 0, 0, 0}));
        view.setBackgroundResource(R.color.gray);
        view.setId(STATUS);
        return view;
    }

    /**
     * Toolbar with a centred title and a back button on the left; its HEADER id anchors the
     * content container.
     */
    private View toolbar()
    {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setBackgroundResource(R.color.gray);

        if (isMaterial)
            toolbar.setElevation(0);

        toolbar.setId(HEADER);
        toolbar.setText("خرید اشتراک", Gravity.CENTER);

        // Placed below the status bar view when it is shown
        if (isMaterial)
            toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.BELOW, STATUS}));
        else
            toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));

        toolbar.setBackButton(Gravity.LEFT).setImageResource(R.drawable.ic_arrow_back_dark);

        return toolbar;
    }

    /**
     * Total bar, with the label (fixText) on the right and the amount (priceText) on the left.
     */
    private View detailBar()
    {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50)));
        frameLayout.setBackgroundResource(R.color.gray);
        frameLayout.addView(title(LABEL));
        frameLayout.addView(title(STATUS));

        return frameLayout;
    }

    /**
     * Pay bar in the primary color; its text view is the tap target.
     */
    private View function()
    {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(R.color.colorPrimary);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size - small));
        frameLayout.addView(title(FUNCTION));
        return frameLayout;
    }

    /**
     * Creates one text view per role and stores some of them in fields for later updates. The id
     * argument only selects style and content; nothing here sets it as the view's id.
     */
    private View title(int id)
    {
        AppText text = new AppText(context);
        switch (id)
        {
            case DESCRIPTION:
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
                text.bold();
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.DKGRAY);
                text.setMaxLines(2);

                // OTP plans show a fixed daily-plan text; other plans show the plan name and
                // amount, with the amount divided by 10 as everywhere else on this screen.
                if (context.plan.isOtp())
                {
                    text.setText("بسته انتخابی:\nروزانه با تمدید انتخابی");
                }
                else
                {
                    double value = context.plan.getAmount();
                    text.setText("بسته انتخابی:\n" + context.plan.getName() + " " + context.formatPrice(value / 10) + " تومان");
                }
                break;
            case TITLE:
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
                text.bold();
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                text.setMaxLines(5);
                // Left empty for OTP plans, because setState writes the step title.
                if (!context.plan.isOtp())
                    text.setText("لطفا نحوه پرداخت خود را انتخاب کنید");
                titleText = text;
                break;
            case LABEL:
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(1);
                text.bold();
                // For OTP this is the full-width resend row under the button; otherwise it is the
                // right-hand label of the total bar.
                if (context.plan.isOtp())
                {
                    text.setLayoutParams(LinearParams.get(MATCH_PARENT, big, new int[]{0, 0, 0, 0}));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    text.setBackgroundResource(context.selectableBackground());
                    text.setTextColor(Color.GRAY);
                }
                else
                {
                    text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    text.setTextColor(Color.DKGRAY);
                }
                fixText = text;
                break;
            case STATUS:
                text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.DKGRAY);
                text.setMaxLines(1);
                text.bold();
                priceText = text;
                break;
            case FUNCTION:
                text.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{0, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                text.setMaxLines(1);
                text.setBackgroundResource(context.selectableBackground());
                text.bold();
                text.setText("پرداخت");
                functionText = text;
                text.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Disabled (half transparent) while refreshing
                        if (functionText.getAlpha() == 1)
                        {
                            context.submit();
                            // Sends an analytics event through the AdTrace SDK after each pay
                            // request.
                            AdTrace.trackEvent(new AdTraceEvent("ADTRACE_EVENT_TOKEN"));
                        }
                    }
                });
                break;
            // Gray label that is not stored in a field.
            case DETAIL:
                text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.GRAY);
                text.setMaxLines(1);
                text.setText("مبالغ دیگر (تومان)");
                break;
        }
        return text;
    }

    /**
     * Dims the action control while refreshing. Only one of functionText and textButton exists in
     * each layout, so the null check picks the layout. The pay text is only dimmed, and its click
     * listener checks the alpha; the OTP button is also disabled.
     */
    @Override
    public void setRefreshing(boolean refreshing)
    {
        super.setRefreshing(refreshing);
        if (functionText != null)
        {
            functionText.setAlpha(refreshing ? 0.5f : 1);
        }
        else if (textButton != null)
        {
            textButton.setAlpha(refreshing ? 0.5f : 1);
            textButton.setEnabled(!refreshing);
        }
    }

    /**
     * Shows either the discounted price or the full price; it needs the voucher layout's views.
     */
    private void setVoucherState(boolean state)
    {
        // If the switch is on, unchecking it fires the switch listener, which calls back into this
        // method with false.
        compatVoucher.setChecked(state);

        if (state)
        {
            // Dividing by 10D gives double division, so a paid amount of 45000 shows as 4500.
            priceText.setText(context.formatPrice(newPrice / 10D) + " تومان");
            fixText.setText("جمع کل بعد از تخفیف");
            // The field shows the success message and is disabled, so it cannot be edited while
            // the discount applies.
            voucherText.disable();
            voucherText.setText("کد تایید با موفقیت اعمال شد");
        }
        else
        {
            double value = context.plan.getAmount();
            // The plan amount is divided by 10 for display, e.g. 50000 shows as 5000, as is newPrice
            // in the true branch.
            priceText.setText(context.formatPrice(value / 10) + " تومان");
            fixText.setText("جمع کل");
            voucherText.enable();
            voucherText.setText("");

            // Turning off an applied voucher drops it and clears the basket id. When no voucher is
            // applied, every call after the first shows the invalid-voucher error, for example
            // fetchVoucher(null) or turning the switch on with an empty field.
            if (voucherCode != null)
            {
                voucherCode = null;
                context.basket_id = null;
            }
            else if (init)
            {
                voucherText.setError("کد تخفیف معتبر نیست");
            }
        }

        init = true;
    }

    /**
     * Applies a voucher lookup result: a non-null voucher commits the text held in tempVoucher
     * together with its paid amount, and null resets to the full price.
     */
    public void fetchVoucher(Voucher voucher)
    {
        if (voucher != null)
        {
            voucherCode = tempVoucher;
            newPrice = voucher.getPaidAmount();
            setVoucherState(true);
        }
        else
        {
            setVoucherState(false);
        }
    }

    /**
     * Switches the OTP form between phone entry (false) and code entry (true); it needs the OTP
     * layout's views.
     */
    public void setState(final boolean otpHasSent)
    {
        // Any running countdown is cancelled first, so repeated calls never run two tick chains at
        // once.
        handler.removeCallbacks(runnable);

        // The field is cleared before the new length limit is applied.
        inputText.setText("");

        if (otpHasSent)
        {
            imageIcon.setImageResource(R.mipmap.ic_mobile);
            inputText.setHint("کد تایید");
            // The code is limited to 4 characters and checkValue asks for at least 4 after
            // trimming, so only a full 4-character code passes.
            inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            titleText.setText("لطفا کد تایید را وارد کنید");
            textButton.setText("تایید");
            // Each call replaces the button's listener; otpHasSent is captured so checkValue
            // validates the right kind of input.
            textButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (checkValue(otpHasSent))
                    {
                        context.closeSoftKey(inputText);
                        context.verifyPhoneNumber();
                    }
                }
            });

            // post runs the first tick right away, which shows 59.
            counter = 60;
            handler.post(runnable);
        }
        else
        {
            imageIcon.setImageResource(R.drawable.ic_sms);
            inputText.setHint("شماره همراه");
            inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            titleText.setText("لطفا شماره تلفن همراه خود را وارد کنید");
            textButton.setText("ارسال کد تایید");
            textButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (checkValue(otpHasSent))
                    {
                        context.closeSoftKey(inputText);
                        context.initPhoneNumber();
                    }
                }
            });

            // Hides the resend label and gives it a no-op listener, so an earlier resend link
            // stops working.
            fixText.setAlpha(0);
            fixText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }
    }

    /**
     * Validates inputText for the current step and stores the value on success; on failure it sets
     * an error on the field and returns false.
     */
    private boolean checkValue(final boolean otpHasSent)
    {
        String value = inputText.getText().toString();

        if (otpHasSent)
        {
            if (value.trim().length() >= 4)
            {
                smsCode = value;
                return true;
            }
            else
            {
                inputText.setError("کد تایید معتبر نیست");
            }
        }
        else
        {
            if (value.trim().length() == 11)
            {
                // The number is accepted only when User.isMtn returns false for it; otherwise the
                // field shows an operator error.
                if (!User.isMtn(value))
                {
                    phoneNumber = value;
                    return true;
                }
                else
                    inputText.setError("در حال حاضر اشتراک روزانه فقط برای سیم کارت‌های همراه اول میسر می‌باشد");
            }
            else
            {
                inputText.setError("شماره همراه معتبر نیست");
            }
        }

        return false;
    }
}
