/*
 * Builds the whole profile page in code: a scrolling column that holds a RelativeLayout with two
 * corner buttons, the avatar, a bio card anchored below the avatar, and a card with subscription
 * and invite-link actions. The constructor creates every view and keeps references to the ones
 * whose content depends on the signed-in user. reCheckUser then fills or hides those views from
 * context.user, showing either the profile details with subscription controls or the sign-in
 * prompt. On material builds a status-bar backdrop appears once the content is scrolled off the
 * top. Cancelling a subscription is sent through context.oracle(), and on success the activity is
 * asked to reload the user.
 */
package com.velnovo.bazili.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.AuthenticationActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.activity.ProfileActivity;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.AppAvatar;
import com.velnovo.bazili.lib.ui.button.AppButton;
import com.velnovo.bazili.lib.ui.button.AppTextButton;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.SubscriptionRequest;
import com.velnovo.bazili.view.custom.SubscriptionDialog;
import com.velnovo.bazili.view.main.MainPage;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

/**
 * Sizes (tiny, small, margin, medium, big, toolbar_size, line, dimen), isMaterial, context, toPx,
 * parseColor and the refresh and error helpers are not declared here, so they are inherited
 * through MainPage; reCheckUser is the override that rebinds the page to the current user.
 */
public class ProfileView extends MainPage {

    // View ids used for relative positioning
    private static final int bioCard = 65402633;
    /**
     * The bio card's BELOW rule looks up this id, so it must stay set on the avatar and must not
     * clash with any other child id inside the same RelativeLayout.
     */
    private static final int avatarId = 65402636;

    // Keys for the text views built by tv()
    private static final int NAME = 96319941;
    private static final int BIO = 99666204;
    private static final int EMAIL = 9777941;
    private static final int PHONE = 9777945;
    private static final int DATE = 6583341;
    private static final int LOGO = 45334353;
    private static final int ENTER = 514514;

    /**
     * SHARE and SUBSCRIBE pick which action function() builds and which branch its click listener
     * runs; like the tv() keys they are only switch labels, never set as view ids, but they must
     * differ because duplicate case labels do not compile.
     */
    private static final int SHARE = 25148183;
    private static final int SUBSCRIBE = 25148184;
    /**
     * Every field below is assigned while the constructor builds the views and is read later by
     * reCheckUser, which is why reCheckUser may only run after container() has returned.
     */
    private AppAvatar appAvatar;
    private AppButton logoutBtn;
    private TextView title;
    private TextView email;
    private TextView date;
    private TextView bio;
    private TextView number;
    private LinearLayout bioContainer;
    private LinearLayout loginContainer;
    /**
     * Stays null unless isMaterial, which is why the scroll listener checks it before use.
     */
    private View statusView;
    private TextView subscribeText;
    private AppTextButton subscribeButton;
    /**
     * Used both to size the AppAvatar and for the bio card's negative offset of half this value,
     * so the overlap follows any change; if toPx(100) yields 300 pixels, the offset becomes -150.
     */
    private int avatarSize = toPx(100);
    /**
     * The subscription and invite card; reCheckUser hides it entirely when nobody is signed in.
     */
    private CardView cardView;

    public ProfileView(MainActivity context) {
        super(context);

        // The backdrop is added before the scroll container, so it sits underneath it in this
        // RelativeLayout.
        if (isMaterial)
            addView(status());

        addView(container());

        // Must come after container(), since reCheckUser reads cardView, loginContainer,
        // bioContainer, appAvatar, logoutBtn, subscribeButton and the text fields that container()
        // creates.
        reCheckUser();
    }

    /**
     * A bar one status bar high, starting INVISIBLE so it keeps its space without drawing; only
     * the scroll listener changes its visibility afterwards.
     */
    private View status() {
        statusView = new View(context);
        statusView.setLayoutParams(RelativeParams.get(MATCH_PARENT, context.getStatusBarSize()));
        statusView.setBackgroundResource(R.color.fade_primary);
        statusView.setVisibility(View.INVISIBLE);

        return statusView;
    }

