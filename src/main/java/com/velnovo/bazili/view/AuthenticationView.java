/*
 * Builds a six-page authentication screen inside an AppLockPager. Pages 0 and 1 take a phone
 * number (or an address accepted by isValidEmail) and a password, page 2 takes a 4-digit SMS code,
 * and pages 3 to 5 take a number, a 6-digit reset code and a new password. create() builds each
 * page from a logo frame and a column of hints, fields and buttons, and registers those widgets in
 * three maps keyed by page index so that validation, refreshing and page switching can find them
 * later. Each page's main button runs isValid, which checks the fields and copies accepted text
 * into the public string fields, then calls the matching activity method. The secondary buttons
 * and the link only move between pages through setPage. While the pager scrolls the background
 * colour is blended, each logo grows in when its page is selected, and a wait dialog is shown and
 * dismissed on the main thread.
 */
package com.velnovo.bazili.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.AuthenticationActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.button.AppTextButton;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppEditText;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.google.android.material.animation.ArgbEvaluatorCompat;

import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

/**
 * Sizes and flags used throughout (dimen, margin, tiny, small, medium, big, toolbar_size,
 * isMaterial, FRAME) come from BaseView and are used as they stand.
 */
public class AuthenticationView extends BaseView<AuthenticationActivity> {


    /**
     * These values serve as view ids of the edit texts, as keys of the inner textMap maps, and as
     * cases in field, hint, checkRegisterParams and showError, so each one must stay distinct from
     * the others.
     */
    private static final int SMS = 5141513;
    private static final int USER = 5141514;
    private static final int PASS = 5141515;
    private static final int AUTH = 5141517;
    private static final int FORGOTPASS = 51417;
    private static final int RESETCODE = 51418;
    private static final int NEWPASSWORD = 51419;
    /**
     * Horizontal gap between the screen edge and the centred column of width `width`; the button
     * rows use it to line up with the field cards.
     */
    private int differ;
    /**
     * One background colour for each of the first pages; onPageScrolled blends between
     * neighbouring entries and uses the last entry for every later page.
     */
    private final int[] colors;
    private AppLockPager pager;
    /**
     * Maps page index to (field id to edit text); pages 0 and 1 hold two entries, and the other
     * pages hold one.
     */
    private HashMap<Integer, HashMap<Integer, AppEditText>> textMap = new HashMap<>();
    /**
     * Main buttons are stored under keys 0 to 5 and secondary buttons under -1 to -6, so
     * setRefreshing can disable every button by walking the values.
     */
    private HashMap<Integer, Button> buttonMap = new HashMap<>();
    /**
     * Maps page index to that page's logo frame, which animateView scales up.
     */
    private HashMap<Integer, View> itemMap = new HashMap<>();
    /**
     * Field initializers run after BaseView's constructor has returned, so dimen and margin
     * already hold values here; the constructor then caps the result.
     */
    private int width = (int) (dimen[0] - (margin * 2));
    /**
     * These strings are written only by checkRegisterParams, and only after the matching field
     * passes its checks; until then they stay null.
     */
    public String name;
    public String password;
    public String auth;
    public String code;
    public String registeredAuth;
    public String resetCode;
    public String newPassword;
    /**
     * Non-null only while a dialog is showing; it is read and written only inside runnables posted
     * to the main looper.
     */
    private ProgressDialog waitDialog;

