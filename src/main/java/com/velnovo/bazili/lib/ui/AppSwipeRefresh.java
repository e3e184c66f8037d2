/*
 * Pull-to-refresh container with an accent background and a white spinner that comes to rest
 * toolbar_size from the top.
 */
package com.velnovo.bazili.lib.ui;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.activity.ViewManager;

public class AppSwipeRefresh extends SwipeRefreshLayout {
    public AppSwipeRefresh(ViewManager context) {
        super(context);

        setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        setColorSchemeColors(context.parseColor(R.color.white));
        setProgressViewOffset(false, -context.toPx(45), context.toolbar_size);

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is loaded here; the spinner just stops after 1500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }
}
