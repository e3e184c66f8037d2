/*
 * Shows a grid of games for a category or a collection, under a collapsing toolbar with
 * pull-to-refresh, with a search overlay on top. fetch parses the JSON response with Gson on a
 * background thread and keeps each item's translation. It then replaces the adapter's list on the
 * UI thread and stops the spinner a second later. Back presses close the search bar before leaving
 * the screen.
 */
package com.velnovo.bazili.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.GameListActivity;
import com.velnovo.bazili.adaptor.Adapter;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.AppSwipeRefresh;
import com.velnovo.bazili.lib.ui.bar.AppToolbar;
import com.velnovo.bazili.lib.ui.params.CoordinatorParams;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.custom.SearchLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class GameListView extends BaseView<GameListActivity> {
    private AppSwipeRefresh refresh ;
    private SearchLayout searchLayout ;

    /**
     * The list field initializer has already run, so the adapter is built over a non-null list.
     * The adapter must exist before container(), because list() reads its span count. The search
     * layout is added last so it sits above the content.
     */
    public GameListView(GameListActivity context) {
        super(context);
        adapter = new Adapter(context,list,Adapter.Type.GAME_GRID);
        addView(container());
        addView(searchLayout());
    }

    private View searchLayout() {
        searchLayout = new SearchLayout(context);
        // The search layout is pushed below the status bar only when isMaterial is set.
        searchLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT,MATCH_PARENT,new int[]{0,isMaterial ? context.getStatusBarSize() : 0,0,0}));
        return searchLayout ;
    }

    /**
     * On material, a Space the height of the status bar goes first. The coordinator takes the
     * remaining height through weight 1.
     */
    private View container() {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT,MATCH_PARENT));
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        coordinator.setLayoutParams(LinearParams.get(MATCH_PARENT,0,1.0f));
        coordinator.addView(header());
        coordinator.addView(list());
        if(isMaterial){
            Space space = new Space(context);
            space.setLayoutParams(LinearParams.get(MATCH_PARENT,context.getStatusBarSize()));
            layout.addView(space);
        }
        layout.addView(coordinator);
        return layout ;
    }

    /**
     * The app bar is toolbar_size + small tall. The scroll and exit-until-collapsed flags let the
     * collapsing layout scroll away as the grid scrolls, down to its collapsed height.
     */
    private View header() {
        AppBarLayout layout = new AppBarLayout(context);
        layout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT,toolbar_size + small,new AppBarLayout.Behavior()));
        layout.setBackgroundColor(Color.WHITE);
        CollapsingToolbarLayout toolbarLayout = new CollapsingToolbarLayout(context);
        toolbarLayout.setContentScrimResource(R.color.white);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT);
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        toolbarLayout.setLayoutParams(params);
        toolbarLayout.addView(toolbar());
        toolbarLayout.setBackgroundColor(Color.WHITE);
        layout.addView(toolbarLayout);
        return layout;
    }

    /**
     * The title comes from the category when listType is CATEGORY, otherwise from the collection.
     * A primary-colored underline, 200dp wide and line tall, is placed toolbar_size - medium from
     * the top.
     */
    private View toolbar() {
        AppToolbar appToolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT,toolbar_size);
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        appToolbar.setLayoutParams(params);
        appToolbar.setBackgroundColor(Color.TRANSPARENT);
        appToolbar.setText(context.listType == GameListActivity.ListType.CATEGORY ?
                context.category.getName() : context.collection.getName(),Gravity.CENTER);
        appToolbar.setBackButton(Gravity.LEFT).setImageResource(R.drawable.ic_arrow_back_primary);

        View view = new View(context);
        view.setLayoutParams(FrameParams.get(context.toPx(200),context.line,new int[]{0,toolbar_size - medium,0,0},Gravity.CENTER_HORIZONTAL));
        view.setBackgroundResource(R.color.colorPrimary);
        appToolbar.getContainer().addView(view);
        return appToolbar ;
    }

    private ArrayList<Game> list = new ArrayList<>();
    private Adapter adapter ;

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior positions the refresh layout below the app bar and links its
        // scrolling to the app bar.
        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT,WRAP_CONTENT,new AppBarLayout.ScrollingViewBehavior()));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        RecyclerView.ItemAnimator animator  =new FadeInUpAnimator();
        animator.setAddDuration(450);
        recyclerView.setItemAnimator(animator);
        // The grid's column count comes from the adapter's span for GAME_GRID.
        recyclerView.setLayoutManager(new GridLayoutManager(context,adapter.getSpan()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        refresh.addView(recyclerView);
        return refresh ;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // refresh is created in list() during construction, so it is set before this can be
        // called.
        refresh.setRefreshing(refreshing);
    }

    public void fetch(String result) {
        new  Thread(){
            @Override
            public void run() {
                super.run();
                ArrayList<Game> games = new ArrayList<>();
                Gson gson = new Gson();
                Game response = null;
                try {
                    // A JsonParseException leaves response null, which yields an empty list below.
                    response = gson.fromJson(result,Game.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // A null, unreadable or incomplete response gives an empty list, which still clears
                // what was shown.
                if(response != null && response.getResult() != null && response.getResult().getItems() != null){
                    // Only games that have a translation are listed
                    for(Game item : response.getResult().getItems()){
                        Game translate = item.getTranslate();
                        if(translate != null){
                            games.add(translate);
                        }
                    }
                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced, not appended to: the removed range is reported
                        // first. The inserted range makes FadeInUpAnimator bring each item in
                        // over 450 ms.
                        int removed = list.size();
                        list.clear();
                        adapter.notifyItemRangeRemoved(0,removed);
                        list.addAll(games);
                        adapter.notifyItemRangeInserted(0,list.size());
                        // The spinner is stopped 1000 ms after the new items are posted, through
                        // this view's postDelayed.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRefreshing(false);
                            }
                        },1000);
                    }
                });
            }
        }.start();
    }


    @Override
    public boolean onBackPressed() {
        // An open search bar is closed first, and the press is consumed by returning true.
        // Otherwise the base view decides.
        if(searchLayout.isSearchEnabled()){
            searchLayout.toggleSearchBar();
            return true;
        }else {
            return super.onBackPressed();
        }
    }
}