    /**
     * Builds NestedScrollView, then a vertical LinearLayout, then a top spacer and a
     * RelativeLayout; the children of the RelativeLayout are added in a fixed order, so later ones
     * draw over earlier ones where they overlap.
     */
    private View container() {
        NestedScrollView view = new NestedScrollView(context);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        view.setSmoothScrollingEnabled(true);

        if (isMaterial) {
            view.setElevation(line);
            // Show the status bar background only while the content is scrolled
            view
                    .setOnScrollChangeListener
                            (new NestedScrollView.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    // The tag records whether the status backdrop is shown, so
                                    // visibility changes only when scrollY crosses zero, not on
                                    // every scroll event.
                                    if (statusView != null)
                                        if (scrollY > 0 && statusView.getTag() == null) {
                                            statusView.setVisibility(VISIBLE);
                                            statusView.setTag("View");
                                        } else if (scrollY == 0 && statusView.getTag() != null) {
                                            statusView.setVisibility(View.INVISIBLE);
                                            statusView.setTag(null);
                                        }
                                }
                            });
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // On material builds the spacer pushes the first content below the status bar area, the
        // same height the backdrop covers.
        layout.addView(space());

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        relativeLayout.addView(button(true));
        relativeLayout.addView(button(false));
        // The bio card is added before the avatar it overlaps, so the avatar draws over it; its
        // BELOW rule still resolves because RelativeLayout orders children by their rule
        // dependencies, not by insertion order.
        relativeLayout.addView(bioCard());
        relativeLayout.addView(avatar());
        // Added last so the action card draws over the bio card where they meet.
        relativeLayout.addView(functionCard());
        layout.addView(relativeLayout);

