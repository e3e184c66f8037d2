/*
 * One shared object holds what one screen passes to the next. The reader shown here is
 * PlayActivity, which closes when getGame() is null. Each value stays until its own setter
 * overwrites it, so setting a new game replaces the one every other screen would read. The fields
 * are independent, and setting one clears none of the others.
 */
package com.velnovo.bazili.instance;

import com.velnovo.bazili.activity.GameListActivity;
import com.velnovo.bazili.model.Banner;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.model.Plan;

import java.util.ArrayList;

/**
 * In-memory hand-off between screens: a screen stores what the next one shows right before
 * redirecting to it. Nothing is persisted, so after a process restart every getter returns null.
 */
public class AppInstance {
    /**
     * Built once when the class loads, so getInstance() never returns null and needs no lock.
     */
    private static final AppInstance ourInstance = new AppInstance();

    private Game game;
    private GameListActivity.ListType listType;
    private Category category;
    private Collection collection;
    private Banner banner;
    private ArrayList<Banner> bannerList;
    private Plan plan;

    /**
     * Private, so ourInstance is the only instance.
     */
    private AppInstance() {
    }

    public static AppInstance getInstance() {
        return ourInstance;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public GameListActivity.ListType getListType() {
        return listType;
    }

    public void setListType(GameListActivity.ListType listType) {
        this.listType = listType;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public ArrayList<Banner> getBannerList() {
        return bannerList;
    }

    /**
     * The list object itself is kept and later returned, not a copy, so changes a caller makes to
     * it are seen by every later reader.
     */
    public void setBannerList(ArrayList<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }
}
