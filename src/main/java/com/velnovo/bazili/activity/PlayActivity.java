package com.velnovo.bazili.activity;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.PlayView;

/**
 * Plays the web game held in AppInstance: PlayView asks for the game's page and loads it in
 * webView.
 */
public class PlayActivity extends BaseActivity {
    public Game game;
    public WebView webView;

    @Override
    public void onCreate() {
        // With no selected game there is nothing to play, so the screen closes.
        if (AppInstance.getInstance().getGame() == null) {
            finish();
            return;
        }
        game = AppInstance.getInstance().getGame();
        setFullScreenStatus();
        if (invertStatusBarTextColor()) {
            setStatusColor(Color.TRANSPARENT);
        } else {
            setStatusColorResource(R.color.fade);
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new PlayView(this);
    }
}
