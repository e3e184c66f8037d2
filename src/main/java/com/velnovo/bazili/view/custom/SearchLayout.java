/*
 * A search bar overlay with a header row (close button, loading spinner, text field) and, below
 * it, a swipe-refresh container holding a RecyclerView of results backed by `list` through
 * `SearchAdaptor`. The view starts GONE, and `toggleSearchBar` opens or closes it. On material
 * devices it uses a circular reveal from the header's centre; otherwise it fades. The
 * `searchInProgress` flag blocks re-entry until the delayed task finishes. Each text edit resets
 * `page` and passes the lowercased text to `search`. Scrolling to the end passes `currentInput` to
 * it again. `checkListState` shows or hides the result list from the list size and records this in
 * `showing`, which closing uses to decide whether to fade the results.
 */
package com.velnovo.bazili.view.custom;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.adaptor.SearchAdaptor;
import com.velnovo.bazili.lib.oracle.Rest;
import com.velnovo.bazili.lib.ui.AppSwipeRefresh;
import com.velnovo.bazili.lib.ui.button.AppButton;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppEditText;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SearchLayout extends BaseView<BaseActivity> {

    /**
     * View ids: `HEAD` is set on the header so the result container can be placed BELOW it, and
     * `INPUT` is set on the text field so `closeSoftKey` can target it.
     */
    private static final int HEAD = 88710;
    private static final int INPUT = 587178;
    /**
     * `ANIM` is both the reveal or fade duration and the delay before the closing cleanup runs, so
     * the view is hidden only after the animation ends; `MINI_ANIM` is the shorter fade of the
     * result list on close.
     */
    private static final long ANIM = 400;
    private static final long MINI_ANIM = 250;
    private static final int COUNT = 50;

    private AppEditText editText;
    /**
     * Open state of the bar; `toggleSearchBar` flips it at once, before the animation has
     * finished.
     */
    private boolean searchEnabled;
    /**
     * Set at the start of a toggle and cleared by the delayed task `ANIM` ms later; while set,
     * further toggles are ignored.
     */
    private boolean searchInProgress;
    /**
     * Last text handed to `search`, reused by the scroll listener when the list is scrolled to its
     * end.
     */
    private String currentInput;

    /**
     * Centre of the circular reveal within the header.
     */
    private int cx, cy;

    private SpinKitView kitView;

    /**
     * True while the result list has items and is visible, as last set by `checkListState`.
     */
    private boolean showing;
    private LinearLayout searchLayout;

    private Rest rest;
    private ArrayList list = new ArrayList();
    private SearchAdaptor adaptor;
    private int page = 1;
    private StateCallBack callBack;
    private AppSwipeRefresh refresh;

    /**
     * Adds the header before the list so the list's BELOW rule can find the header id; the whole
     * view stays GONE until the first toggle.
     */
    public SearchLayout(BaseActivity context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        if (isMaterial)
            setElevation(20);

        adaptor = new SearchAdaptor(context, list, SearchAdaptor.Type.SEARCH);
        // The factor 1F/1F is 1, so `cx` is half of `dimen[0]` and `cy` is half of `toolbar_size`;
        // for example, 1080 and 168 give `cx` 540 and `cy` 84.
        cx = (int) ((1F / 1F) * (dimen[0] / 2F));
        cy = (int) ((1F / 2F) * (toolbar_size));

        addView(header());
        addView(list());
        setVisibility(GONE);
    }
    public void setCallBack(StateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Wraps the results in an `AppSwipeRefresh` with its pull gesture disabled. The container
     * fills the space below the header and stays GONE until `checkListState` finds items.
     */
    private View list() {
        refresh = new AppSwipeRefresh(context) ;
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEAD}));
        refresh.setEnabled(false);

        RecyclerView view = new RecyclerView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        view.setBackgroundResource(R.color.fade);
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setHasFixedSize(true);
        view.setAdapter(adaptor);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Skips paging while the refresh container reports it is refreshing.
                if (refresh.isRefreshing())
                    return;
                // reached the bottom of the list: load the next page
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // `canScrollVertically(1)` false means no more content below; waiting for
                    // SCROLL_STATE_IDLE makes this fire once the scroll settles, not on every
                    // scroll frame.
                    search(currentInput);
                }
            }
        });
        // Adds a vertical over-scroll bounce to the list.
        OverScrollDecoratorHelper.setUpOverScroll(view, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        refresh.addView(view);
        refresh.setVisibility(GONE);
        return refresh;
    }

    private View header() {
        searchLayout = new LinearLayout(context);
        // Clickable so taps on empty header space are consumed here rather than reaching views
        // behind the overlay.
        searchLayout.setClickable(true);
        searchLayout.setId(HEAD);
        searchLayout.setBackgroundResource(R.color.white);
        // The header height is `toolbar_size`, the same value `cy` is halved from, so the reveal
        // centre sits mid-height in the header.
        searchLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.addView(searchButton());
        searchLayout.addView(spinKit());
        searchLayout.addView(searchInput());
        if (isMaterial)
            searchLayout.setElevation(10f);
        return searchLayout;
    }

    private View spinKit() {
        kitView = new SpinKitView(context);
        kitView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        kitView.setColor(context.parseColor(R.color.colorPrimary));
        kitView.setIndeterminateDrawable(new ThreeBounce());
        kitView.setScaleX(0.7f);
        kitView.setScaleY(0.7f);
        // INVISIBLE rather than GONE keeps the spinner's space, so the text field does not shift
        // when `setRefreshing` shows it.
        kitView.setVisibility(INVISIBLE);
        return kitView;
    }

    private View searchButton() {
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(toolbar_size, toolbar_size));
        button.setImageResource(R.drawable.ic_close_dark);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only toggles the bar, so from an open bar it runs the closing
                // path.
                toggleSearchBar();
            }
        });
        return button;
    }

    private View searchInput() {
        editText = new AppEditText(context);
        editText.setId(INPUT);
        editText.setLayoutParams(LinearParams.get(MATCH_PARENT, MATCH_PARENT));
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setBackgroundResource(R.color.transparent);
        editText.setHintTextColor(Color.GRAY);
        editText.setHint("جستجوی ...");
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows the hint at 13dip; typed text is drawn at 14dip.
                if (editable.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
                // A new query starts again from the first page, and the text is lowercased before
                // it reaches `search`.
                page = 1;
                search(editable.toString().toLowerCase());
            }
        });
        editText.setPadding(margin, 0, margin, 0);
        return editText;
    }

    /**
     * Opens the bar if it is closed and closes it if it is open. Calls made while a previous
     * toggle is still animating return without effect.
     */
    public void toggleSearchBar() {
        if (searchInProgress)
            return;

        editText.setHint("جستجوی بازی، دسته\u200cبندی و کالکشن ...");
        searchInProgress = true;
        // Made visible in both directions: opening needs it before the reveal starts, and closing
        // keeps it until the delayed task hides it.
        setVisibility(VISIBLE);

        if (isMaterial) {
            // Radius is hypot(2·cx, 2·cy), the diagonal of the reveal area; with `cx` 540 and `cy`
            // 84 it is hypot(1080, 168) ≈ 1092.99, truncated to 1092, which covers every corner
            // from the centre.
            int radius = (int) Math.hypot((cx * 2), (cy * 2));
            Animator animator;
            if (!searchEnabled) {
                animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, 0, radius);
            } else {
                animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, radius, 0);
            }
            animator.setDuration(ANIM);
            animator.start();
        } else {
            if (searchEnabled)
                searchLayout.animate().setDuration(ANIM).alpha(0f);
            else
                searchLayout.animate().setDuration(ANIM).alpha(1f);
        }

        // Still the old state here, so this branch runs when closing: it fades the results if any
        // are shown and hides the keyboard for the input field.
        if (searchEnabled) {
            if (showing)
                refresh.animate().setDuration(MINI_ANIM).alpha(0f);
            context.closeSoftKey(new int[]{INPUT});
        }
        // The state is flipped before the delayed task runs, so that task and the callback both
        // see the new value.
        searchEnabled = !searchEnabled;

        // After the animation, a closed bar restores the result alpha faded during closing, so the
        // next open shows results again, and the view is set GONE; the toggle lock is released
        // either way.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!searchEnabled) {
                    refresh.setAlpha(1f);
                    setVisibility(GONE);
                }
                searchInProgress = false;
            }
        }, ANIM);

        // The listener receives the new state, true for open.
        if (callBack != null)
            callBack.stateChanged(searchEnabled);

    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * Refreshes the adapter and then shows the result container only when `list` has items,
     * keeping `showing` in step with that visibility.
     */
    private void checkListState() {
        adaptor.notifyDataSetChanged();
        if (list.size() == 0) {
            refresh.setVisibility(GONE);
            showing = false;
        } else {
            refresh.setVisibility(VISIBLE);
            showing = true;
        }
    }

    /**
     * Shows the header's spinner for the loading state in place of the swipe-refresh indicator.
     */
    @Override
    public void setRefreshing(boolean mode) {
        kitView.setVisibility(mode ? VISIBLE : INVISIBLE);
    }

    /**
     * Stores the text for later paging and cancels any `rest` call that is not already cancelled.
     * Blank or whitespace-only text empties the result list and hides it through `checkListState`.
     */
    private void search(String text) {
        currentInput = text;
        if (rest != null && !rest.isCanceled())
            rest.cancel();

        if (text.trim().length() == 0) {
            list.clear();
            checkListState();
        }
    }

    public interface StateCallBack {
        void stateChanged(boolean search);
    }
}
