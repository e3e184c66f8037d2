/*
 * Builds the whole game detail screen in code: a collapsing banner header, a scrolling list of
 * screenshots and similar games, and a floating card with the game summary, download control and a
 * paged description. The constructor first adds a hidden full-length description text, then the
 * coordinator layout holding the rest. Once that hidden text is measured, its lines are cut into
 * three-line pages in descriptionData, and init() wires the pager and indicator to them. The list
 * section builds its children only when attached and then asks the activity for similar games,
 * which arrive later through fetchCategory(). Progress is shown through setRefreshing().
 */
package com.velnovo.bazili.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.AuthenticationActivity;
import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.ImageSliderActivity;
import com.velnovo.bazili.adaptor.Adapter;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.AppSlider;
import com.velnovo.bazili.lib.ui.bar.AppToolbar;
import com.velnovo.bazili.lib.ui.params.CoordinatorParams;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.Banner;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.custom.Downloader;
import com.velnovo.bazili.view.custom.SubscriptionDialog;
import com.eftimoff.viewpagertransformers.DepthPageTransformer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.util.ArrayList;
import java.util.Collections;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.relex.circleindicator.CircleIndicator;

/**
 * The screen for one game, built entirely from code around context.game; the pager, indicator,
 * recycler, progress bar and collapsing layout are kept in fields so later callbacks can reach
 * them.
 */
@SuppressLint("ViewConstructor")
public class GameView extends BaseView<GameActivity> {

    /**
     * Three-line chunks of the description, in reading order, filled once by the hidden measuring
     * text and read in reverse by the pager adapter.
     */
    private ArrayList<String> descriptionData = new ArrayList<>();
    /**
     * Number of description pages; stays 0 until the measuring runnable has run, so the pager
     * shows nothing before then.
     */
    private int pageCount;
    private ViewPager pager;
    private CircleIndicator indicator;
    /**
     * Public so the activity can drive the download control; set when card() builds the summary
     * card.
     */
    public Downloader downloader;
    /**
     * Null until the list section is attached, because gameList() only runs from that section's
     * onAttachedToWindow().
     */
    private RecyclerView recyclerView;
    /**
     * Height of the summary row; the icon card in gameImage() uses this size minus margin.
     */
    private int gameSize = toPx(110f);
    private ImageView imageView;
    private CollapsingToolbarLayout collapsing;
    private ProgressBar progressBar;

    /**
     * The order matters: the measuring text must exist before layout so its runnable can later
     * read pager and indicator, which container() creates through card().
     */
    public GameView(@NonNull GameActivity context) {
        super(context);

        addView(description(null));
        addView(container());

    }

    /**
     * Runs only after descriptionData and pageCount are filled, so the adapter never sees an empty
     * or partial list.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pageCount;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Positions are mapped in reverse: with 3 pages, position 0 shows
                // descriptionData[2] and position 2 shows descriptionData[0], so the first chunk
                // sits at the highest position.
                View item = description(descriptionData.get(pageCount - 1 - position));
                // Adding at index 0 keeps each new page under the existing ones, which the depth
                // transformer draws over.
                container.addView(item, 0);
                return item;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the view itself, so identity comparison is enough.
                return object == view;
            }
        });

        // Opens on the highest position, which holds the first chunk; later chunks lie at lower
        // positions.
        pager.setCurrentItem(pageCount - 1);

        indicator.setViewPager(pager);
        // The indicator starts fully transparent and fades in over 250 ms only once the page count
        // is known.
        indicator.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(250).alpha(1f);

    }

    /**
     * Children are added in this order: the app bar with banner and toolbar, the scrolling list
     * below it, and the summary card last so it is drawn on top.
     */
    private View container() {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        if (isMaterial)
            coordinatorLayout.setElevation(tiny);
        coordinatorLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        coordinatorLayout.addView(header());
        coordinatorLayout.addView(list());
        coordinatorLayout.addView(card());

        return coordinatorLayout;
    }

