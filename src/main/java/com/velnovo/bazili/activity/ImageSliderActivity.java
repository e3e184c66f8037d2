/*
 * Full-screen slider for banners taken from AppInstance. It closes at once if the banner list or
 * the current banner is missing, and on rotation it sets the slider mode to true for landscape and
 * false for portrait.
 */
package com.velnovo.bazili.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.view.ImageSliderView;

public class ImageSliderActivity extends BaseActivity {
    public ImageSliderView imageSliderView;

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getBannerList() == null || AppInstance.getInstance().getBanner() == null) {
            finish();
            return;
        }

        setContentView();
        setStatusColor(Color.BLACK);
    }

    @Override
    public View createViewObject() {
        imageSliderView = new ImageSliderView(this);
        return imageSliderView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Other orientation values, such as undefined, leave the mode as it was.
        if (imageSliderView != null) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageSliderView.setMode(true);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageSliderView.setMode(false);
            }
        }
    }
}
