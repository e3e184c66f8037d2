/*
 * Hosts a four-page swipeable pager with a footer that switches between the pages. The adapter
 * builds pages lazily and records each in pageMap by position. Selecting a page asks that page to
 * fetch its data. Back presses, user rechecks and refresh state are passed on to every page
 * created so far, and notifyAdapter lets outside code refresh the installed-games page once it
 * exists.
 */
package com.velnovo.bazili.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.bar.AppFooter;
import com.velnovo.bazili.lib.ui.lock.AppLockPager;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.view.main.HomeView;
import com.velnovo.bazili.view.main.ListView;
import com.velnovo.bazili.view.main.MainPage;

import java.util.HashMap;

public class MainView extends BaseView<MainActivity> {
    private AppLockPager pager;
    /**
     * Pages are keyed by pager position and added only when the adapter instantiates them, so a
     * position has no entry until its page has been built.
     */
    private HashMap<Integer, MainPage> pageMap = new HashMap<>();

    public MainView(MainActivity activity) {
        super(activity);
        addView(pager());
        addView(footer());
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // With only four pages, a limit of 4 keeps every built page inside the retained range, so
        // scrolling does not make the pager destroy them.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                fetch(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object handed back by instantiateItem is the page view itself, so it can be
                // cast and removed directly; isViewFromObject relies on the same fact and compares
                // by identity.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = create(position);
                container.addView(view, 0);
                return view;
            }

            public int getCount() {
                return 4;
            }

            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        return pager;
    }

    private View create(int position) {
        MainPage page;
        switch (position) {
            case 0:
                page = new ProfileView(context);
                break;
            case 1:
                page = new HomeView(context);
                break;
            case 2:
                page = new ListView(context);
                break;
            default:
                page = new InstalledGamesView(context);
                // Position 3, and any larger index, lands here; the reference is kept so
                // notifyAdapter can reach this page.
                installedGamesView = (InstalledGamesView) page;
                break;
        }
        // If a position is instantiated again, its new page replaces the earlier entry.
        pageMap.put(position, page);
        return page;
    }

    private View footer() {
        AppFooter footer = new AppFooter(context, new AppFooter.CallBack() {
            @Override
            public void onSelect(AppFooter.FooterItem item) {
                // The footer item's ordinal is used directly as the pager index, so the enum's
                // order must match the positions handled in create.
                pager.setCurrentItem(item.ordinal());
            }
        }) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                select(AppFooter.FooterItem.HOME);
            }
        };
        footer.setId(FOOTER);
        footer.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size - medium, RelativeLayout.ALIGN_PARENT_BOTTOM));
        return footer;
    }

    private void fetch(int position) {
        // A selection that arrives before its page exists fetches nothing.
        if (pageMap.containsKey(position))
            pageMap.get(position).fetch();
    }

    @Override
    public boolean onBackPressed() {
        // HashMap iteration order is unspecified, so when several pages could consume the back
        // press, which one wins is not fixed; the base handling runs only if none of them consumes
        // it.
        for (MainPage page : pageMap.values())
            if (page != null && page.onBackPressed())
                return true;
        return super.onBackPressed();
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();
        for (MainPage page : pageMap.values())
            if (page != null)
                page.reCheckUser();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        for (MainPage page : pageMap.values())
            if (page != null)
                page.setRefreshing(refreshing);
    }

    /**
     * Set by create when the installed-games page is built, and null until then.
     */
    public InstalledGamesView installedGamesView = null;

    public void notifyAdapter() {
        if (installedGamesView != null) {
            installedGamesView.adapter.notifyDataSetChanged();
            // Position 3 is where create builds the installed-games page, so after its adapter
            // hears of the data change, the same page is fetched again.
            fetch(3);
        }
    }
}
