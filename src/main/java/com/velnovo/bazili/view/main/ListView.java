/*
 * Builds a two-page browsing screen: a collapsing white header holding a toolbar, a colored line
 * and a tab strip, above a ViewPager whose pages are swipe-refresh wrapped lists, with a search
 * layout stacked over everything. The pager adapter creates pages on demand and records each
 * page's refresh and recycler views in two maps keyed by page index, which fetch and the two
 * loaders read back. Selecting a page restyles the tabs and calls fetch, which loads the current
 * page only once: page 0 requests categories, page 1 collections (or copies the activity's cached
 * collections), each request issued only after a token callback. A non-null recycler tag marks a
 * page as already loaded.
 */
package com.velnovo.bazili.view.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.adaptor.Adapter;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.AppSwipeRefresh;
import com.velnovo.bazili.lib.ui.bar.AppToolbar;
import com.velnovo.bazili.lib.ui.params.CoordinatorParams;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.view.custom.SearchLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ListView extends MainPage {
    private SearchLayout searchLayout;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Set after the first updateTabs pass so the one-time label styling (color, size, padding,
     * flip) is applied only once.
     */
    private boolean init;
    /**
     * Index of the selected pager page, starting at 0; both tab styling and fetch read it to
     * decide what to highlight and what to load.
     */
    private int currentPage;
    /**
     * Tab row height in pixels, added into the app bar, toolbar and tab strip heights so the tabs
     * fit inside the header.
     */
    private int tabSize = toPx(45);
    /**
     * Keyed by page index (0 categories, 1 collections) and filled by createView when the adapter
     * instantiates a page; the recycler map below follows the same keys.
     */
    private HashMap<Integer, AppSwipeRefresh> refreshMap = new HashMap<>();
    private HashMap<Integer, RecyclerView> recyclerMap = new HashMap<>();

    public ListView(MainActivity activity) {
        super(activity);
        // The container is added first and the search layout second, so the search layout is drawn
        // on top of the list content.
        addView(container());
        addView(searchLayout());
        // Must run after container(), because it wires listeners and the adapter onto the pager
        // and tab strip created there.
        init();
    }

    private void init() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stored before updateTabs and fetch because both read currentPage.
                currentPage = i;
                updateTabs();
                fetch();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Exactly two pages; each page object is its view itself, so isViewFromObject is an
        // identity check.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return o == view;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0)
                    return "دسته‌ها";
                return "مجموعه بازی‌ها";
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = createView(position);
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        // The strip builds one label per page from getPageTitle here, so updateTabs can only style
        // them after this call.
        tabStrip.setViewPager(pager);
        updateTabs();
    }

    private void updateTabs() {
        // Relies on the strip's first child being the LinearLayout with one TextView per tab; each
        // child is cast directly.
        LinearLayout tabsStripLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabsStripLayout.getChildCount(); i++) {
            TextView textView = (TextView) tabsStripLayout.getChildAt(i);
            if (!init) {
                textView.setTextColor(Color.BLACK);
                textView.setMaxLines(1);
                textView.setPadding(0, 0, 0, 0);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                // the strip itself is flipped, so flip the labels back upright
                textView.setScaleY(-1);
            }
            // Unselected tabs use the regular typeface at 60% opacity, the selected tab bold at
            // full opacity; this part runs on every call.
            if (currentPage != i) {
                textView.setTypeface(context.getTypeface());
                textView.setAlpha(0.6f);
            } else {
                textView.setTypeface(context.getTypeface(), Typeface.BOLD);
                textView.setAlpha(1);
            }
        }
        init = true;
    }

    private View container() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        // Height 0 with weight 1 lets the coordinator fill whatever height remains after the
        // optional status-bar spacer.
        coordinatorLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        coordinatorLayout.addView(header());
        coordinatorLayout.addView(list());

        // When isMaterial is set, a spacer as tall as the status bar sits above the content;
        // searchLayout applies the same offset as a top margin.
        if (isMaterial) {
            Space space = new Space(context);
            space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.getStatusBarSize()));
            linearLayout.addView(space);
        }
        linearLayout.addView(coordinatorLayout);
        return linearLayout;
    }

    private View list() {
        pager = new ViewPager(context);
        // With only two pages, a limit of 2 keeps both instantiated, so neither is destroyed and
        // the views stored in the maps stay the ones on screen.
        pager.setOffscreenPageLimit(2);
        // ScrollingViewBehavior places the pager below the AppBarLayout and ties its scrolling to
        // the header's collapse.
        pager.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, new AppBarLayout.ScrollingViewBehavior()));
        return pager;
    }

    private View createView(int position) {
        AppSwipeRefresh swipeRefresh = new AppSwipeRefresh(context);
        swipeRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setHasFixedSize(true);
        // Each page starts with an empty list; the loaders later fill the adapter's own list in
        // place and notify it.
        if (position == 0)
            recyclerView.setAdapter(new Adapter(context, new ArrayList<>(), Adapter.Type.CATEGORY));
        else
            recyclerView.setAdapter(new Adapter(context, new ArrayList<>(), Adapter.Type.COLLECTION_VERTICAL));
        swipeRefresh.addView(recyclerView);

        // put replaces any earlier entry for the same position, so the maps always point at the
        // most recently created page views.
        refreshMap.put(position, swipeRefresh);
        recyclerMap.put(position, recyclerView);

        return swipeRefresh;
    }

    private View header() {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        // Height is toolbar row plus 45dp of tabs plus the small margin, so the tab strip fits
        // within the header.
        appBarLayout.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                toolbar_size + tabSize + small, new AppBarLayout.Behavior()));
        appBarLayout.setBackgroundColor(Color.WHITE);

        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        collapsingToolbarLayout.setContentScrimResource(R.color.white);
        AppBarLayout.LayoutParams collapsingParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // SCROLL with EXIT_UNTIL_COLLAPSED makes the collapsing layout scroll away with the list
        // until it reaches its minimum height.
        collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(collapsingParams);
        collapsingToolbarLayout.addView(toolbar());
        collapsingToolbarLayout.setBackgroundColor(Color.WHITE);

        appBarLayout.addView(collapsingToolbarLayout);
        return appBarLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        // The toolbar is taller than toolbar_size by tabSize so the tab strip, added into its
        // container, sits at its bottom.
        CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toolbar_size + tabSize);
        // Pinned mode keeps the toolbar fixed in place while the surrounding layout collapses.
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        toolbar.setLayoutParams(toolbarParams);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setText("بازی", Gravity.TOP | Gravity.CENTER);

        View line = new View(context);
        // A 200dp wide colored line, centered horizontally, with a top margin of toolbar_size
        // minus medium, placing it just above the tab row.
        line.setLayoutParams(FrameParams.get(context.toPx(200), context.line, new int[]{0, toolbar_size - medium, 0, 0}, Gravity.CENTER_HORIZONTAL));
        line.setBackgroundResource(R.color.colorPrimary);
        toolbar.getContainer().addView(line);

        toolbar.getContainer().addView(tabs());
        return toolbar;
    }

    private View tabs() {
        tabStrip = new PagerSlidingTabStrip(context);
        // The strip is 200dp wide, centered at the bottom of the toolbar container, with medium
        // extra height beyond tabSize.
        tabStrip.setLayoutParams(FrameParams.get(toPx(200), tabSize + medium, Gravity.BOTTOM | Gravity.CENTER));
        // Expanding makes the two tabs share the 200dp width evenly.
        tabStrip.setShouldExpand(true);
        tabStrip.setTabBackground(0);
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorColor(parseColor(R.color.colorPrimary));
        tabStrip.setIndicatorHeight(tiny);
        // flipped vertically so the indicator is drawn above the labels
        tabStrip.setScaleY(-1);

        return tabStrip;
    }

    private View searchLayout() {
        searchLayout = new SearchLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));
        return searchLayout;
    }

    @Override
    public boolean onBackPressed() {
        // An open search bar is closed first and the back event consumed; only otherwise does the
        // base class handle back.
        if (searchLayout.isSearchEnabled()) {
            searchLayout.toggleSearchBar();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Updates the base refresh state and the indicator of page i; page i must already exist, since
     * the map lookup is used directly.
     */
    public void setRefreshing(boolean b, int i) {
        super.setRefreshing(b);
        refreshMap.get(i).setRefreshing(b);
    }

    @Override
    public void fetch() {
        super.fetch();
        // Returns early until the adapter has instantiated pages, so a fetch before the pager
        // populates does nothing.
        if (refreshMap.size() == 0 || recyclerMap.size() == 0)
            return;
        // Tag is set only after a page's list is filled, so each page loads once; later selections
        // of that page skip the request.
        if (recyclerMap.get(currentPage).getTag() != null)
            return;

        if (currentPage == 0)
            getCategories();
        else
            getCollections();
    }

    /**
     * When the activity already holds collections, the list is filled synchronously and marked
     * loaded without a token, request or refresh indicator.
     */
    private void getCollections() {
        final RecyclerView recyclerView = recyclerMap.get(1);
        // The adapter's own list is mutated in place so notifyDataSetChanged shows the new rows.
        final ArrayList list = ((Adapter) recyclerView.getAdapter()).getList();

        if (context.collections != null) {
            list.clear();
            list.addAll(context.collections);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.setTag("View");
            return;
        }

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true, 1);
            }

            @Override
            public void onResult(String result) {
                // Clearing before parsing means a response with no items, or one Gson parses to
                // null, leaves the page empty but still marked loaded.
                list.clear();
                Collection temp = new Gson().fromJson(result, Collection.class);
                if (temp != null && temp.getResult() != null && temp.getResult().getItems() != null) {
                    // Items with null translates are skipped and only non-null getTranslate
                    // results are added; e.g. three items where one has null translates and
                    // another returns a null translate yield one row.
                    for (Collection collection : temp.getResult().getItems()) {
                        if (collection == null || collection.getTranslates() == null)
                            continue;
                        Collection translate = collection.getTranslate();
                        if (translate != null)
                            list.add(translate);
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.setTag("View");
                // The list is already updated; the refresh indicator is hidden one second later.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false, 1);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                setRefreshing(false, 1);
                showErrorSnack(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false, 1);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                // Restarts the whole load, so the cache check runs again before any new request.
                getCollections();
            }
        };

        // The token is obtained first; the collections request is sent only from the token
        // callback, with the same resultInterface receiving its outcome.
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String value) {
                context.oracle().getCollections(resultInterface);
            }
        });
    }

    /**
     * Unlike collections there is no cache check, so every call goes through the token and a
     * network request.
     */
    private void getCategories() {
        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true, 0);
            }

            @Override
            public void onResult(String result) {
                // The recycler and its list are looked up when the result arrives, from the page 0
                // entry current at that moment.
                final RecyclerView recyclerView = recyclerMap.get(0);
                final ArrayList list = ((Adapter) recyclerView.getAdapter()).getList();

                list.clear();
                Category temp = new Gson().fromJson(result, Category.class);
                if (temp != null && temp.getResult() != null && temp.getResult().getItems() != null) {
                    for (Category category : temp.getResult().getItems()) {
                        if (category == null || category.getTranslates() == null)
                            continue;
                        Category translate = category.getTranslate();
                        if (translate != null)
                            list.add(translate);
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.setTag("View");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false, 0);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                setRefreshing(false, 0);
                showErrorSnack(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false, 0);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                getCategories();
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String value) {
                // Categories come from the catalog list request, reported through the same
                // resultInterface.
                context.oracle().getProductCatalogList(resultInterface);
            }
        });
    }
}
