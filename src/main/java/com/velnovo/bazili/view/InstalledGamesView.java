/*
 * Builds a page with a bold, right-aligned title above a list that fills the rest of the height,
 * and fills that list from the stored installed-game records. The constructor adds the views
 * before calling fetch, because fetch hands its list to the adapter that list() creates. Each
 * fetch checks every stored record against the device, keeps the games whose package is present
 * and calls CacheInstance.removeInstalled for the rest.
 */
package com.velnovo.bazili.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.adaptor.InstalledGamesAdapter;
import com.velnovo.bazili.instance.CacheInstance;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.custom.SubscriptionDialog;
import com.velnovo.bazili.view.main.MainPage;

import java.util.ArrayList;

/**
 * Footer page GAMES: the games GameActivity found installed, each with a play button gated by
 * InstalledGamesAdapter. Games removed from the device drop off on every fetch.
 */
@SuppressLint("ViewConstructor")
public class InstalledGamesView extends MainPage {
    /**
     * Set only in list(), so it stays null until the constructor has added the container; fetch
     * must not run before that.
     */
    public InstalledGamesAdapter adapter;

    public InstalledGamesView(MainActivity context) {
        super(context);
        addView(container());
        fetch();
    }

    private View container() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // The status bar and the footer overlap the page, so the content keeps clear of both.
        layout.setPadding(0, isMaterial ? context.getStatusBarSize() : 0, 0, toolbar_size - medium);
        layout.addView(title());
        layout.addView(list());
        return layout;
    }

    private View title() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, medium}));
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.bold();
        text.setText("بازی‌های نصب شده");
        return text;
    }

    private View list() {
        // The adapter decides when showDialog is called; this page only answers by showing a
        // SubscriptionDialog through the activity.
        adapter = new InstalledGamesAdapter(context, new InstalledGamesAdapter.ShowDialogInterface() {
            @Override
            public void showDialog() {
                context.show(new SubscriptionDialog(context));
            }
        });
        RecyclerView recyclerView = new RecyclerView(context);
        // A height of 0 with weight 1 gives the list whatever height the title leaves, so it
        // scrolls inside the page instead of growing past the bottom padding.
        recyclerView.setLayoutParams(LinearParams.get(MATCH_PARENT, 0, 1f));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Reloads the installed games, forgetting those whose package is no longer on the device.
     */
    @Override
    public void fetch() {
        ArrayList<Game> games = new ArrayList<>();
        for (Game game : CacheInstance.getAllInstalled(context)) {
            // The check goes through the activity; a record whose package is gone is removed from
            // the store, not just left out of this list.
            if (context.isPackageInstalled(game.getPackageName()))
                games.add(game);
            else
                CacheInstance.removeInstalled(context, game.getPackageName());
        }
        // The filtered list is handed over in one call after the loop and may be empty when
        // nothing stored is still installed.
        adapter.setData(games);
    }
}
