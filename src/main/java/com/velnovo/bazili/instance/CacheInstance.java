/*
 * Keeps two lists of Game, downloaded and installed, as Gson JSON arrays under the DATABASE and
 * INSTALLED keys of the store returned by BaseActivity.db. Every change reads the whole list,
 * edits it in memory and writes the whole array back, so the stored string is the only state
 * shared between calls. find copies the stored package name and file path of a downloaded game
 * onto a game object the caller already holds.
 */
package com.velnovo.bazili.instance;

import android.content.Context;

import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.model.Game;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class CacheInstance {

    private static final String DATABASE = "DATABASE_";
    private static final String INSTALLED = "INSTALLED";
    private static final String COUNTER = "COUNTER_";

    /**
     * Games are matched by id. A stored id takes the new file path and package name, any other id
     * is appended, and then the whole array is rewritten.
     */
    public static void addDownloaded(Context context, Game content) {
        ArrayList<Game> downloaded = getAllDownloaded(context);
        boolean stored = false;
        for (Game database : downloaded) {
            // Stops at the first entry with a matching id. Fields other than file path and package
            // name keep their stored values, so a newer title or icon in content is dropped.
            if (database != null && database.getId() == content.getId()) {
                database.setFilePath(content.getFilePath());
                database.setPackageName(content.getPackageName());
                stored = true;
                break;
            }
        }
        if (!stored) downloaded.add(content);
        Game[] game = downloaded.toArray(new Game[downloaded.size()]);
        BaseActivity.db(context).edit().putString(DATABASE, new Gson().toJson(game)).apply();
    }

    /**
     * Never returns null: a missing key, a null parse or an empty array all give an empty list.
     * The list is freshly parsed, so editing it changes nothing stored.
     */
    public static ArrayList<Game> getAllDownloaded(Context context) {
        ArrayList<Game> downloaded = new ArrayList<>();
        String all = BaseActivity.db(context).getString(DATABASE, null);
        if (all != null) {
            Game[] game = new Gson().fromJson(all, Game[].class);
            if (game != null && game.length > 0) Collections.addAll(downloaded, game);
        }
        return downloaded;
    }

    /**
     * Same match, update or append, then rewrite, as addDownloaded, applied to the INSTALLED list.
     */
    public static void addInstalled(Context context, Game content) {
        ArrayList<Game> installed = getAllInstalled(context);
        boolean stored = false;
        for (Game install : installed) {
            if (install != null && install.getId() == content.getId()) {
                install.setFilePath(content.getFilePath());
                install.setPackageName(content.getPackageName());
                stored = true;
                break;
            }
        }
        if (!stored) installed.add(content);
        Game[] game = installed.toArray(new Game[installed.size()]);
        BaseActivity.db(context).edit().putString(INSTALLED, new Gson().toJson(game)).apply();
    }

    public static ArrayList<Game> getAllInstalled(Context context) {
        ArrayList<Game> installed = new ArrayList<>();
        String all = BaseActivity.db(context).getString(INSTALLED, null);
        if (all != null) {
            Game[] game = new Gson().fromJson(all, Game[].class);
            if (game != null && game.length > 0) Collections.addAll(installed, game);
        }
        return installed;
    }

    /**
     * Drops the first installed entry whose package name equals key and rewrites the array. If
     * nothing is stored under INSTALLED, nothing is written.
     */
    public static void removeInstalled(Context context, String key) {
        ArrayList<Game> installed = new ArrayList<>();
        String all = BaseActivity.db(context).getString(INSTALLED, null);
        if (all != null) {
            Game[] game = new Gson().fromJson(all, Game[].class);
            Collections.addAll(installed, game);
            for (Game database : installed)
                if (database != null && database.getPackageName().equals(key)) {
                    // Breaking right after remove keeps the for-each loop from stepping on through
                    // a list it just changed, which would throw ConcurrentModificationException.
                    installed.remove(database);
                    break;
                }
            Game[] gameNew = installed.toArray(new Game[installed.size()]);
            BaseActivity.db(context).edit().putString(INSTALLED, new Gson().toJson(gameNew)).apply();
        }
    }

    /**
     * Fills game in place from the first downloaded entry with the same id and returns the same
     * object; with no match it comes back unchanged.
     */
    public static Game find(Game game, Context context) {
        ArrayList<Game> downloaded = getAllDownloaded(context);
        for (Game database : downloaded) {
            if (database != null && database.getId() == game.getId()) {
                game.setPackageName(database.getPackageName());
                game.setFilePath(database.getFilePath());
                break;
            }
        }
        return game;

    }
}
