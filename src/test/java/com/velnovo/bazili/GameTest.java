/*
 * Drives GameActivity under Robolectric against the backend that BackendTestCase provides. Each
 * test puts the Game from game(id) into AppInstance, builds the activity and lets the main looper
 * run. It then checks the page's views and the intents it starts. The first test checks the title
 * and genre texts, the similar games list against a genre query to the backend, the view count
 * rising by one, and a tapped similar game opening its own page. The second gives a game two
 * screenshots and checks that tapping the second opens ImageSliderActivity on index 1.
 */
package com.velnovo.bazili;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.ImageSliderActivity;
import com.velnovo.bazili.adaptor.Adapter;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.ui.AppSlider;
import com.velnovo.bazili.model.Game;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends BackendTestCase {

    @Test
    public void pageShowsTheGameItsSimilarGamesAndCountsTheView() throws Exception {
        Game game = game(101);
        // The count is read before the page opens, so the later checks can expect exactly views +
        // 1.
        int views = game.getView();
        // The activity is built without an intent, so the game reaches it only through
        // AppInstance, and setGame must come before buildActivity.
        AppInstance.getInstance().setGame(game);

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Advances the main looper one second so posted and delayed work runs before the texts are
        // collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = texts(activity.gameView);
        assertTrue(texts.contains("دونده ستاره‌ای"));
        // Matched with its surrounding spaces, since contains compares whole strings exactly.
        assertTrue(texts.contains("  اکشن  "));

        // The similar games are the stand-in's games of the same genre, less the game itself.
        RecyclerView similar = find(activity.gameView, RecyclerView.class);
        // The progress bar is the second child of the list's parent; its turning GONE is taken as
        // the similar games having loaded.
        ProgressBar progress = (ProgressBar) ((ViewGroup) similar.getParent()).getChildAt(1);
        waitFor(() -> progress.getVisibility() == View.GONE);
        List<Integer> expected = new ArrayList<>();
        // The expected list keeps the backend's order for the game's category id, so the page must
        // also keep that order, since assertEquals compares the lists element by element.
        for (Game item : product("api/productcatalog/product/detail?Genres=" + game.getCategory().getId()).getItems())
            if (item.getId() != 101) expected.add(item.getId());
        List<Integer> shown = new ArrayList<>();
        // The adapter's list holds plain Objects, so each item is cast to Game to read its id.
        for (Object item : ((Adapter) similar.getAdapter()).getList()) shown.add(((Game) item).getId());
        assertEquals(expected, shown);

        // The stand-in counts the view; the page adds it to its own count once answered.
        waitFor(() -> game.getView() == views + 1);
        // A fresh game(101) proves that the backend's own count rose, not just the page's copy of
        // the game.
        assertEquals(views + 1, game(101).getView());

        // A tapped similar game opens its own page.
        similar.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row starts GameActivity with an intent; the next page is built from that
        // intent, not from AppInstance.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        GameActivity opened = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // The cast makes both arguments Integer, so the Object overload of assertEquals is chosen.
        assertEquals(shown.get(0), (Integer) opened.game.getId());
    }

    @Test
    public void tappedScreenshotOpensTheSliderOnIt() throws Exception {
        Game game = game(102);
        // The stand-in gives each game one screenshot; a second of its pictures makes the choice
        // of page visible.
        game.setScreenShots(new String[]{game.getScreenShots()[0], "media/banner.png"});
        AppInstance.getInstance().setGame(game);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With two screenshots the slider rests on the second page; its picture is tapped.
        ViewPager shots = (ViewPager) find(activity.gameView, AppSlider.class).getChildAt(0);
        // A ViewPager's child order need not follow page order, so the pages are sorted by left
        // edge and index 1 is then the second page.
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < shots.getChildCount(); i++) pages.add(shots.getChildAt(i));
        pages.sort(Comparator.comparingInt(View::getLeft));
        // clickable picks the first view in the page's subtree that has a click listener, which is
        // taken to be the picture.
        clickable(pages.get(1)).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSliderActivity.class.getName(), next.getComponent().getClassName());
        ImageSliderActivity slider = Robolectric.buildActivity(ImageSliderActivity.class, next).setup().get();
        assertFalse(slider.isFinishing());
        ViewPager pager = find(slider.imageSliderView, ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The relative path comes back resolved against a base URL; it is read from AppInstance's
        // banner list at the pager's current index.
        assertEquals("http://cdn.example/media/banner.png", AppInstance.getInstance().getBannerList().get(pager.getCurrentItem()).getLink());
    }

    /**
     * Searches in the order all() yields. It returns null when nothing is clickable, so the
     * caller's performClick then fails with a NullPointerException.
     */
    private static View clickable(View view) {
        for (View found : all(view, View.class))
            if (found.hasOnClickListeners()) return found;
        return null;
    }
}
