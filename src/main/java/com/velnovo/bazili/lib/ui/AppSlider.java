/*
 * Builds a horizontally paging carousel of banner, card or feature pages from a list of models.
 * While attached to a window, it advances one page every PAGE_RATE milliseconds, and as the user
 * swipes it scales each page according to how close it is to the center. The constructor fixes the
 * page size by Type, and setData builds the page list, repeated MULTIPLIER times when expendable.
 * It also installs an adapter that builds pages on demand and records them in containerMap, then
 * starts the auto-advance loop in run. Each FEATURE page has a game row, which checkModel fills
 * either from the Banner's own game or by fetching it through getGame, and the result is kept in
 * gameMap for getModel.
 */
package com.velnovo.bazili.lib.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.ViewInterface;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.Banner;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Game;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class AppSlider extends FrameLayout implements Runnable, ViewInterface {

    private ViewPager pager;
    private CircleIndicator indicator;

    /**
     * The list passed to setData; positions reported to the Listener index into this list.
     */
    private ArrayList objects;
    /**
     * The pages the adapter shows: the same list as objects, or, when expendable, that list
     * repeated MULTIPLIER times with the same element references, so a Banner updated through one
     * copy is seen by every copy.
     */
    private ArrayList data;

    private Listener listener;

    /**
     * Game row of each built FEATURE page by adapter position, filled by game and cleared in
     * destroyItem, so checkModel only touches pages that still exist.
     */
    private HashMap<Integer, LinearLayout> layoutMap = new HashMap<>();
    /**
     * Built page views by adapter position; find reads it while scrolling and gets null for pages
     * the pager has already destroyed.
     */
    private HashMap<Integer, View> containerMap = new HashMap<>();
    /**
     * Games shown so far, keyed by the banner id as a string; getModel reads it.
     */
    private HashMap<String, Game> gameMap = new HashMap<>();

    private Handler handler = new Handler();

    /**
     * Set on each page selection and cleared 4000 ms later; while it is true, run keeps
     * rescheduling itself but does not move the pager.
     */
    private boolean autoStops;
    /**
     * When true, setData repeats the list so the user can swipe a long way in both directions from
     * the middle start page.
     */
    private boolean expendable;
    private boolean auto;

    private BaseActivity context;
    private Type type;

    /**
     * Size of data, so it counts the repeats when expendable; run wraps back to page 0 after page
     * length - 1.
     */
    private int length;
    /**
     * Scale of pages away from the center; animate grows a page from this value toward 1 as it
     * nears the center.
     */
    private float limitScale;

    private int width;
    /**
     * Height in pixels of the FEATURE game row, which is also added to the FEATURE page height.
     */
    private int gameSize;
    private int height;

    private static final long PAGE_RATE = 5000;
    private static final int MULTIPLIER = 100;

    public float[] dimen;
    public int medium;
    public int small;
    public int line;
    public int toolbar_size;
    public int margin;
    public int tiny;
    public int big;
    public boolean isMaterial;

    public AppSlider(BaseActivity context, Type type) {
        super(context);

        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
        this.gameSize = context.toPx(75);

        this.context = context;
        this.type = type;

        // Auto-advance is on for every type, while expendable starts off and only FEATURE turns it
        // on below, so CARD and BANNER show their list once.
        setAuto(true);
        setExpendable(false);

        // Page sizes derive from dimen[0]: with dimen[0] at 800, CARD is 650 wide and 365 high
        // (365.6 truncated), FEATURE is 550 wide and 309 plus gameSize high, and BANNER fills the
        // width at a fixed height.
        if (type == Type.BANNER) {
            limitScale = .85f;
            width = MATCH_PARENT;
            height = (context.toPx(130));
        } else if (type == Type.CARD) {
            limitScale = .92f;
            width = (int) (6.5f * context.dimen[0] / 8);
            height = (int) (width * 9 / 16f);
        } else {
            limitScale = .85f;
            width = (int) (5.5f * context.dimen[0] / 8);
            height = (int) (width * 9 / 16f) + gameSize;

            setExpendable(true);
        }

        // The indicator is added after the pager so it draws over the pager's bottom edge, and
        // only banners get one; for other types indicator stays null and setData skips it.
        addView(pager());
        if (type == Type.BANNER) addView(indicator());
    }

    private View indicator() {
        FrameLayout fLayout = new FrameLayout(context);
        // This method only runs for BANNER, so the bottom margin always comes out as
        // context.medium.
        fLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[] {0, 0, 0, context.medium - (type != Type.BANNER ? context.tiny : 0)}, Gravity.BOTTOM));
        if (context.isMaterial) fLayout.setElevation(context.tiny);

        indicator = new CircleIndicator(context);
        indicator.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        if (type == Type.BANNER)
            indicator.configureIndicator(context.small, context.small, context.small, R.animator.scale_with_alpha, 0, R.drawable.white_radius, R.drawable.white_radius);
        else
            indicator.configureIndicator(context.small, context.small, context.small, R.animator.scale_with_alpha, 0, R.drawable.shape_circle_primary, R.drawable.shape_circle_primary);

        fLayout.addView(indicator);

        return fLayout;
    }

    private View pager() {
        pager = new ViewPager(context);
        pager.setId(LAYOUT);

        boolean isBanner = type == Type.BANNER;
        if (isBanner) {
            pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, height));
        } else {
            pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, height));

            // The side padding is half the width a page leaves unused: CARD pages take 6.5/8 of
            // dimen[0] and FEATURE pages 5.5/8, leaving 1.5/8 and 2.5/8. With dimen[0] at 800 that
            // is 75 and 125 pixels per side, so a page plus its two paddings fills the width.
            float space = type == Type.CARD ? (1.5f) : (2.5f);
            int spaceSize = (int) (context.dimen[0] * space / 8) / 2;

            // With clipping to padding off, the neighboring pages show inside the padding on each
            // side of the centered one.
            pager.setClipToPadding(false);
            pager.setPadding(spaceSize, 0, spaceSize, 0);
            pager.setPageMargin(0);
        }

        return pager;
    }

    public void setData(ArrayList objects) {
        this.objects = objects;

        // Example: 3 objects give 300 pages, and the start page 150 shows objects[0] because size
        // / 2 is always 50 times the list size.
        if (expendable) {
            data = new ArrayList();
            for (int i = 0; i < MULTIPLIER; i++)
                data.addAll(objects);
        } else {
            data = objects;
        }

        length = data.size();
        // Small fixed lists keep every page alive, so containerMap and the scaling cover all of
        // them and no page is rebuilt while swiping.
        if (!expendable && length <= 10) pager.setOffscreenPageLimit(10);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                // Dropping the map entries keeps find and checkModel away from views the pager has
                // discarded.
                containerMap.remove(position);
                layoutMap.remove(position);
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View view = create(position);

                // New pages start at the reduced scale; onPageScrolled enlarges whichever page
                // moves toward the center.
                view.setScaleX(limitScale);
                view.setScaleY(limitScale);
                container.addView(view, 0);

                containerMap.put(position, view);
                // The page selected by setData is selected before it is built, so it loads its
                // game here.
                if (type == Type.FEATURE && position == pager.getCurrentItem()) checkModel(position);

                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float currentPercent, int i1) {
                // position is the page on the left of the current scroll, and currentPercent is
                // how far the next page has moved in. The left page shrinks as the right one
                // grows, and the page beyond them is set back to limitScale.
                if (type != Type.BANNER) {
                    // The last page has no right neighbor, so only its own scale is updated.
                    if (position != data.size() - 1) {
                        animate(find(position), 1 - currentPercent);
                        animate(find(position + 1), currentPercent);

                        if (position == 0)
                            animate(find(position + 2), currentPercent, true);
                        else
                            animate(find(position - 1), currentPercent, false);
                    } else {
                        animate(find(position), 1 - currentPercent);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Any page change, by touch or by run, pauses auto-advance for 4000 ms, and each
                // selection posts its own reset.
                autoStops = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoStops = false;
                    }
                }, 4000);

                if (type == Type.FEATURE) {
                    checkModel(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (indicator != null) indicator.setViewPager(pager);

        // With one page nothing moves; a fixed list of two or more opens on its second page, and a
        // repeated list opens in its middle.
        if (length > 1) {
            if (expendable) {
                pager.setCurrentItem(data.size() / 2);
            } else {
                pager.setCurrentItem(1);
            }
        }

        // Starts the auto-advance loop, whose first move comes PAGE_RATE ms after setData.
        handler.postDelayed(AppSlider.this, PAGE_RATE);
    }

    private void animate(View view, boolean show) {
        animate(view, -1, show);
    }

    private void animate(View view, float percent) {
        animate(view, percent, null);
    }

    /**
     * With show null, size is limitScale + percent / 10 clamped to [limitScale, 1], so .92 and .5
     * give .97, while .85 tops out at .95. With show set and percent -1, the page goes fully to 1
     * or to limitScale; with show set and any other percent, it is set back to limitScale.
     */
    private void animate(View view, float percent, @Nullable Boolean show) {
        if (view == null) return;

        float size;

        if (show != null) {
            if (percent == -1) {
                size = show ? 1f : limitScale;
            } else {
                size = limitScale;
            }
        } else {
            size = limitScale + percent / 10;
            if (size < limitScale) size = limitScale;
            if (size > 1) size = 1;
        }

        // A zero-duration animation applies the scale at once, and the chosen size is kept as the
        // view's tag.
        view.animate().setDuration(0).scaleY(size);
        view.animate().setDuration(0).scaleX(size);

        view.setTag(size);
    }

    private View find(int position) {
        return containerMap.get(position);
    }

    /**
     * FEATURE pages stack the card over the game row and the whole page is clickable. BANNER pages
     * fill the page with the image under a click overlay, and CARD pages put that same pair inside
     * an elevated card with square corners.
     */
    private View create(final int position) {
        if (type == Type.FEATURE) {
            LinearLayout first = new LinearLayout(context);
            first.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            first.setOrientation(LinearLayout.VERTICAL);

            first.addView(card(position));
            first.addView(game(position));

            first.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick(position);
                }
            });

            return first;
        } else {
            FrameLayout page = new FrameLayout(context);
            page.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            if (type == Type.BANNER) {
                page.addView(imageView(position));
                page.addView(clickable(position));
            } else {
                CardView card = new CardView(context);
                // Card size subtracts the margins from the page size: width minus margin, and
                // height minus the small top and medium bottom margins.
                card.setLayoutParams(FrameParams.get(width - margin, height - medium - small, new int[] {medium, small, medium, medium}));
                card.setCardBackgroundColor(Color.WHITE);
                card.setRadius(0);
                card.setCardElevation(context.tiny);

                card.addView(imageView(position));
                card.addView(clickable(position));
                page.addView(card);
            }

            return page;
        }
    }

    /**
     * The row starts with a progress spinner and is registered in layoutMap, so checkModel can
     * swap in the game details once they are known.
     */
    private View game(int position) {
        LinearLayout app = new LinearLayout(context);
        app.setOrientation(LinearLayout.HORIZONTAL);
        app.setLayoutParams(LinearParams.get(WRAP_CONTENT, gameSize, new int[]{0, 0, 0, 0}, Gravity.CENTER_HORIZONTAL));

        app.addView(progress(position));

        layoutMap.put(position, app);

        return app;
    }

    private View progress(int position) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));

        return progressBar;
    }

    /**
     * Game name over its category chips, shown beside the icon once the game is known.
     */
    private View gameBox(Game game) {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[] {small, 0, 0, 0}, Gravity.CENTER_VERTICAL));

        linear.addView(gameTv(game));
        linear.addView(gameCategories(game));

        return linear;
    }

    /**
     * Adds one outlined chip per genre, and none when genres is null.
     */
    private View gameCategories(Game game) {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT));

        if (game.getGenres() != null) {
            for (int i = 0; i < game.getGenres().length; i++)
                linear.addView(gameCategoryTv(game.getGenres()[i]));
        }

        return linear;
    }

    /**
     * Chip text and border both take the category color, and the spaces around the name pad it
     * inside the rounded outline.
     */
    private View gameCategoryTv(Category category) {
        int color = category.getColor();

        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(WRAP_CONTENT, context.toPx(18), new int[] {small, small, 0, 0}, Gravity.RIGHT));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.TRANSPARENT);
        back.setStroke(line, color);
        back.setCornerRadius(margin);

        tv.setBackground(back);
        tv.setTextColor(color);
        tv.setText("  " + category.getName() + "  ");

        return tv;
    }

    private View gameTv(Game game) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[] {0, 0, 0, small}, Gravity.RIGHT));

        tv.setTextColor(Color.BLACK);
        tv.bold();
        tv.setMaxLines(3);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        tv.setText(game.getName());

        return tv;
    }

    /**
     * Square icon whose side is gameSize minus margin, loaded through the activity's image loader.
     */
    private View gameImage(Game game) {
        int measure = (gameSize - margin);

        CardView image = new CardView(context);
        image.setCardBackgroundColor(Color.WHITE);
        image.setCardElevation(small);
        image.setRadius(margin);
        image.setLayoutParams(LinearParams.get(measure, measure, new int[] {medium, medium, small, medium}, Gravity.CENTER_VERTICAL));

        ImageView second = new ImageView(context);
        second.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        second.setScaleType(ImageView.ScaleType.CENTER_CROP);

        context.loadImage(game.getIcon(), second);

        image.addView(second);

        return image;
    }

    private View card(int position) {
        CardView card = new CardView(context);
        // The card leaves gameSize of the page height for the game row below it, plus its own
        // small top and medium bottom margins.
        card.setLayoutParams(LinearParams.get(width - margin, height - gameSize - medium - small, new int[] {medium, small, medium, medium}));
        card.setCardBackgroundColor(Color.WHITE);
        card.setRadius(context.medium);
        card.setCardElevation(context.tiny);

        card.addView(imageView(position));
        card.addView(clickable(position));

        return card;
    }

    private View feature(int position) {
        AppText feature = new AppText(context);
        if (context.isMaterial) feature.setElevation(context.line);
        feature.setLayoutParams(FrameParams.get(MATCH_PARENT, context.toPx(40), new int[] {0, context.medium, 0, context.medium}, Gravity.CENTER_VERTICAL | Gravity.BOTTOM));
        feature.setBackgroundResource(R.color.colorPrimary);
        feature.setTextColor(Color.WHITE);
        feature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        feature.setMaxLines(2);
        feature.bold();
        feature.setEllipsize(TextUtils.TruncateAt.END);
        feature.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.service_feature), null);
        feature.setCompoundDrawablePadding(context.small);
        feature.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        feature.setText("\u06a9\u06cc\u0641\u06cc\u062a\u06cc \u0628\u06cc \u0646\u0638\u06cc\u0631");
        feature.setPadding(context.medium, 0, context.medium, 0);

        return feature;
    }

    /**
     * Transparent overlay on top of the image that shows the selectable background on touch and
     * reports this page's click.
     */
    private View clickable(final int position) {
        View click = new View(context);
        if (context.isMaterial) click.setElevation(context.tiny);
        click.setBackgroundResource(context.selectableBackground());
        click.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));

        click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(position);
            }
        });

        return click;
    }

    private View imageView(int position) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        image.setBackgroundResource(R.color.lite);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Banner models load their image path, and String models load themselves as a path with a
        // placeholder, both under a fixed host prefix; any other model keeps only the background
        // color.
        Object model = data.get(position);
        if (model instanceof Banner) {
            Banner banner = (Banner) data.get(position);
            context.loadImage("http://cdn.example/" + banner.getImage(), image);
        }
        else if (model instanceof String) {
            String media = (String) model;
            context.loadImage("http://cdn.example/" + media, image, R.mipmap.pattern);
        }

        return image;
    }

    public int getSize() {
        return height;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExpendable(boolean expendable) {
        this.expendable = expendable;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    /**
     * Auto-advance runs only while attached: it stops when the slider leaves the window, for
     * example when its screen is destroyed, and starts again if it comes back with its data.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (data != null) {
            // Removing pending runs first leaves a single loop running even when setData has
            // already posted one.
            handler.removeCallbacks(this);
            handler.postDelayed(this, PAGE_RATE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        // The loop continues only through this repost, so turning auto off ends it after the next
        // run.
        if (auto && pager != null) {
            handler.postDelayed(this, PAGE_RATE);
            if (!autoStops) {
                int current = pager.getCurrentItem();
                // With length 4 the pages go 0, 1, 2, 3, then back to 0.
                if (current >= length - 1)
                    pager.setCurrentItem(0);
                else
                    pager.setCurrentItem(current + 1);
            }
        }
    }

    /**
     * Gets a token, then requests the game by id. On success, the translated game replaces the
     * spinner in box and is stored on the banner, on the box tag and in gameMap. If no translated
     * game comes back, the spinner stays and the tag is null, so checkModel will try again on the
     * next selection.
     */
    private void getGame(final int id, final Banner banner, final LinearLayout box) {
        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onResult(String result) {
                Game model = new Gson().fromJson(result, Game.class);

                // A missing body or result leaves the page unchanged.
                if (model == null || model.getResult() == null)
                    return;

                Game game = model.getResult().getTranslate();

                if (game != null) {
                    box.removeAllViews();
                    box.addView(AppSlider.this.gameBox(game));
                    box.addView(AppSlider.this.gameImage(game));
                }

                banner.setGame(game);
                box.setTag(game);
                gameMap.put(String.valueOf(banner.getId()), game);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onConnection() {

            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onRetry() {
                // A retry repeats the whole request, token included.
                getGame(id, banner, box);
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String result) {
                context.oracle().getGame(resultInterface, String.valueOf(id));
            }
        });
    }

    /**
     * Acts only on a built page whose row has no tag yet. A game already on the Banner, possibly
     * set through another copy of that Banner, is shown without a request.
     */
    private void checkModel(int position) {
        try {
            LinearLayout box = layoutMap.get(position);
            if (box != null && box.getTag() == null) {
                Object model = data.get(position);

                if (model instanceof Banner) {
                    if(((Banner) model).getGame() != null) {
                        box.removeAllViews();
                        box.addView(gameBox(((Banner) model).getGame()));
                        box.addView(gameImage(((Banner) model).getGame()));

                        box.setTag(((Banner) model).getGame());

                        gameMap.put(String.valueOf(((Banner) model).getId()), ((Banner) model).getGame());
                    } else {
                        try {
                            // The game id is the last path segment of the target URL, so a URL
                            // ending in /42 gives 42. A null URL or a non-numeric segment throws
                            // and is only printed, leaving the spinner in place.
                            String targetUrl = ((Banner) model).getTargetUrl();
                            int id = Integer.parseInt(targetUrl.substring(targetUrl.lastIndexOf("/") + 1));

                            getGame(id, (Banner) model, box);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is reported without a listener. When expendable, the page index is mapped back to
     * that element's position in objects, so with 3 objects, page 151 reports 1.
     */
    private void handleClick(int index) {
        if (listener != null) {
            if (expendable) {
                Object item = data.get(index);
                for(Object object : objects) {
                    if (object == item) {
                        listener.onClick(objects.indexOf(object));
                        return;
                    }
                }
            } else {
                listener.onClick(index);
            }
        }
    }

    /**
     * Returns null until the game for that banner id has been shown or fetched.
     */
    public Game getModel(String bannerId) {
        return gameMap.get(bannerId);
    }

    public enum Type {
        CARD, BANNER, FEATURE
    }

    public interface Listener {
        void onClick(int position);
    }
}
