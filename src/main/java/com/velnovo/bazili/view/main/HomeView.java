/*
 * Builds and fills a home screen: a fixed header, a swipe-to-refresh scroll area holding a banner
 * slider, a fading detail box with two horizontal lists, and a paged block of game rows, with a
 * search layout stacked on top. Loading is one chain, fetch → getSliders → getCollections →
 * getGames → getGameList. Each stage asks TokenInstance for a token, calls one oracle endpoint,
 * and on success starts the next stage. Each stage marks its view with a tag once loaded, so a
 * later fetch skips finished stages. Collections are shared through context.collections, which
 * decides whether the last two stages run at all.
 */
package com.velnovo.bazili.view.main;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.adaptor.Adapter;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.AppSlider;
import com.velnovo.bazili.lib.ui.AppSwipeRefresh;
import com.velnovo.bazili.lib.ui.bar.AppToolbar;
import com.velnovo.bazili.lib.ui.params.CoordinatorParams;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.Banner;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.custom.SearchLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class HomeView extends MainPage {
    /**
     * Kinds of separator built by line(): a centred primary-coloured bar, a centred gray bar, or a
     * full-width gray rule between game rows.
     */
    private static final int LINE_PRIMARY = 1, LINE_SMALL = 2, LINE_GRAY = 3;
    /**
     * Games shown by the pager, three per page. It is cleared and refilled on a worker thread in
     * getGameList and read by getGame when pages are built.
     */
    private ArrayList<Game> gameList = new ArrayList<>();
    private RecyclerView gameRecycler;
    private AppSlider slider;
    private RecyclerView collectionRecycler;
    private SearchLayout searchLayout;
    private AppSwipeRefresh refresh;
    private LinearLayout detailBox;
    private ViewPager pager;
    private ProgressBar progressBar;
    /**
     * Height of one game row. The image card size and the pager height are both derived from it.
     */
    private int gameSize = toPx(95);

    public HomeView(MainActivity context) {
        super(context);
        // Order matters: the search layout is added second, so it is drawn above the scrolling
        // content it covers.
        addView(container());
        addView(searchLayout());
        // Starts the loading chain at once. The views it touches (slider, recyclers, pager,
        // refresh) were all created by container() just above.
        fetch();
    }

    private View searchLayout() {
        searchLayout = new SearchLayout(context);
        // The top margin equals the status bar height only when isMaterial is set, matching the
        // spacer that container() adds in the same case.
        searchLayout.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));
        return searchLayout;
    }

    private View container() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        // Height 0 with weight 1 lets the coordinator take all height left in the vertical
        // container after the optional status-bar spacer.
        coordinator.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));

        coordinator.addView(header());
        coordinator.addView(list());

        // When isMaterial is set, this spacer pushes the content below the status bar.
        if (isMaterial) {
            Space statusSpace = new Space(context);
            statusSpace.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, context.getStatusBarSize()));
            container.addView(statusSpace);
        }

        container.addView(coordinator);

        return container;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior makes the coordinator lay this view out below the AppBarLayout
        // from header() and link its scrolling to the bar.
        CoordinatorLayout.LayoutParams params = CoordinatorParams.get(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior());
        refresh.setLayoutParams(params);
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setSmoothScrollingEnabled(true);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // The order here is the on-screen order top to bottom: slider, detail box, pager, then
        // trailing empty space.
        container.addView(slider());
        container.addView(detailBox());
        container.addView(pager());
        container.addView(space());

        scrollView.addView(container);
        refresh.addView(scrollView);
        return refresh;
    }

    private View detailBox() {
        detailBox = new LinearLayout(context);
        detailBox.setOrientation(LinearLayout.VERTICAL);
        detailBox.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        detailBox.addView(title());
        detailBox.addView(line(LINE_PRIMARY));

        detailBox.addView(hint(true));
        detailBox.addView(gameList());

        detailBox.addView(line(LINE_GRAY));
        detailBox.addView(collectionList());

        detailBox.addView(line(LINE_GRAY));
        detailBox.addView(hint(false));

        // Starts invisible. getGames fades it in once games arrive, or sets it GONE when none do.
        detailBox.setAlpha(0);
        return detailBox;
    }

    private View pager() {
        FrameLayout layout = new FrameLayout(context);
        // Sized for exactly one page from create(): three rows of gameSize plus the two separators
        // between them, each line pixels tall. With line = 2 and gameSize = 300 px, that is 904
        // px.
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, (gameSize * 3) + (line * 2)));

        pager = new ViewPager(context);
        pager.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setClipToPadding(false);
        // Padding on one side with clipToPadding off lets the neighbouring page show in that
        // padding strip.
        pager.setPadding(margin * 4, 0, 0, 0);
        // Hidden while the progress bar shows. setPagerRefreshing swaps the two.
        pager.setVisibility(GONE);

        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        layout.addView(pager);
        layout.addView(progressBar);
        return layout;
    }

    /**
     * Builds pager page number position from three consecutive gameList entries. Page 2 uses
     * indices 6, 7 and 8. getGame returns null past the end, and game() then makes an empty,
     * invisible row. With 7 games, page 2 shows one game and two blank rows, so every page keeps
     * the same height.
     */
    private View create(int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        int index = position * 3;
        layout.addView(game(getGame(index), 0));
        index++;
        layout.addView(line(LINE_SMALL));
        layout.addView(game(getGame(index), 1));
        index++;
        layout.addView(line(LINE_SMALL));
        layout.addView(game(getGame(index), 2));

        return layout;
    }

    /**
     * index is the row's slot on its page (0 to 2) and only sets the animation delay, not which
     * game is shown.
     */
    private View game(Game game, int index) {
        LinearLayout layout = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (game != null) {
                    // Staggered fade-in each time the row is attached: slots 0, 1 and 2 start
                    // after 200, 400 and 600 ms. Empty rows never animate, so they stay at alpha
                    // 0.
                    animate().setDuration(350).setStartDelay((index + 1) * 200).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1);
                }
            }
        };
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, gameSize));
        layout.setBackgroundResource(selectableBackground());

        if (game != null) {
            layout.addView(gameBox(game));
            layout.addView(gameImage(game));
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GameActivity is expected to read the chosen game from AppInstance, so it
                    // must be stored before the redirect.
                    AppInstance.getInstance().setGame(game);
                    context.redirect(GameActivity.class);
                }
            });
        }
        layout.setAlpha(0);
        return layout;
    }

    private View gameBox(Game game) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the text column take all row width left after the fixed-size
        // image card.
        layout.setLayoutParams(LinearParams.get(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F, new int[]{margin, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        layout.addView(gameTv(game));
        layout.addView(gameCategories(game));
        return layout;
    }

    private View gameCategories(Game game) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        // One outlined label per genre, in array order. An empty genre array leaves this row
        // empty.
        for (int i = 0; i < game.getGenres().length; i++) {
            layout.addView(gameCategoryTv(game.getGenres()[i]));
        }
        return layout;
    }

    private View gameCategoryTv(Category category) {
        int color = category.getColor();
        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, toPx(20), new int[]{small, small, 0, 0}, Gravity.RIGHT));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.5f);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // Outline and text share the category colour, and the fill is transparent, giving an
        // outlined pill. The stroke is line pixels wide, and corners are rounded by margin.
        drawable.setStroke(line, color);
        drawable.setCornerRadius(margin);
        tv.setBackground(drawable);

        tv.setTextColor(color);
        // The two spaces on each side act as horizontal padding inside the pill, since none is set
        // on the view.
        tv.setText("  " + category.getName() + "  ");
        return tv;
    }

    private View gameTv(Game game) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, small}, Gravity.RIGHT));
        tv.setTextColor(Color.BLACK);
        tv.bold();
        // Long names wrap to at most three lines and end in an ellipsis.
        tv.setMaxLines(3);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setText(game.getName());
        return tv;
    }

    private View gameImage(Game game) {
        // The card is margin smaller than the row height so it fits inside the row with its
        // margins.
        int size = gameSize - margin;

        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(small);
        cardView.setRadius(margin);
        cardView.setLayoutParams(LinearParams.get(size, size, new int[]{medium, medium, margin, medium}, Gravity.CENTER_VERTICAL));

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The icon is loaded into the image view through the activity's loadImage helper.
        context.loadImage(game.getIcon(), imageView);

        cardView.addView(imageView);
        return cardView;
    }

    private View space() {
        Space space = new Space(context);
        // Leaves toolbar_size of empty room after the pager at the end of the scroll content.
        space.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toolbar_size));
        return space;
    }

    private View collectionList() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        collectionRecycler = new RecyclerView(context);
        // The third argument reverses the layout, so the first item sits at the end where layout
        // starts, and items run back from there.
        collectionRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        collectionRecycler.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        collectionRecycler.setHasFixedSize(true);
        // Starts with an empty list. getCollections later appends to this same list through
        // getList() and notifies the adapter.
        collectionRecycler.setAdapter(new Adapter(context, new ArrayList<>(), Adapter.Type.COLLECTION));
        OverScrollDecoratorHelper.setUpOverScroll(collectionRecycler, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        layout.addView(collectionRecycler);
        return layout;
    }

    private View gameList() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        gameRecycler = new RecyclerView(context);
        gameRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        gameRecycler.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gameRecycler.setHasFixedSize(true);
        // Same as collectionList, but of GAME type. getGames fills its list in place.
        gameRecycler.setAdapter(new Adapter(context, new ArrayList<>(), Adapter.Type.GAME));
        OverScrollDecoratorHelper.setUpOverScroll(gameRecycler, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        layout.addView(gameRecycler);
        return layout;
    }

    private View hint(boolean game) {
        AppText tv = new AppText(context);
        // Only a bottom margin of medium + small separates the hint from what follows.
        tv.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, medium + small}));
        tv.setMaxLines(1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        // true gives the label placed above the game list, false the label placed after the
        // collection list.
        if (game) {
            tv.setText("بپر توی بازی");
        } else {
            tv.setText("مجموعه بازی‌های جدید");
        }
        return tv;
    }

    private View line(int type) {
        View view = new View(context);
        if (type == LINE_PRIMARY) {
            view.setLayoutParams(LinearParams.get(toPx(200), line, new int[]{0, medium, 0, medium}, Gravity.CENTER_HORIZONTAL));
            view.setBackgroundResource(R.color.colorPrimary);
        } else if (type == LINE_GRAY) {
            view.setLayoutParams(LinearParams.get(toPx(200), line, new int[]{0, medium, 0, medium}, Gravity.CENTER_HORIZONTAL));
            view.setBackgroundColor(Color.GRAY);
        } else {
            view.setBackgroundColor(Color.GRAY);
            view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, line, new int[]{0, 0, gameSize + medium, 0}, Gravity.RIGHT));
        }
        return view;
    }

    private View title() {
        AppText tv = new AppText(context);
        tv.setTextColor(Color.BLACK);
        tv.bold();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setText("بازی‌های رایگان");
        return tv;
    }

    private View slider() {
        slider = new AppSlider(context, AppSlider.Type.FEATURE);
        slider.setLayoutParams(LinearParams.get(FrameLayout.LayoutParams.MATCH_PARENT, slider.getSize(), new int[]{0, 0, 0, 0}));
        return slider;
    }

    private View header() {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        // The bar is small pixels taller than the pinned toolbar inside it.
        appBarLayout.setLayoutParams(CoordinatorParams.get(CoordinatorLayout.LayoutParams.MATCH_PARENT, toolbar_size + small, new AppBarLayout.Behavior()));
        appBarLayout.setBackgroundColor(Color.WHITE);

        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        collapsingToolbarLayout.setContentScrimResource(R.color.white);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // SCROLL lets the collapsing layout move with the content scroll, and EXIT_UNTIL_COLLAPSED
        // stops it at its collapsed height instead of scrolling fully off.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(params);
        collapsingToolbarLayout.addView(toolbar());
        collapsingToolbarLayout.setBackgroundColor(Color.WHITE);
        appBarLayout.addView(collapsingToolbarLayout);

        return appBarLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, toolbar_size);
        // Pinned mode keeps the toolbar in place while the collapsing layout around it scrolls.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        toolbar.setLayoutParams(params);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setText("خانه", Gravity.CENTER);

        View line = new View(context);
        // Top margin toolbar_size - medium places this primary bar near the bottom edge of the
        // toolbar, inside the toolbar's own container.
        line.setLayoutParams(FrameParams.get(context.toPx(200), context.line, new int[]{0, toolbar_size - medium, 0, 0}, Gravity.CENTER_HORIZONTAL));
        line.setBackgroundResource(R.color.colorPrimary);
        toolbar.getContainer().addView(line);
        return toolbar;
    }

    @Override
    public boolean onBackPressed() {
        // An open search bar takes the back press first. It is closed, and true reports the press
        // as handled, so the page's own back handling does not run.
        if (searchLayout.isSearchEnabled()) {
            searchLayout.toggleSearchBar();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void fetch() {
        super.fetch();
        // Restarts the loading chain. Stages whose views already carry a tag are skipped, so only
        // unfinished ones hit the network.
        getSliders();
    }

    @Override
    public void setRefreshing(boolean loading) {
        super.setRefreshing(loading);
        // The swipe-refresh spinner follows the page's loading state, set on through onBefore and
        // off at the end of the chain or on failure.
        refresh.setRefreshing(loading);
    }

    private void getSliders() {
        // A non-null tag means banners were handled on an earlier fetch, so the chain moves
        // straight to collections.
        if (slider.getTag() != null) {
            getCollections();
        } else {
            ResultInterface run = new ResultInterface() {
                @Override
                public void onBefore() {
                    setRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    ArrayList<Banner> list = new ArrayList<>();

                    Banner banner = new Gson().fromJson(response, Banner.class);
                    // Each level of the parsed response is null-checked. A missing result or item
                    // array just leaves the list empty.
                    if (banner != null && banner.getResult() != null && banner.getResult().getItems() != null)
                        for (Banner item : banner.getResult().getItems())
                            if (item != null) {
                                Banner translate = item.getTranslate();
                                // Only translated banners whose target URL contains "product" are
                                // kept. Any other banner is dropped before the slider sees it.
                                if (translate != null && translate.getTargetUrl() != null && translate.getTargetUrl().contains("product")) {
                                    list.add(translate);
                                }
                            }

                    // With no kept banners, the slider keeps whatever it had, but the stage is
                    // still marked done below.
                    if (list.size() > 0) {
                        slider.setData(list);
                    }
                    // The tag is set whether or not any banner was kept, so later fetches never
                    // re-request banners.
                    slider.setTag("View");
                    slider.setListener(new AppSlider.Listener() {
                        @Override
                        public void onClick(int id) {
                            // id is taken as a position in the filtered list built above. getModel
                            // then resolves the banner's id, as a string, to the Game handed to
                            // GameActivity.
                            Banner banner = list.get(id);

                            AppInstance.getInstance().setGame(slider.getModel(String.valueOf(banner.getId())));

                            context.redirect(GameActivity.class);
                        }
                    });
                    // Collections load only after banners succeed. On error or no connection the
                    // chain stops here until onRetry re-enters getSliders.
                    getCollections();
                }

                @Override
                public void onError(String message) {
                    setRefreshing(false);
                    showErrorSnack(this, message);
                }

                @Override
                public void onConnection() {
                    setRefreshing(false);
                    showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    // Retry re-runs this same stage. Its tag is still null, so it requests again.
                    getSliders();
                }
            };

            // The catalog call goes out only after a token is obtained. run is also passed so the
            // token step can report through the same callbacks.
            TokenInstance.getInstance().getToken(context, run, new TokenInstance.CallBack() {
                @Override
                public void onResult(String response) {
                    context.oracle().getProductCatalogBanners(run);
                }
            });
        }
    }

    private void getCollections() {
        if (collectionRecycler.getTag() != null) {
            getGames();
        } else {
            ResultInterface run = new ResultInterface() {
                @Override
                public void onBefore() {
                    setRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    // The adapter's own list is appended to, not replaced. The tag set below stops
                    // a later fetch from appending a second copy.
                    ArrayList list = ((Adapter) collectionRecycler.getAdapter()).getList();
                    Collection collection = new Gson().fromJson(response, Collection.class);

                    if (collection != null && collection.getResult() != null && collection.getResult().getItems() != null)
                        for (Collection item : collection.getResult().getItems()) {
                            if (item != null) {
                                // getTranslates is only null-checked here. The item actually added
                                // comes from getTranslate and is skipped when null.
                                if (item.getTranslates() != null) {
                                    Collection translate = item.getTranslate();
                                    if (translate != null) {
                                        list.add(translate);
                                    }
                                }
                            }
                        }

                    // context.collections gets a separate copy, read by getGames and getGameList
                    // to decide whether they run and which id to request.
                    context.collections = new ArrayList<>(list);
                    collectionRecycler.getAdapter().notifyDataSetChanged();
                    collectionRecycler.setTag("View");
                    // Reached only after a successful parse, keeping the stages strictly in order.
                    getGames();
                }

                @Override
                public void onError(String message) {
                    setRefreshing(false);
                    showErrorSnack(this, message);
                }

                @Override
                public void onConnection() {
                    setRefreshing(false);
                    showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    getCollections();
                }
            };

            TokenInstance.getInstance().getToken(context, run, new TokenInstance.CallBack() {
                @Override
                public void onResult(String response) {
                    // Sent only once a token is available, like every stage of the chain.
                    context.oracle().getCollections(run);
                }
            });
        }
    }

    private void getGames() {
        // Games already loaded: stop the spinner and go on to the pager stage, which itself skips
        // if already filled.
        if (gameRecycler.getTag() != null) {
            setRefreshing(false);
            getGameList();
        } else if (context.collections.size() == 0) {
            setRefreshing(false);
            return;
        } else {
            ResultInterface run = new ResultInterface() {
                @Override
                public void onBefore() {
                    setRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    // Parsing runs on a new thread. Every view change is posted back through
                    // runOnUiThread below.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Translated items are added to the adapter's existing list on the UI
                            // thread, which the list is shown from. A copy goes to
                            // MainActivity.sampleList.
                            ArrayList list = ((Adapter) gameRecycler.getAdapter()).getList();
                            ArrayList<Game> translated = new ArrayList<>();
                            Game game = null;
                            // Malformed JSON leaves game null, so nothing is added, yet the UI
                            // step below still runs and marks the stage done.
                            try {
                                game = new Gson().fromJson(response, Game.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }

                            if (game != null && game.getResult() != null && game.getResult().getItems() != null) {
                                Game[] items = game.getResult().getItems();
                                for (Game item : items) {
                                    Game translate = item.getTranslate();
                                    if (translate != null) {
                                        translated.add(translate);
                                    }
                                }
                            }

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    list.addAll(translated);
                                    context.sampleList = new ArrayList<>(list);
                                    gameRecycler.getAdapter().notifyDataSetChanged();
                                    gameRecycler.setTag("View");

                                    // The detail box fades in over 500 ms when the list has any
                                    // items, otherwise it is removed from layout entirely.
                                    if (list.size() > 0) {
                                        detailBox.animate().setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1);
                                    } else {
                                        detailBox.setVisibility(GONE);
                                    }
                                    // The spinner stops and the pager stage starts one second
                                    // after this update. The pager's own progress bar then covers
                                    // that request.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setRefreshing(false);
                                            getGameList();
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void onError(String message) {
                    setRefreshing(false);
                    showErrorSnack(this, message);
                }

                @Override
                public void onConnection() {
                    setRefreshing(false);
                    showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    getGames();
                }
            };

            TokenInstance.getInstance().getToken(context, run, new TokenInstance.CallBack() {
                @Override
                public void onResult(String response) {
                    // This request always uses the fixed collection id 69, not an id taken from
                    // context.collections.
                    context.oracle().getGamesByCollection(run, String.valueOf(69));
                }
            });
        }
    }

    private void getGameList() {
        // A tagged pager already has pages, so this only makes sure the pager is shown and the
        // progress bar hidden.
        if (pager.getTag() != null) {
            setPagerRefreshing(false);
        } else if (context.collections.size() == 0) {
            return;
        } else {
            // Uses the id of the first collection with a non-null name. If none has a name, -1 is
            // sent as the id.
            int collection_id = -1;
            for (Collection collection : context.collections) {
                if (collection != null && collection.getName() != null) {
                    collection_id = collection.getId();
                    break;
                }
            }

            final int finalId = collection_id;

            ResultInterface run = new ResultInterface() {
                @Override
                public void onBefore() {
                    setPagerRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Clearing here discards games from any earlier response before the
                            // new ones are added, all on the worker thread.
                            gameList.clear();

                            Game game = null;
                            try {
                                game = new Gson().fromJson(response, Game.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            if (game != null && game.getResult() != null && game.getResult().getItems() != null) {
                                Game[] items = game.getResult().getItems();
                                for (Game item : items) {
                                    Game translate = item.getTranslate();
                                    if (translate != null) {
                                        gameList.add(translate);
                                    }
                                }
                            }

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pager.setTag("View");

                                    int pageSize;

                                    // Ceiling division by three: 9 games give 3 pages, 7 games
                                    // give 7 / 3 + 1 = 3 pages, and 0 games give 0 pages.
                                    if (gameList.size() % 3 == 0) {
                                        pageSize = gameList.size() / 3;
                                    } else {
                                        pageSize = (gameList.size() / 3) + 1;
                                    }
                                    int finalPageSize = pageSize;
                                    pager.setAdapter(new PagerAdapter() {
                                        @Override
                                        public int getCount() {
                                            return finalPageSize;
                                        }

                                        @Override
                                        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                                            container.removeView(((View) object));
                                        }

                                        @NonNull
                                        @Override
                                        public Object instantiateItem(@NonNull ViewGroup container, int position) {
                                            // Positions are mirrored: position 0 shows the last
                                            // page and position count - 1 shows page 0. With 3
                                            // pages, position 2 builds create(0) with games 0 to
                                            // 2.
                                            View view = create(finalPageSize - 1 - position);
                                            // Adding at index 0 puts the new page first among the
                                            // container's children. The adapter still matches
                                            // views by identity in isViewFromObject.
                                            container.addView(view, 0);
                                            return view;
                                        }

                                        @Override
                                        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                                            return object == view;
                                        }
                                    });
                                    // pageSize is one past the last position. ViewPager clamps it
                                    // to count - 1, the mirrored page holding the first three
                                    // games. With zero pages there is nothing to show.
                                    pager.setCurrentItem(pageSize);
                                    setPagerRefreshing(false);
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void onError(String message) {
                    setPagerRefreshing(false);
                    showErrorSnack(this, message);
                }

                @Override
                public void onConnection() {
                    setPagerRefreshing(false);
                    showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    // Re-runs this stage. The pager tag is still null after a failure, so the
                    // request is repeated.
                    getGameList();
                }
            };

            TokenInstance.getInstance().getToken(context, run, new TokenInstance.CallBack() {
                @Override
                public void onResult(String response) {
                    // The chosen id goes out as a string once the token is ready.
                    context.oracle().getGamesByCollection(run, String.valueOf(finalId));
                }
            });
        }
    }

    private void setPagerRefreshing(boolean loading) {
        // The progress bar and pager are always in opposite states: one visible, the other GONE.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        pager.setVisibility(loading ? GONE : VISIBLE);
        // The fade-in runs only when games exist, so an empty pager is simply shown without
        // animation.
        if (!loading && gameList.size() > 0)
            YoYo.with(Techniques.FadeIn).duration(500).playOn(pager);
    }

    private Game getGame(int index) {
        // Indices past the end give null rather than throwing, which is how create() pads the last
        // page with blank rows.
        if (gameList.size() > index) {
            return gameList.get(index);
        } else {
            return null;
        }
    }
}