        view.addView(layout);
        return view;
    }


    /**
     * Height is the status bar size when isMaterial and zero otherwise, matching whether status()
     * was added.
     */
    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, isMaterial ? context.getStatusBarSize() : 0));
        return space;
    }

    /**
     * Anchored BELOW the bio card by its id; the second offset is negative, -medium - big, the
     * same way the bio card uses a negative offset against the avatar, and the last entry adds
     * toolbar_size + medium.
     */
    private View functionCard() {
        cardView = new CardView(context);
        cardView.setLayoutParams(RelativeParams.get(
                MATCH_PARENT, WRAP_CONTENT,
                new int[]{
                        big - medium,
                        -medium - big,
                        big - medium,
                        toolbar_size + medium
                },
                new long[]{RelativeLayout.BELOW, bioCard}
        ));
        cardView.setCardBackgroundColor(parseColor(R.color.white));
        cardView.setCardElevation(medium);
        cardView.setRadius(medium);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        // Two sections share one layout: header, divider, hint and action for subscription, then
        // the same sequence for the invite link; hint(true) and function(SUBSCRIBE) store the
        // views that reCheckUser later changes.
        layout.addView(header(true));
        layout.addView(line());
        layout.addView(hint(true));
        layout.addView(function(SUBSCRIBE));
        // Has no children and WRAP_CONTENT height, so it contributes only its margin as spacing
        // between the two sections.
        layout.addView(functionBox());
        layout.addView(header(false));
        layout.addView(line());
        layout.addView(hint(false));
        layout.addView(function(SHARE));
        cardView.addView(layout);

        return cardView;
    }

    /**
     * Wraps one AppTextButton in a full-width frame; id selects both the styling below and the
     * branch the click listener takes, and an id other than SHARE or SUBSCRIBE leaves the button
     * unstyled with a listener that matches no case.
     */
    private View function(int id) {
        FrameLayout layout = new FrameLayout(context);
        AppTextButton button = new AppTextButton(context);
        button.setMaxLines(1);

        switch (id) {
            case SHARE:
                layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
                // Only the share action gets the icon, which sits in the same frame as the centred
                // button.
                layout.addView(shareIcon());
                button.setLayoutParams(FrameParams.get(
                        (int) (dimen[0] - margin * 8), toPx(30),
                        new int[]{margin, margin, margin, margin},
                        Gravity.CENTER_HORIZONTAL
                ));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                button.setTextColor(Color.WHITE);
                button.setText("ایجاد لینک دعوت");
                button.setBackgroundResource(R.drawable.button_blue);
                break;
            case SUBSCRIBE:
                layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
                button.setLayoutParams(FrameParams.get(
                        WRAP_CONTENT, toPx(40),
                        new int[]{margin, margin, margin, medium},
                        Gravity.CENTER_HORIZONTAL
                ));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                button.bold();
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.button_primary);
                button.setText("     خرید اشتراک     ");
                // Kept so reCheckUser can change its label or hide it according to the
                // subscription state.
                subscribeButton = button;
                break;
        }

        // The listener captures id from the parameter, so each button dispatches on the value it
        // was built with.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (id) {
                    case SUBSCRIBE:
                        // Three outcomes: a daily subscription asks for confirmation and then
                        // calls unSubscribe; any other active subscription does nothing here, and
                        // reCheckUser hides the button in that state anyway; no subscription opens
                        // SubscriptionDialog and records an AdTrace event.
                        if (((MainActivity) context).user.isSubscribed()) {
                            if (((MainActivity) context).user.isDailySubscribed())
                                context.showAlertMessage("آیا از لغو اشتراک خود مطمئن هستید؟",
                                        "   بله، لغو میکنم   ",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog is dismissed first, then the cancel
                                                // request is started.
                                                dialog.dismiss();
                                                unSubscribe();
                                            }
                                        });
                        } else {
                            context.show(new SubscriptionDialog(context));
                            AdTrace.trackEvent(new AdTraceEvent("YOUR_EVENT_TOKEN"));
                        }
                        break;
                    case SHARE:
                        // Hands a fixed invitation message to the activity's share helper.
                        context.intentShare("جذاب‌ترین بازی‌های موبایلی در http://games.example/intro");
                        break;
                }
            }
        });
        layout.addView(button);
        return layout;
    }

    /**
     * A margin-sized square icon pinned to the left and centred vertically, offset by big, so it
     * sits beside the horizontally centred share button in the same frame.
     */
    private View shareIcon() {
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.ic_share_blue);
        view.setLayoutParams(FrameParams.get(margin, margin,
                new int[]{big, 0, 0, 0},
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
        return view;
    }

    private View functionBox() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{0, medium, 0, 0}
        ));
        return layout;
    }

    /**
     * this.line is the inherited thickness; the qualifier is needed because the local View named
     * line shadows that field.
     */
    private View line() {
        View line = new View(context);
        line.setLayoutParams(LinearParams.get(toPx(150), this.line, Gravity.CENTER_HORIZONTAL));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    /**
     * For the subscription section the text is left empty and the view stored in subscribeText,
     * because its wording depends on the user and is set by reCheckUser; the invite hint text is
     * fixed.
     */
    private View hint(boolean isSubscription) {
        AppText hint = new AppText(context);
        hint.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT,
                new int[]{
                        margin, small,
                        margin, 0
                }, Gravity.CENTER_HORIZONTAL));
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSubscription ? 12 : 11);
        hint.setMaxLines(2);
        hint.setGravity(Gravity.CENTER);

        if (isSubscription)
            subscribeText = hint;
        else
            hint.setText("با ایجاد لینک دعوت می‌توانید دوستان خود را دعوت و از تخفیف بهره‌مند شوید.");

        return hint;
    }

    /**
     * The same header styling is used for both sections; only the text differs by the flag.
     */
    private View header(boolean subscription) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT,
                new int[]{0, medium, 0, 0}
                , Gravity.CENTER_HORIZONTAL));
        text.setTextColor(parseColor(R.color.colorPrimary));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.bold();
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER);
        text.setText(subscription ? "اشتراک" : "دعوت از دوستان");
        return text;
    }

    /**
     * Anchored BELOW the avatar with a negative offset of half avatarSize, so the card's top sits
     * behind the avatar's lower half; a minimum height of two toolbar sizes keeps it from
     * shrinking to its content.
     */
    private View bioCard() {
        CardView card = new CardView(context);
        card.setId(bioCard);
        card.setLayoutParams(RelativeParams.get(
                MATCH_PARENT,
                WRAP_CONTENT,
                new int[]{
                        big + small,
                        (int) -(avatarSize * 1f / 2),
                        big + small,
                        margin
                },
                new long[]{
                        RelativeLayout.BELOW,
                        avatarId
                }));
        card.setCardBackgroundColor(parseColor(R.color.colorPrimary));
        card.setCardElevation(small);
        card.setMinimumHeight(toolbar_size * 2);
        card.setRadius(medium);

        // The card holds bioContainer, the signed-in layout, and loginContainer, and reCheckUser
        // shows exactly one of the two.
        this.bioContainer = new LinearLayout(context);
        this.bioContainer.setOrientation(LinearLayout.VERTICAL);
        this.bioContainer.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{0, 0, 0, big}));

        this.bioContainer.addView(edit());
        this.bioContainer.addView(tv(NAME));
        this.bioContainer.addView(tv(BIO));
        this.bioContainer.addView(tvForm());
        this.bioContainer.addView(tv(EMAIL));

        loginContainer = new LinearLayout(context);
        loginContainer.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        loginContainer.setOrientation(LinearLayout.VERTICAL);
        loginContainer.addView(tv(LOGO));
        loginContainer.addView(tv(ENTER));
        loginContainer.addView(loginButton());
        // Both containers are stacked in the same frame, so visibility alone decides which one
        // shows; reCheckUser always sets one to VISIBLE and the other to GONE.
        card.addView(this.bioContainer);
        card.addView(loginContainer);
        return card;
    }

    /**
     * The sign-in button uses a white rounded shape drawn in code, and its text uses the primary
     * colour of the card behind it.
     */
    private View loginButton() {
        AppTextButton button = new AppTextButton(context);
        button.setLayoutParams(LinearParams.get(WRAP_CONTENT, toPx(35),
                new int[]{margin, margin, margin, big},
                Gravity.CENTER_HORIZONTAL));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setMaxLines(1);
        button.bold();
        button.setTextColor(context.parseColor(R.color.colorPrimary));
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(margin);
        // setBackground is used when isMaterial and the older setBackgroundDrawable otherwise,
        // since View.setBackground does not exist on the oldest API levels.
        if (isMaterial)
            button.setBackground(gd);
        else
            button.setBackgroundDrawable(gd);
        button.setText("     ورود  /  ایجاد حساب کاربری     ");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this page for AuthenticationActivity; the page reflects the new user only
                // when reCheckUser runs again.
                context.redirect(AuthenticationActivity.class);
            }
        });
        return button;
    }

    /**
     * Two passes over id: the first picks layout params to match the parent each view joins, with
     * FrameParams for PHONE and DATE, which share tvForm's FrameLayout, and LinearParams
     * otherwise; the second sets the text style and stores references. NAME and BIO both take the
     * default layout branch, which gives only NAME a bottom spacing of small.
     */
    private View tv(int id) {
        AppText text = new AppText(context);
        switch (id) {
            case LOGO:
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                        new int[]{margin, toolbar_size + margin, margin, 0},
                        Gravity.CENTER_HORIZONTAL));
                break;
            case ENTER:
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                        new int[]{margin, 0, margin, 0},
                        Gravity.CENTER_HORIZONTAL));
                break;
            case EMAIL:
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                        new int[]{medium, 0, medium, 0}
                ));
                break;
            case PHONE:
            case DATE:
                text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT,
                        new int[]{medium, 0, medium, 0},
                        id == PHONE ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                break;
            default:
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                        new int[]{
                                medium,
                                0,
                                medium,
                                id == NAME ? small : 0
                        }));
                break;
        }

        // Five lines and white text are the defaults for every key; LOGO and ENTER then override
        // the line count.
        text.setMaxLines(5);
        text.setTextColor(Color.WHITE);
        switch (id) {
            // LOGO and ENTER carry fixed text and no field keeps them, since reCheckUser never
            // changes them.
            case LOGO:
                text.setMaxLines(1);
                text.bold();
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                text.setGravity(Gravity.CENTER);
                text.setText("گیملند");
                break;
            case ENTER:
                text.setMaxLines(100);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setGravity(Gravity.CENTER);
                text.setText("جهت استفاده کامل از امکانات گیملند، لطفا وارد حساب کاربری خود شوید.");
                break;
            case NAME:
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.bold();
                text.setGravity(Gravity.CENTER);
                title = text;
                break;
            case PHONE:
                text.bold();
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setGravity(Gravity.CENTER);
                number = text;
                break;
            case DATE:
                text.bold();
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setGravity(Gravity.CENTER);
                date = text;
                break;
            case EMAIL:
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setGravity(Gravity.LEFT);
                email = text;
                break;
            case BIO:
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setGravity(Gravity.RIGHT);
                bio = text;
                break;
        }
        return text;
    }

    /**
     * Holds the phone and date views in one FrameLayout so that their opposite gravities place
     * them on the same row.
     */
    private View tvForm() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{0, medium, 0, medium}));
        layout.addView(tv(PHONE));
        layout.addView(tv(DATE));
        return layout;
    }

    /**
     * A round white button aligned left that opens ProfileActivity; it lives in bioContainer, so
     * it is hidden with that container when nobody is signed in.
     */
    private View edit() {
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(big, big,
                new int[]{medium, medium, medium, margin},
                Gravity.LEFT));
        if (isMaterial)
            button.setElevation(tiny);
        button.setBackgroundResource(R.drawable.shape_circle_white);
        button.setImageResource(R.drawable.ic_edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.redirect(ProfileActivity.class);
            }
        });
        return button;
    }

    /**
     * The avatar keeps avatarId so the bio card can anchor below it, and on material builds its
     * elevation of margin lifts it over the card it overlaps.
     */
    private View avatar() {
        appAvatar = new AppAvatar(context, avatarSize);
        if (isMaterial)
            appAvatar.setElevation(margin);
        appAvatar.setId(avatarId);
        appAvatar.setLayoutParams(
                RelativeParams.get(MATCH_PARENT, WRAP_CONTENT,
                        new int[]{0, margin, 0, 0})
        );
        return appAvatar;
    }

    /**
     * Creates one of two toolbar-sized corner buttons, both rotated 180 degrees: logout at the top
     * left, stored in logoutBtn for reCheckUser, and an info button at the top right that starts
     * GONE.
     */
    private View button(boolean logout) {
        AppButton button = new AppButton(context);

        if (logout) {
            button.setLayoutParams(RelativeParams.get(
                    toolbar_size, toolbar_size,
                    new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
            button.setImageResource(R.mipmap.ic_exit);
            logoutBtn = button;
        } else {
            button.setLayoutParams(RelativeParams.get(
                    toolbar_size, toolbar_size,
                    new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
            button.setImageResource(R.drawable.ic_info);
            button.setVisibility(View.GONE);
        }

        button.setRotation(180);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logout button reacts, and only through a confirmation dialog;
                // context.logout() runs after the dialog is dismissed.
                if (logout)
                    context.showAlertMessage("آیا مایل به خروج از حساب کاربری خود هستید؟",
                            "  بله، خارج می‌شوم  ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    context.logout();
                                }
                            }
                    );
            }
        });
        return button;
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();

        if (context.user != null) {
            cardView.setVisibility(VISIBLE);
            loginContainer.setVisibility(View.GONE);
            bioContainer.setVisibility(VISIBLE);
            // Editing the avatar is switched on only for a signed-in user and switched off again
            // in the else branch.
            appAvatar.setEdit(true);
            logoutBtn.setVisibility(VISIBLE);

            appAvatar
                    .setListener(new AppAvatar.Listener() {
                        @Override
                        public void onImagePicked(String path) {

                        }
                    });

            // formatDate returns an empty string for a missing or malformed birth date, so the
            // length check below hides the view in that case.
            date.setText(formatDate(context.user.getBirthDate()));
            if (date.length() == 0)
                date.setVisibility(View.GONE);
            else
                date.setVisibility(VISIBLE);

            title.setText(context.user.getName());
            if (title.length() == 0)
                title.setVisibility(View.GONE);
            else
                title.setVisibility(VISIBLE);

            if (title.length() == 0)
                title.setVisibility(View.GONE);
            else
                title.setVisibility(VISIBLE);

            email.setText(context.user.getEmail());
            if (email.length() == 0)
                email.setVisibility(View.GONE);
            else
                email.setVisibility(VISIBLE);

            // A number starting with 98 is rewritten with a leading 0, so "98123" becomes "0123";
            // any other value is shown as given, and a null number leaves the TextView empty and
            // therefore hidden.
            if (context.user.getPhoneNumber() != null && context.user.getPhoneNumber().startsWith("98"))
                number.setText("0" + context.user.getPhoneNumber().substring(2));
            else
                number.setText(context.user.getPhoneNumber());
            if (number.length() == 0)
                number.setVisibility(View.GONE);
            else
                number.setVisibility(VISIBLE);

            bio.setText(context.user.getBio());
            if (bio.length() == 0)
                bio.setVisibility(View.GONE);
            else
                bio.setVisibility(VISIBLE);

            // Not subscribed: a placeholder hint and the purchase label. Daily subscription: the
            // plan text and the cancel label, matching the cancel branch of the click handler. Any
            // other subscription: the plan text and no button at all.
            subscribeButton.setVisibility(VISIBLE);
            if (!((MainActivity)context).user.isSubscribed()) {
                subscribeText.setText("شما بسته فعالی ندارید");
                subscribeButton.setText("     خرید اشتراک     ");
            } else {
                subscribeText.setText(((MainActivity)context).user.getSubscriptionText());
                if (((MainActivity)context).user.isDailySubscribed())
                    subscribeButton.setText("     لغو اشتراک     ");
                else
                    subscribeButton.setVisibility(GONE);
            }
        } else {
            // The signed-out state hides the logout button, the action card and the details, and
            // shows loginContainer instead.
            logoutBtn.setVisibility(GONE);
            cardView.setVisibility(GONE);
            bioContainer.setVisibility(GONE);
            loginContainer.setVisibility(VISIBLE);
            appAvatar.setEdit(false);
        }
    }

    /**
     * Keeps the text before the first 'T' and replaces hyphens with slashes, so
     * "YYYY-MM-DDThh:mm:ss" becomes "YYYY/MM/DD"; a null input, or one without 'T' where indexOf
     * gives -1 and substring throws, ends in the catch and returns an empty string.
     */
    private String formatDate(String s) {
        try {
            return s.substring(0, s.indexOf("T")).replaceAll("-", "/");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the cancel request with the user's phone number in both the identifier and user-name
     * fields, reading context.user at call time.
     */
    private void unSubscribe() {
        SubscriptionRequest body = new SubscriptionRequest();
        body.setUserUniqueIdentifier(((MainActivity) context).user.getPhoneNumber());
        body.setUserName(((MainActivity) context).user.getPhoneNumber());

        context.oracle().unSubscribeMCI(new ResultInterface() {
            @Override
            public void onBefore() {
                // Turns on the refresh indicator before the request is sent.
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // On success the activity is asked to reload the user through getUser_2.
                context.getUser_2();
            }

            @Override
            public void onError(String error) {
                showError(this, error);
                // The indicator is turned off only after showError has been given the callback and
                // message.
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // A retry rebuilds the body from the current user and sends the whole request
                // again.
                unSubscribe();
            }
        }, body);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }
}
