/*
 * Lists the games of either a category or a collection, as chosen in AppInstance. onCreate reads
 * the list type and its matching item, and finishes if that item is missing. It then sets the
 * status bar and sends one request. The raw response goes straight to GameListView.fetch, and
 * retries repeat the same request.
 */
package com.velnovo.bazili.activity;

import android.graphics.Color;
import android.view.View;

import com.velnovo.bazili.R;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.view.GameListView;

public class GameListActivity extends BaseActivity {
    public enum ListType {
        CATEGORY,
        COLLECTION
    }

    private GameListView listView;
    public ListType listType;
    public Category category;
    public Collection collection;

    @Override
    public void onCreate() {
        listType = AppInstance.getInstance().getListType();

        // Only the item that matches listType counts: a CATEGORY type with a null category closes
        // the screen even if a collection is set.
        if (listType == ListType.COLLECTION && AppInstance.getInstance().getCollection() != null) {
            collection = AppInstance.getInstance().getCollection();
        } else if (listType == ListType.CATEGORY && AppInstance.getInstance().getCategory() != null) {
            category = AppInstance.getInstance().getCategory();
        } else {
            finish();
            return;
        }

        setFullScreenStatus();

        // Uses a transparent status bar when invertStatusBarTextColor returns true, and the fade
        // colour otherwise.
        if (invertStatusBarTextColor()) {
            setStatusColor(Color.TRANSPARENT);
        } else {
            setStatusColorResource(R.color.fade);
        }

        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        listView = new GameListView(this);
        return listView;
    }

    private void sendRequest() {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                listView.fetch(response);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        };

        // Unlike the other screens, this one calls oracle directly without requesting a token
        // first.
        if (listType == ListType.COLLECTION) {
            oracle().getGamesByCollection(resultInterface, String.valueOf(collection.getId()));
        } else {
            oracle().getGameByCategory(resultInterface, String.valueOf(category.getId()));
        }
    }
}