    /**
     * Floating summary block anchored to the bottom edge of the app bar, whose id header() sets to
     * R.id.content_view, so it rides on the banner as the bar collapses.
     */
    private View card() {
        LinearLayout linearLayout = new LinearLayout(context);
        if (isMaterial)
            linearLayout.setElevation(big);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, R.id.content_view, Gravity.BOTTOM));

        CardView cardView = new CardView(context);
        cardView.setRadius(margin);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(small);
        // Fixed card height of four toolbar heights plus medium; the game row, downloader,
        // divider, pager and indicator must fit inside it.
        cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size * 4 + medium, new int[]{margin, medium, margin, margin}));

        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{0, 0, 0, 0}));
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(game());
        content.addView(downloader());
        content.addView(line());
        content.addView(descriptionPager());
        content.addView(spaceV());
        content.addView(indicator());
        content.addView(spaceV());

        Space space = new Space(context);
        // Blank strip one toolbar high above the card, so the card begins that far below the
        // anchor point.
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));

        cardView.addView(content);

        linearLayout.addView(space);
        linearLayout.addView(cardView);

        return linearLayout;
    }

    private View descriptionPager() {
        pager = new ViewPager(context);
        // The pager is big + margin tall, a fixed height that holds one three-line page at 11 dip.
        pager.setLayoutParams(LinearParams.get(MATCH_PARENT, big + margin, new int[]{margin, 0, margin, 0}));
        // Keeps up to ten pages on each side alive, so for most descriptions every page stays
        // built while swiping.
        pager.setOffscreenPageLimit(10);
        pager.setPageTransformer(true, new DepthPageTransformer());

        return pager;
    }

    private View indicator() {
        FrameLayout frameLayout = new FrameLayout(context);
        if (context.isMaterial)
            frameLayout.setElevation(context.tiny);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.BOTTOM));

        indicator = new CircleIndicator(context);
        indicator.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        indicator.configureIndicator(
                context.tiny, context.tiny, context.tiny,
                R.animator.scale_with_alpha, 0,
                R.drawable.shape_circle_primary,
                R.drawable.shape_circle_primary);
        // Hidden until init() fades it in.
        indicator.setAlpha(0);

        frameLayout.addView(indicator);

        return frameLayout;
    }

    private View downloader() {
        FrameLayout downloaderLayout = new FrameLayout(context);
        // The negative top margin pulls the download control up by small, overlapping the game row
        // above it.
        downloaderLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, -small, 0, 0}));

        downloader = new Downloader(context);
        downloader.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));

        downloaderLayout.addView(downloader);

        return downloaderLayout;
    }

    private View list() {
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        // ScrollingViewBehavior places the scroll view under the app bar and lets its scrolling
        // collapse the bar.
        nestedScrollView.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        nestedScrollView.setSmoothScrollingEnabled(true);

        // Children are added only on attachment, so recyclerView and progressBar stay null until
        // then; fetchCategory() and setRefreshing() depend on them.
        LinearLayout linearLayout = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // The large leading space leaves room for the summary card that overlaps the top
                // of the list.
                addView(space(true));
                addView(header(true));
                addView(line());
                addView(slider());
                addView(space(false));
                addView(header(false));
                addView(line());
                addView(gameList());
                addView(space(false));

                // Asks the activity for similar games only once the recycler exists to receive
                // them.
                context.getSimilarGames();
            }
        };
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new NestedScrollView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        nestedScrollView.addView(linearLayout);

        return nestedScrollView;
    }

    /**
     * Large spaces are three toolbar heights tall and used above the first section; small ones are
     * big tall and separate the later sections.
     */
    private View space(boolean large) {
        Space space = new Space(context);
        if (large)
            space.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size * 3));
        else
            space.setLayoutParams(LinearParams.get(MATCH_PARENT, big));

        return space;
    }

    private View slider() {
        ArrayList<String> data = new ArrayList<>();
        // A game without screenshots gives an empty slider.
        if (context.game.getScreenShots() != null)
            Collections.addAll(data, context.game.getScreenShots());

        AppSlider appSlider = new AppSlider(context, AppSlider.Type.CARD);
        appSlider.setLayoutParams(LinearParams.get(MATCH_PARENT, appSlider.getSize(), new int[]{0, 0, 0, 0}));
        appSlider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int position) {
                ArrayList<Banner> banners = new ArrayList<>();
                if (context.game.getScreenShots() != null) {
                    for (String path : context.game.getScreenShots()) {
                        Banner banner = new Banner();
                        banner.setImage(path);
                        banners.add(banner);
                    }
                }

                // The banner list is built from the same screenshot array as the slider data, so
                // position indexes matching entries.
                AppInstance.getInstance().setBanner(banners.get(position));
                AppInstance.getInstance().setBannerList(banners);
                context.redirect(ImageSliderActivity.class);
            }
        });
        appSlider.setData(data);

        return appSlider;
    }

    private View gameList() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}));

        recyclerView = new RecyclerView(context);
        // The third argument reverses the layout, so the first similar game sits at the right end
        // of the horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
        recyclerView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));
        recyclerView.setHasFixedSize(true);
        // Starts with an empty list; fetchCategory() fills it in place.
        recyclerView.setAdapter(new Adapter(context, new ArrayList<>(), Adapter.Type.GAME));

        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        progressBar = new ProgressBar(context);
        // The spinner is centred over the empty recycler with vertical margins so the row has some
        // height while loading.
        progressBar.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, margin, 0, margin}, Gravity.CENTER));

        frameLayout.addView(recyclerView);
        frameLayout.addView(progressBar);

        return frameLayout;
    }

    private View line() {
        View view = new View(context);
        // A 200 dp wide divider one line thick in the primary color, centred, with small space
        // above and medium below.
        view.setLayoutParams(LinearParams.get(toPx(200f), line, new int[]{0, small, 0, medium}, Gravity.CENTER_HORIZONTAL));
        view.setBackgroundResource(R.color.colorPrimary);

        return view;
    }

    /**
     * The true case labels the screenshot section and the false case the similar games section.
     */
    private View header(boolean top) {
        AppText textView = new AppText(context);
        textView.setTextColor(Color.BLACK);
        textView.bold();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        if (top)
            textView.setText("عکس‌های بازی");
        else
            textView.setText("بازی‌های مشابه");

        return textView;
    }

    private View header() {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        // The app bar height is 9/16 of dimen[0]; for a value of 1080 px the cast gives 607 px.
        appBarLayout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, (int) (dimen[0] * 9f / 16f), new AppBarLayout.Behavior()));
        // This id is the anchor the summary card's layout params refer to.
        appBarLayout.setId(R.id.content_view);

        collapsing = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // With both flags the banner scrolls away until only the pinned toolbar height is left.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        collapsing.setLayoutParams(params);
        collapsing.setScrimAnimationDuration(100);
        // The scrim starts in the primary color; a palette color from the banner may replace it
        // later.
        collapsing.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsing.addView(frame());
        collapsing.addView(toolbar());
        appBarLayout.addView(collapsing);

        return appBarLayout;
    }

    /**
     * Parallax frame holding the banner image and a fade overlay; the overlay is shown only once
     * an image has loaded.
     */
    private View frame() {
        FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frameLayout.setLayoutParams(params);

        View view = new View(context);
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        if (isMaterial)
            view.setElevation(line);
        view.setBackgroundResource(R.color.fade);
        view.setVisibility(GONE);

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (context.game.getBanner() != null) {
            // The banner path is appended to a fixed media host; a game without a banner just
            // shows the primary color.
            context.loadImage("http://cdn.media.example/" + context.game.getBanner(), imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The cast to BitmapDrawable can fail if the loaded drawable is of another
                    // type, so the whole block is guarded and errors are only logged.
                    try {
                        view.setVisibility(VISIBLE);

                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        if (bitmap != null) {
                            // The palette is built asynchronously and its vibrant color, or the
                            // primary color when none is found, becomes the collapsed toolbar
                            // color.
                            Palette.from(bitmap)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            int defaultColor = getResources().getColor(R.color.colorPrimary);
                                            int color = palette != null ? palette.getVibrantColor(defaultColor) : defaultColor;
                                            collapsing.setContentScrimColor(color);
                                        }
                                    });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } else
            imageView.setImageResource(R.color.colorPrimary);

        frameLayout.addView(imageView);
        frameLayout.addView(view);

        return frameLayout;
    }

    private View toolbar() {
        AppToolbar appToolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, toolbar_size);
        // When isMaterial holds, the toolbar is pushed down by the status bar height; otherwise it
        // sits at the top edge.
        params.setMargins(0, isMaterial ? context.getStatusBarSize() : 0, 0, 0);
        // Pinned so the toolbar stays visible while the banner collapses behind it.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        appToolbar.setLayoutParams(params);
        appToolbar.setBackgroundColor(Color.TRANSPARENT);
        appToolbar.setBackButton(Gravity.LEFT | Gravity.TOP);

        return appToolbar;
    }

    private View game() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // One row gameSize tall: text column first and icon card second, the two laid out side by
        // side.
        linearLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, gameSize, new int[]{0, medium, 0, 0}));

        linearLayout.addView(gameBox());
        linearLayout.addView(gameImage());

        return linearLayout;
    }

    private View gameBox() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take whatever width the icon card leaves.
        linearLayout.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT));
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.addView(gameTv(R.id.game_name));
        linearLayout1.addView(type());

        linearLayout.addView(gameTv(R.id.name));
        linearLayout.addView(gameCategories());
        linearLayout.addView(linearLayout1);
        linearLayout.addView(rate());

        return linearLayout;
    }

    private View rate() {
        // Height is margin - small, the same size as the platform icon in type().
        int height = margin - small;

        ImageView imageView = new ImageView(context);
        // Width keeps a 714:180 ratio to the height; for a height of 36 px the cast gives 142 px.
        imageView.setLayoutParams(LinearParams.get((int) (height * 714f / 180f), height, Gravity.RIGHT));
        imageView.setImageResource(context.game.getRateResource());

        return imageView;
    }

    private View type() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(margin - small, margin - small, new int[]{small, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.drawable.ic_android);

        // The platform icon is only shown for Android games; GONE also drops its left margin.
        if (!context.game.isAndroid())
            imageView.setVisibility(GONE);

        return imageView;
    }

    private View gameCategories() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT));

        // One outlined chip per genre; a null genre array leaves the row empty.
        if (context.game.getGenres() != null)
            for (int i = 0; i < context.game.getGenres().length; i++) {
                linearLayout.addView(gameCategoryTv(context.game.getGenres()[i]));
            }

        return linearLayout;
    }

    /**
     * Each chip takes its border and text color from the category, drawn as a transparent rounded
     * rectangle with a line-width stroke.
     */
    private View gameCategoryTv(Category category) {
        int color = category.getColor();
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(WRAP_CONTENT, toPx(20f), new int[]{small, small, 0, 0}, Gravity.RIGHT));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.5f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(line, color);
        gradientDrawable.setCornerRadius(margin);
        textView.setBackground(gradientDrawable);
        textView.setTextColor(color);
        // The padding spaces keep the text clear of the rounded border, since the chip is a fixed
        // 20 dp tall.
        textView.setText("  " + category.getName() + "  ");

        return textView;
    }

    /**
     * Called with null it builds the hidden measuring text holding the whole description; called
     * with a chunk it builds one three-line pager page.
     */
    private View description(String description) {
        AppText textView = new AppText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // Only the measuring text splits the description; pager pages return here.
                if (description != null)
                    return;

                // Splits the measured full description into pages of three lines each
                post(new Runnable() {
                    @Override
                    public void run() {
                        // post() defers this until after layout, when getLineCount() and
                        // getLayout() reflect the real wrapped lines.
                        int lineCount = getLineCount();

                        // pageCount is the line count divided by three, rounded up: 7 lines give 7
                        // / 3 + 1 = 3 pages and 6 lines give 2.
                        if (lineCount <= 3)
                            pageCount = 1;
                        else {
                            if (lineCount % 3 == 0)
                                pageCount = lineCount / 3;
                            else
                                pageCount = lineCount / 3 + 1;
                        }

                        if (pageCount > 1) {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < lineCount; i++) {
                                int start = getLayout().getLineStart(i);
                                int end = getLayout().getLineEnd(i);
                                String string = String.valueOf(getText().subSequence(start, end));

                                if ((i + 1) % 3 != 0 && i != lineCount - 1)
                                    builder.append(string);
                                else {
                                    descriptionData.add(builder.toString() + string);
                                    builder = new StringBuilder();
                                }
                            }
                        } else
                            descriptionData.add(getText().toString());

                        // Runs after the chunks are stored, since the adapter reads
                        // descriptionData and pageCount.
                        init();
                    }
                });
            }
        };
        textView.setEllipsize(null);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        if (description == null) {
            // The measuring text uses twice the page margin on each side, which leaves about the
            // width each page's text gets inside the card.
            textView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{margin + margin, 0, margin + margin, 0}));
            // INVISIBLE rather than GONE so it is still laid out and measured while unseen.
            textView.setVisibility(INVISIBLE);
            // A high line cap so the measured layout holds every line of the description.
            textView.setMaxLines(1000);
            textView.setText(context.game.getDescription());
        } else {
            textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}, Gravity.RIGHT));
            // Each page is capped at three lines, matching the chunk size.
            textView.setMaxLines(3);
            textView.setText(description);
        }

        return textView;
    }

    private View gameTv(int id) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.RIGHT);

        // R.id.game_name builds the stats line and R.id.name builds the bold title; any other id
        // gives an empty default text.
        switch (id) {
            case R.id.game_name:
                if (context.game.isAndroid()) {
                    textView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                    textView.setTextColor(parseColor(R.color.secondary_blue));
                    textView.setMaxLines(1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                    // Android games show file size and views; for "25 MB  |  300" plus the views
                    // word, the first space (index 2) up to "|" (index 7) makes " MB  " 10 dip
                    // while "25" stays 13 dip.
                    String string = context.game.getFileSizeName() + "  |  " + context.game.getView() + " بازدید";
                    SpannableString ss = new SpannableString(string);
                    ss.setSpan(new AbsoluteSizeSpan(10, true), string.indexOf(" "), string.indexOf("|"), 0);
                    // The views word through to the end is also shrunk to 10 dip.
                    ss.setSpan(new AbsoluteSizeSpan(10, true), string.indexOf("بازدید"), string.length(), 0);
                    textView.setText(ss);
                } else {
                    textView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                    textView.setTextColor(parseColor(R.color.secondary_blue));
                    textView.setMaxLines(1);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                    // Other games show play count and views; the span from the first space to "|"
                    // shrinks the plays word after the number.
                    String string = context.game.getPlays() + " اجرا  |  " + context.game.getView() + " بازدید";
                    SpannableString ss = new SpannableString(string);
                    ss.setSpan(new AbsoluteSizeSpan(10, true), string.indexOf(" "), string.indexOf("|"), 0);
                    ss.setSpan(new AbsoluteSizeSpan(10, true), string.indexOf("بازدید"), string.length(), 0);
                    textView.setText(ss);
                }

                break;
            case R.id.name:
                textView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, small}, Gravity.RIGHT));
                textView.setTextColor(Color.BLACK);
                textView.setMaxLines(1);
                textView.bold();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setText(context.game.getName());
                break;
        }

        return textView;
    }

    private View gameImage() {
        // The icon card is gameSize minus margin square, so it fits the row with vertical margins.
        int size = gameSize - margin;

        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(small);
        cardView.setRadius(margin);
        cardView.setLayoutParams(LinearParams.get(size, size, new int[]{medium, medium, margin, medium}, Gravity.CENTER_VERTICAL));

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        context.loadImage(context.game.getIcon(), imageView);

        cardView.addView(imageView);

        return cardView;
    }

    /**
     * Replaces the similar games list in place and redraws it; recyclerView must already exist,
     * which needs the list section attached.
     */
    public void fetchCategory(ArrayList<Game> data) {
        Adapter adapter = (Adapter) recyclerView.getAdapter();
        adapter.getList().clear();
        adapter.getList().addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Also toggles the spinner over the similar games row, so progressBar must exist too.
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /**
     * Users with no stored account are sent to authentication; signed-in users get the
     * subscription dialog, and an analytics event is logged.
     */
    public void showPayment() {
        if (UserInstance.isEmpty(context))
            context.redirect(AuthenticationActivity.class);
        else {
            context.show(new SubscriptionDialog(context));
            AdTrace.trackEvent(new AdTraceEvent("2tqvvy"));
        }
    }

}