    public AuthenticationView(AuthenticationActivity context) {
        super(context);
        // Caps the column on wide screens. For example, if dimen[0] is 1000 and margin is 40,
        // width starts at 920; if toPx(450) returns 900, width becomes 900.
        if (width > toPx(450))
            width = toPx(450);
        // Continuing that example, differ = (1000 - 900) / 2 = 50, which is the empty space on
        // each side of the column.
        differ = (int) (((dimen[0] - width) * 1f) / 2f);
        colors = new int[]{Color.parseColor("#EC1C24"), Color.parseColor("#F0CE43"), Color.parseColor("#92CCEA"), Color.parseColor("#F1F2F2")};
        setBackgroundResource(R.color.colorPrimary);
        // pager() must run before tabs(), because the indicator built there binds to the pager
        // field and its adapter.
        addView(pager());
        addView(tabs());
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A limit of 10 is larger than the six pages, so once a page is created it stays
        // instantiated. The maps therefore keep entries for every page, and animateView,
        // setRefreshing and setPage look them up.
        pager.setOffscreenPageLimit(10);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

            @Override
            public int getCount() {
                return 6;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // create() also fills itemMap, textMap and buttonMap for this position as a side
                // effect.
                View view = create(position);
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only positions 0 to 2 have a next colour. For example, at position 1 with offset
                // 0.5 the background sits halfway between colors[1] and colors[2].
                if (position < pager.getAdapter().getCount() - 1 && position < colors.length - 1)
                    setBackgroundColor(ArgbEvaluatorCompat.getInstance().evaluate(positionOffset, colors[position], colors[position + 1]));
                else {
                    // Position 3 and any later position show the last colour with no blending.
                    setBackgroundColor(colors[colors.length - 1]);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the initial page does not fire this listener, so page 0's logo is
                // animated from frame()'s onAttachedToWindow instead.
                animateView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return pager;
    }

    private void animateView(int position) {
        // frame() scales the logo to 0 under isMaterial, and this call grows it back to 1 with an
        // overshoot over 600 ms. A logo whose tag is set is left untouched.
        View view = itemMap.get(position);
        if (view.getTag() == null && isMaterial)
            view.animate().setDuration(600).setInterpolator(new OvershootInterpolator()).scaleX(1).scaleY(1);
    }

    private View create(int position) {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The logo frame and the column are siblings, and the column's layout rule places it below
        // the frame's id.
        container.addView(frame(position));
        container.addView(container(position));
        return container;
    }

    private View container(int position) {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        switch (position) {
            case 0:
                // Negative top margins pull the column up over the lower part of the logo. Page 0
                // pulls up an extra `big`, while pages 2, 4 and 5 are pushed down by `big`
                // instead.
                linear.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, (-toolbar_size) - big, 0, 0}, new long[]{RelativeLayout.BELOW, FRAME}));
                break;
            case 1:
            case 3:
                linear.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, -toolbar_size, 0, 0}, new long[]{RelativeLayout.BELOW, FRAME}));
                break;
            case 2:
            case 4:
            case 5:
                linear.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, big, 0, 0}, new long[]{RelativeLayout.BELOW, FRAME}));
                break;
        }
        // Pages 0 and 1 get two fields, and pages 3 to 5 get one field each; all of these also get
        // a button row.
        switch (position) {
            case 0:
            case 1:
                linear.addView(hint(AUTH, position));
                linear.addView(field(AUTH, position));
                linear.addView(hint(PASS, position));
                linear.addView(field(PASS, position));
                linear.addView(buttonContainer(position));
                break;
            case 2:
                // Page 2 has no button row, because field() puts its confirm button inside the SMS
                // card.
                linear.addView(hint(SMS, position));
                linear.addView(field(SMS, position));
                break;
            case 3:
                linear.addView(hint(FORGOTPASS, position));
                linear.addView(field(FORGOTPASS, position));
                linear.addView(buttonContainer(position));
                break;
            case 4:
                linear.addView(hint(RESETCODE, position));
                linear.addView(field(RESETCODE, position));
                linear.addView(buttonContainer(position));
                break;
            case 5:
                linear.addView(hint(NEWPASSWORD, position));
                linear.addView(field(NEWPASSWORD, position));
                linear.addView(buttonContainer(position));
                break;
        }
        return linear;
    }

    private View buttonContainer(int position) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        // The column's left margin is differ - margin, and the main button adds its own left
        // margin of `margin`, so the button's edge lands at differ, in line with the field cards'
        // left edge.
        linear.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{differ - margin, 0, 0, 0}, Gravity.LEFT));
        linear.addView(button(position));
        linear.addView(forgetPassword(position));

        container.addView(linear);
        // This view is added after the column, and its right gravity and right margin of differ
        // line it up with the cards' right edge.
        container.addView(function(position));
        return container;
    }

    private View function(int position) {
        AppTextButton button = new AppTextButton(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        button.bold();
        button.setMaxLines(1);
        button.setMinimumWidth(toPx(110));
        button.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(40), new int[]{margin, medium, differ, medium}, Gravity.RIGHT));
        // Pages 0 and 1 offer a switch to each other, and every other page shows a back label.
        switch (position) {
            case 0:
                button.setText("حساب کاربری دارم");
                break;
            case 1:
                button.setText("حساب کاربری ندارم");
                break;
            default:
                button.setText("بازگشت");
                break;
        }

        GradientDrawable shape = new GradientDrawable();
        // Only page 0 draws this button dark with white text; all other pages use a white shape
        // with grey text.
        if (position == 0) {
            button.setTextColor(Color.WHITE);
            shape.setColor(parseColor(R.color.dark));
        } else {
            button.setTextColor(Color.GRAY);
            shape.setColor(parseColor(R.color.white));
        }
        shape.setCornerRadius(medium);
        if (isMaterial) {
            button.setElevation(medium);
            button.setBackground(shape);
        } else button.setBackgroundDrawable(shape);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation runs 0 to 1, 3 to 1, 1 to 0, 4 to 3 and 5 to 4. Page 2 never builds
                // this button, so it has no case here.
                switch (position) {
                    case 0:
                    case 3:
                        setPage(1);
                        break;
                    case 1:
                        setPage(0);
                        break;
                    case 4:
                        setPage(3);
                        break;
                    case 5:
                        setPage(4);
                        break;
                }
            }
        });
        // button() stores under the page key and this one under its negative less one, so both
        // buttons of a page are held and setRefreshing reaches them.
        buttonMap.put(-1 - position, button);
        return button;
    }

    private View forgetPassword(int position) {
        AppText forgetPassword = new AppText(context);
        forgetPassword.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{-2, 2, 0, 0}, Gravity.CENTER));
        forgetPassword.setTextColor(Color.BLACK);
        forgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        forgetPassword.setMaxLines(1);
        forgetPassword.getPaint().setFlags(forgetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgetPassword.setGravity(Gravity.CENTER);
        forgetPassword.setText("کلمه عبور را فراموش کرده‌ام");
        forgetPassword.setVisibility(View.GONE);
        // The link is created on every page that has a button row, but it is shown only on page 1;
        // clicking it opens page 3.
        if (position == 1)
            forgetPassword.setVisibility(View.VISIBLE);
        forgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(3);
            }
        });
        return forgetPassword;
    }

    private View button(int position) {
        AppTextButton button = new AppTextButton(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.bold();
        button.setMaxLines(1);
        if (isMaterial)
            button.setElevation(medium);
        GradientDrawable shape = new GradientDrawable();
        // Case 2 uses FrameParams because this button is placed inside the SMS CardView rather
        // than in a LinearLayout; the other cases use LinearParams.
        switch (position) {
            case 0:
                button.setMinimumWidth(toPx(150));
                button.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(40), new int[]{margin, medium, margin, medium}, Gravity.CENTER_HORIZONTAL));
                shape.setColor(Color.WHITE);
                button.setText("ثبت نام");
                button.setTextColor(parseColor(R.color.colorPrimary));
                break;
            case 1:
                button.setMinimumWidth(toPx(150));
                button.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(40), new int[]{margin, medium, margin, medium}, Gravity.CENTER_HORIZONTAL));
                shape.setColor(parseColor(R.color.colorPrimary));
                button.setText("ورود");
                button.setTextColor(Color.WHITE);
                break;
            case 2:
                button.setMinimumWidth(toPx(110));
                button.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(50), new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
                shape.setColor(parseColor(R.color.colorPrimary));
                button.setText("تایید");
                button.setTextColor(Color.WHITE);
                break;
            case 3:
            case 4:
            case 5:
                button.setMinimumWidth(toPx(150));
                button.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(40), new int[]{margin, medium, margin, medium}, Gravity.CENTER_HORIZONTAL));
                shape.setColor(parseColor(R.color.colorPrimary));
                button.setText("ادامه");
                button.setTextColor(Color.WHITE);
                break;
        }
        shape.setCornerRadius(medium);
        if (isMaterial) {
            button.setBackground(shape);
        } else button.setBackgroundDrawable(shape);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when validation fails. isValid also stores the accepted text in
                // the public fields before the activity method runs.
                if (isValid(position))
                    switch (position) {
                        case 0:
                            context.checkUserExist();
                            break;
                        case 1:
                            context.login();
                            break;
                        case 2:
                            context.verify();
                            break;
                        case 3:
                            context.getResetToken();
                            break;
                        case 4:
                            context.verifyResetToken();
                            break;
                        case 5:
                            context.resetPassword();
                            break;
                    }
            }
        });
        // If a page is ever rebuilt, this put replaces that page's earlier button.
        buttonMap.put(position, button);
        return button;
    }

    private View field(int id, int position) {
        CardView container = new CardView(context);
        container.setCardElevation(tiny);
        container.setCardBackgroundColor(Color.WHITE);
        container.setRadius(medium);
        // Every card is `width` wide and 50dp tall, centred, so all fields share the column whose
        // side gap is differ.
        container.setLayoutParams(LinearParams.get(width, toPx(50), new int[]{medium, small, medium, small}, Gravity.CENTER_HORIZONTAL));

        final AppEditText editText = new AppEditText(context);
        // The id set on the edit text is the same value used as its key in textMap.
        editText.setId(id);
        editText.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setMaxLines(1);
        editText.setBackgroundResource(R.color.transparent);
        editText.setSingleLine();
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The two phone fields accept at most 11 digits, the reset code 6 and the SMS code 4, and
        // the password fields mask their input. The length checks in checkRegisterParams rely on
        // these limits.
        switch (id) {
            case AUTH:
            case FORGOTPASS:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setTypeface(context.getTypeface());
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                editText.setHint("");
                break;
            case PASS:
            case NEWPASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(context.getTypeface());
                editText.setHint(" ");
                break;
            case USER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setTypeface(context.getTypeface());
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                editText.setHint(" ");
                break;
            case RESETCODE:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setGravity(Gravity.CENTER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                editText.setHint(" __  __  __  __  __  __");
                break;
            case SMS:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setGravity(Gravity.CENTER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                editText.setHint(" __  __  __  __");
                break;
        }

        // The watcher restyles the field whenever its content changes between empty and non-empty.
        // This includes programmatic setText calls from setPage, setRefreshing and setSmsCode.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input becomes bold and larger: 17dp and centred for the SMS field,
                // 14dp for the others.
                if (s.length() > 0) {
                    editText.bold();
                    switch (id) {
                        case SMS: {
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            editText.setGravity(Gravity.CENTER);
                        }
                        break;
                        case USER:
                        case FORGOTPASS: {
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            editText.setGravity(Gravity.CENTER_VERTICAL);
                        }
                        break;
                        default: {
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        }
                        break;
                    }
                } else {
                    // Emptying the field restores the regular 12dp style and the same alignment as
                    // its hint state.
                    editText.regular();
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    switch (id) {
                        case SMS:
                        case RESETCODE:
                        case NEWPASSWORD: {
                            editText.setGravity(Gravity.CENTER);
                        }
                        break;
                        default: {
                            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        }
                        break;
                    }
                }
            }
        });
        // On page 2 the confirm button sits inside the card, and the 130dp left padding keeps
        // typed digits out of that area.
        if (position == 2) {
            editText.setPadding(toPx(130), 0, margin, 0);
            container.addView(button(position));
        } else
            editText.setPadding(margin, 0, margin, 0);
        container.addView(editText);
        // The existing inner map is reused, so on pages 0 and 1 the second field is added beside
        // the first instead of replacing it.
        HashMap<Integer, AppEditText> map = textMap.get(position);
        if (map == null)
            map = new HashMap<>();
        map.put(id, editText);
        textMap.put(position, map);
        return container;
    }

    private View hint(int id, int position) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(width, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_HORIZONTAL));
        // Hints are white on pages 0 and 2 and black elsewhere, matching the page background and
        // card placement.
        if (position == 0 || position == 2)
            text.setTextColor(Color.WHITE);
        else text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (position == 2)
            text.setGravity(Gravity.CENTER);
        else text.setGravity(Gravity.RIGHT);
        text.setMaxLines(5);
        switch (id) {
            case AUTH:
            case FORGOTPASS:
                text.setText("شماره تلفن ");
                break;
            case PASS:
                text.setText("کلمه عبور");
                break;
            case USER:
                text.setText("نام کاربری");
                break;
            case RESETCODE:
            case SMS: {
                SpannableString str = new SpannableString("کد فعالسازی به گوشی شما ارسال شد\nکد را در کادر زیر وارد کنید\n");
                // The span runs from index 32, the first line break, to 61, the end of the string,
                // and draws that part at 11dp. The indices are tied to this exact text, so
                // changing the text means recounting them.
                str.setSpan(new AbsoluteSizeSpan(11, true), 32, 61, 0);
                text.setText(str);

            }
            break;
            case NEWPASSWORD:
                text.setText( "کلمه عبور جدید را وارد کنید");
                break;
        }

        return text;
    }

    private View frame(final int position) {
        FrameLayout logo = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // This is the only place page 0's logo gets its grow animation, because
                // onPageSelected is not called for the initial page.
                if (position == 0)
                    animateView(0);
            }
        };
        // RelativeLayout.BELOW in container() refers to this id.
        // Each page is its own RelativeLayout, so reusing the id on every page does not clash.
        logo.setId(FRAME);
        // The logo is two thirds of the screen width, capped at toPx(400), with height 1.3 times
        // the width. For example, a 900-wide screen with a larger cap gives 600 by 780, and a top
        // margin of 780 / 8 = 97 on pages other than 0.
        int width = (int) ((dimen[0] * 2f) / 3f);
        if (width > toPx(400))
            width = toPx(400);
        int height = (int) (width * 1.3f);
        logo.setLayoutParams(RelativeParams.get(width, height, new int[]{0, position == 0 ? 0 : (int) (height * 1.0f / 8f), 0, 0},
                new long[]{RelativeLayout.CENTER_HORIZONTAL}));

        logo.addView(asset(position, width));
        if (isMaterial) {
            // Under isMaterial the logo starts invisible at scale 0 until animateView grows it.
            logo.setScaleY(0);
            logo.setScaleX(0);
        }
        itemMap.put(position, logo);
        return logo;
    }

    private View asset(int position, int width) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        switch (position) {
            case 0:
            case 5:
                imageView.setImageResource(R.mipmap.sign_register);
                break;
            case 1:
            case 3:
                imageView.setImageResource(R.mipmap.sign_login);
                break;
            case 2:
            case 4:
                imageView.setImageResource(R.mipmap.sign_sms);
                break;
        }
        return imageView;
    }

    private View tabs() {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, margin}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        if (context.isMaterial)
            container.setElevation(context.tiny);
        CircleIndicator tab = new CircleIndicator(context);
        tab.configureIndicator(context.small, context.small, context.small, R.animator.scale_with_alpha, 0, R.drawable.white_radius, R.drawable.white_radius);
        tab.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // By this point pager() has already attached the adapter, so the indicator can read the
        // page count when it binds.
        tab.setViewPager(pager);
        container.addView(tab);
        return container;
    }

    /**
     * Validation calls checkRegisterParams first, which stores the field text, so the later length
     * checks read values set during this same call.
     */
    private boolean isValid(int position) {
        HashMap<Integer, AppEditText> map = textMap.get(position);
        switch (position) {
            case 0: {
                if (!checkRegisterParams(map, AUTH))
                    return false;
                if (!checkRegisterParams(map, PASS))
                    return false;
                // At this point password was just filled by the PASS check. For example, "abc12"
                // has length 5, so it fails with the short-password message.
                if (password.length() < 6) {
                    showError(map.get(PASS), PASS, false);
                    return false;
                }
            }
            break;
            // Page 1 checks only that both fields pass their basic rules; it has no minimum
            // password length.
            case 1:
                if (!checkRegisterParams(map, AUTH))
                    return false;
                if (!checkRegisterParams(map, PASS))
                    return false;
                break;
            case 2:
                if (!checkRegisterParams(map, SMS))
                    return false;
                break;
            case 3:
                if (!checkRegisterParams(map, FORGOTPASS))
                    return false;
                break;
            case 4:
                if (!checkRegisterParams(map, RESETCODE))
                    return false;
                break;
            case 5:
                if (!checkRegisterParams(map, NEWPASSWORD))
                    return false;
                if (newPassword.length() < 6) {
                    showError(map.get(NEWPASSWORD), NEWPASSWORD, false);
                    return false;
                }
                break;
        }
        // Any position not listed above passes.
        return true;
    }

    private boolean checkRegisterParams(HashMap<Integer, AppEditText> map, int param) {
        AppEditText view = map.get(param);
        // Empty text reports the "required" message; failures after this point report the
        // "invalid" message instead.
        if (TextUtils.isEmpty(view.getText())) {
            showError(view, param, true);
            return false;
        }
        if (param == USER && view.length() < 6) {
            showError(view, param, false);
            return false;
        }
        if (param == AUTH) {
            // An AUTH value passes if isValidEmail accepts it or it is exactly 11 characters long.
            // For example, a 10-digit number that is not an address fails.
            if (!context.isValidEmail(view.getText().toString()) && view.length() != 11) {
                showError(view, param, false);
                return false;
            }
        } else if (param == SMS) {
            if (view.length() != 4) {
                showError(view, param, false);
                return false;
            }
        } else if (param == FORGOTPASS) {
            if (view.length() != 11) {
                showError(view, param, false);
                return false;
            }
        } else if (param == RESETCODE) {
            if (view.length() != 6) {
                showError(view, param, false);
                return false;
            }
        }
        // The value is stored only after every check above has passed, so a failing field leaves
        // its public string unchanged.
        switch (param) {
            case AUTH: {
                auth = view.getText().toString();
            }
            break;
            case PASS: {
                password = view.getText().toString();
            }
            break;
            case USER: {
                name = view.getText().toString();
            }
            break;
            case SMS: {
                code = view.getText().toString();
            }
            break;
            case FORGOTPASS: {
                registeredAuth = view.getText().toString();
            }
            break;
            case RESETCODE: {
                resetCode = view.getText().toString();
            }
            break;
            case NEWPASSWORD: {
                newPassword = view.getText().toString();
            }
            break;
        }
        // The soft keyboard is closed only when the field is accepted; on failure, showError moves
        // focus to the field instead.
        context.closeSoftKey(new View[]{view});
        return true;
    }

    private void showError(AppEditText view, int param, boolean allRequired) {
        // For most ids, allRequired chooses between the empty-field message and the invalid-value
        // message. SMS and RESETCODE show the same message in both cases.
        switch (param) {
            case AUTH:
                if (allRequired)
                    view.setError("شماره همراه خود را وارد کنید");
                else view.setError("شماره همراه وارد شده معتبر نیست");
                break;
            case PASS:
                if (allRequired)
                    view.setError("رمز عبور را وارد کنید");
                else view.setError("رمز عبور باید حداقل 6 حرفی باشد");
                break;
            case USER:
                if (allRequired)
                    view.setError("نام کاربری را وارد کنید");
                else view.setError("نام کاربری باید حداقل 6 حرفی باشد");
                break;
            case SMS:
                view.setError("کد تایید معتبر نیست");
                break;
            case FORGOTPASS:
                if (allRequired)
                    view.setError("شماره همراه خود را وارد کنید");
                else view.setError("شماره همراه وارد شده معتبر نیست");
                break;
            case RESETCODE:
                view.setError("کد تایید معتبر نیست");
                break;
            case NEWPASSWORD:
                if (allRequired)
                    view.setError("رمز عبور را وارد کنید");
                else view.setError("رمز عبور باید حداقل 6 حرفی باشد");
                break;

        }
        // Moving focus to the field makes its error bubble appear and puts the cursor where the
        // user must correct it.
        view.requestFocus();
    }

    public void setRefreshing(boolean enable) {
        super.setRefreshing(enable);
        // The loop covers both main and secondary buttons, dimming them to half alpha and
        // disabling them while refreshing, then restoring them afterwards.
        for (Button view : buttonMap.values()) {
            if (view != null) {
                view.setAlpha(enable ? 0.5f : 1f);
                view.setEnabled(!enable);
                try {
                    // The page-2 SMS field is cleared on every call, both when refreshing starts
                    // and when it ends.
                    if (textMap.get(2) != null && textMap.get(2).get(SMS) != null)
                        textMap.get(2).get(SMS).setText("");
                } catch (NullPointerException ignored) {
                }
            }
        }
    }

    public void setPage(int page) {
        // setCurrentItem fires onPageSelected, which in turn animates that page's logo.
        pager.setCurrentItem(page);
        // Opening page 2 or page 3 clears every field on pages 2, 3 and 4, so values from an
        // earlier attempt do not carry over.
        if (page == 2 || page == 3) {
            for (Integer integer : textMap.keySet())
                if (integer == 2 || integer == 3 || integer == 4) {
                    HashMap<Integer, AppEditText> map = textMap.get(integer);
                    if (map == null)
                        continue;
                    for (AppEditText view : map.values())
                        if (view != null)
                            view.setText("");
                }
        }
    }

    public boolean onBackPressed() {
        // Back from page 1 goes to page 0. Back from any later page goes to page 0 or page 1
        // depending on context.isRegister. Only on page 0 is the press passed to BaseView.
        if (pager.getCurrentItem() == 1) {
            setPage(0);
            return true;
        } else if (pager.getCurrentItem() > 1) {
            if (context.isRegister)
                setPage(0);
            else setPage(1);
            return true;
        }
        return super.onBackPressed();
    }

    public void setSmsCode(String code) {
        for (Integer p : textMap.keySet()) {
            // The SMS key exists only in page 2's map, so in practice this fills that one field,
            // and the text watcher then restyles it.
            if (p == 2 || p == 3) {
                HashMap<Integer, AppEditText> map = textMap.get(p);
                if (map == null) {
                    continue;
                }
                for (Integer i : map.keySet()) {
                    if (i == SMS)
                        if (map.get(i) != null) {
                            map.get(i).setText(code);
                        }
                }
            }
        }
    }

    public void showWaitDialog() {
        // The work is posted to the main looper, so this method can be called from a background
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check keeps repeated calls from stacking a second dialog on top of the
                // first.
                if (waitDialog == null) {
                    waitDialog = new ProgressDialog(context);
                    waitDialog.setCancelable(false);
                    waitDialog.setMessage("لطفا منتظر بمانید ...");
                    waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    waitDialog.setProgress(0);
                    waitDialog.setMax(100);
                    waitDialog.setIndeterminate(true);
                    waitDialog.show();
                }
            }
        });
    }

    public void dismissWaitDialog() {
        // Posted like showWaitDialog, so a dismiss that follows a show never runs before it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Clearing the reference lets the next showWaitDialog create a fresh dialog, and
                // it makes an extra dismiss do nothing.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }
        });
    }
}
