/*
 * Checks the catalogue screens against the backend stub: the home tab's rows and sliders, the
 * category list and the game list it opens, the home error snackbar, and Adapter rebinding.
 * Expected values are fetched straight from the stub over HTTP with the base-class helpers and
 * compared with what the app's RecyclerViews hold. Those RecyclerViews are found by the type of
 * the first item in each Adapter's list. settle advances the main looper's clock while polling, so
 * timed posts such as slider paging run. Tests that change the bazili.backend property or restart
 * the stub restore it in finally blocks, since one stub serves the whole class.
 */
package com.velnovo.bazili;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.GameListActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.adaptor.Adapter;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.Lang;
import com.velnovo.bazili.lib.ViewInterface;
import com.velnovo.bazili.lib.ui.AppSlider;
import com.velnovo.bazili.lib.ui.AppSwipeRefresh;
import com.velnovo.bazili.lib.ui.bar.AppFooter;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.main.HomeView;
import com.velnovo.bazili.view.main.ListView;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends BackendTestCase {

    @Test
    public void homeShowsTheSliderFreeGamesAndCollectionsAndATappedGameOpensItsPage() throws Exception {
        // The controller is kept so the screen can be paused, stopped and destroyed at the end of
        // the test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        HomeView home = find(main.getWindow().getDecorView(), HomeView.class);
        // settle rather than waitFor, as the home rows load through posts that need the looper
        // clock to move.
        settle(() -> recycler(home, Collection.class) != null && recycler(home, Game.class) != null);

        // The collections row and the free-games row (collection 69) hold the stand-in's entries.
        assertEquals(ids("api/productcatalog/collection"), ids(recycler(home, Collection.class)));
        RecyclerView free = recycler(home, Game.class);
        assertEquals(ids("api/productcatalog/product/detail?Collections=69"), ids(free));

        // The pager under them pages through the games of the first collection.
        int first = ((Collection) ((Adapter) recycler(home, Collection.class).getAdapter()).getList().get(0)).getId();
        // The search starts at the slider's parent but does not enter AppSlider, so it finds the
        // pager beside the slider and not the slider's own pager.
        ViewPager pages = find((View) find(home, AppSlider.class).getParent(), ViewPager.class, AppSlider.class);
        settle(() -> pages.getAdapter() != null);
        assertTrue(texts(pages).containsAll(names("api/productcatalog/product/detail?Collections=" + first)));

        // The slider holds every banner, repeated for endless paging. The banner on show loads its
        // game into the row under it, and a tap hands that game on.
        ViewPager slider = find(find(home, AppSlider.class), ViewPager.class);
        // The count is 100 times the banner count, e.g. 3 banners give 300 pages.
        assertEquals(100 * ids("api/productcatalog/slider").size(), slider.getAdapter().getCount());
        settle(() -> loadedBanner(slider) != null);
        View banner = loadedBanner(slider);
        // Child 1 of a banner page carries its game in its tag; loadedBanner waited for that tag
        // to be set.
        Game shown = (Game) ((ViewGroup) banner).getChildAt(1).getTag();
        assertTrue(texts(banner).contains(shown.getName()));
        banner.performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the next tap
        // reads a fresh one.
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(shown.getId(), AppInstance.getInstance().getGame().getId());

        // A tapped free game opens its page with that game.
        free.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ids(free).get(1), (Integer) AppInstance.getInstance().getGame().getId());

        // Once the screen is gone, its slider pages no more.
        screen.pause().stop().destroy();
        // The clock moves 20 seconds; an unchanged current page shows the slider's timer stopped
        // with the screen.
        int page = slider.getCurrentItem();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(page, slider.getCurrentItem());
    }

    @Test
    public void aCategoryFromTheListPageOpensAListOfOnlyItsGames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        footer(main, AppFooter.FooterItem.LIST).performClick();
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        settle(() -> recycler(list, Category.class) != null);

        // The stand-in serves genres 1-6 and 9-14; only ids up to 12 are categories.
        assertTrue(ids("api/productcatalog/genre").containsAll(Arrays.asList(13, 14)));
        RecyclerView categories = recycler(list, Category.class);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 9, 10, 11, 12), ids(categories));

        // The click goes to the item's ViewInterface.CLICK view, not to the row itself.
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewInterface.CLICK).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
        // The same intent is reused below for the failing load.
        View games = Robolectric.buildActivity(GameListActivity.class, next).setup().get().getWindow().getDecorView();
        settle(() -> recycler(games, Game.class) != null);
        assertEquals(ids("api/productcatalog/product/detail?Genres=" + ids(categories).get(0)), ids(recycler(games, Game.class)));

        // A reply that is not JSON, such as a proxy's page, gives an empty list and stops the spinner.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>Busy</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // Only activities built after this line read the changed address; finally points it back
        // at the stub even if the wait fails.
        System.setProperty("bazili.backend", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            View busy = Robolectric.buildActivity(GameListActivity.class, next).setup().get().getWindow().getDecorView();
            // The spinner stopping shows the failed parse ended the load; the adapter must then be
            // empty.
            settle(() -> !find(busy, AppSwipeRefresh.class).isRefreshing());
            assertEquals(0, find(busy, RecyclerView.class).getAdapter().getItemCount());
        } finally {
            proxy.stop(0);
            System.setProperty("bazili.backend", backend.url());
        }

        // With nothing handed on, the list screen closes.
        AppInstance.getInstance().setListType(null);
        assertTrue(Robolectric.buildActivity(GameListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withTheBackendDownHomeShowsTheErrorSnackWhoseRetryLoadsItOnceBack() throws Exception {
        // The stand-in comes back on the same port, so the app's address still reaches it.
        int port = backend.port();
        // Stopped before the activity is built so the first load fails; the restart sits in
        // finally so later tests still have a backend if the wait times out.
        backend.stop();
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        } finally {
            backend = BackendStub.start(port);
        }
        TextView snack = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(Lang.PROMPT_ERROR.toString(), snack.getText().toString());
        HomeView home = find(main.getWindow().getDecorView(), HomeView.class);
        // The failed load left no collections row.
        assertNull(recycler(home, Collection.class));

        // The snackbar's retry runs the load again, now against the restarted stub.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(() -> recycler(home, Game.class) != null);
        assertEquals(ids("api/productcatalog/collection"), ids(recycler(home, Collection.class)));
    }

    @Test
    public void aRowRecycledForAnotherGameShowsThatGamesGenres() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<Game> games = new ArrayList<>();
        for (Game item : product("api/productcatalog/product/detail").getItems())
            games.add(item.getTranslate());
        Adapter adapter = new Adapter(main, games, Adapter.Type.GAME);
        RecyclerView recycler = new RecyclerView(main);

        // Binding position 0 and then 3 into one holder imitates a recycled row; the card must
        // show only game 3's genres.
        Adapter.Holder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 3);
        List<String> expected = new ArrayList<>();
        // Each genre name is expected padded with two spaces on each side.
        for (Category genre : games.get(3).getGenres()) expected.add("  " + genre.getName() + "  ");
        assertEquals(expected, texts(holder.itemView.findViewById(ViewInterface.CARD)));
    }

    private static View footer(MainActivity main, AppFooter.FooterItem item) {
        AppFooter footer = find(main.getWindow().getDecorView(), AppFooter.class);
        // The footer's first child holds one view per item, in AppFooter.LIST order.
        return ((ViewGroup) footer.getChildAt(0)).getChildAt(Arrays.asList(AppFooter.LIST).indexOf(item));
    }

    /** The slider page on show (at the pager's scroll position) once its game row holds its game, else null. */
    private static View loadedBanner(ViewPager slider) {
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            // A page is on show when its left edge minus the padding equals the pager's scroll
            // offset.
            if (page.getLeft() - slider.getPaddingLeft() == slider.getScrollX() && ((ViewGroup) page).getChildAt(1).getTag() != null)
                return page;
        }
        return null;
    }

    /** The RecyclerView whose Adapter lists items of this type, or null. */
    private static RecyclerView recycler(View view, Class<?> type) {
        for (RecyclerView recycler : all(view, RecyclerView.class))
            if (recycler.getAdapter() instanceof Adapter) {
                List<?> list = ((Adapter) recycler.getAdapter()).getList();
                // Lists that are empty are skipped, since their item type cannot be told; the
                // first match, depth first, is returned.
                if (!list.isEmpty() && type.isInstance(list.get(0))) return recycler;
            }
        return null;
    }

    private static List<Integer> ids(RecyclerView recycler) {
        List<Integer> ids = new ArrayList<>();
        for (Object item : ((Adapter) recycler.getAdapter()).getList())
            ids.add(item instanceof Game ? ((Game) item).getId() : item instanceof Category ? ((Category) item).getId() : ((Collection) item).getId());
        return ids;
    }

    /** The ids of the stand-in's reply items[]. */
    private static List<Integer> ids(String path) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Items are read from the reply's result.items array, each by its id field.
        for (JsonElement item : result(get(path)).getAsJsonArray("items"))
            ids.add(item.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    private static List<String> names(String path) throws Exception {
        List<String> names = new ArrayList<>();
        // Names come from each product's translation, the same text the app's pages show.
        for (Game item : product(path).getItems())
            names.add(item.getTranslate().getName());
        return names;
    }
}
