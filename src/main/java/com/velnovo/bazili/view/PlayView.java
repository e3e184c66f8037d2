/*
 * Shows a game's web page under a toolbar that carries the game's name and round icon, with the
 * WebView inside a swipe-refresh layout and a horizontal progress bar below the toolbar. On
 * attach, onRetry sets the loading state and, when a connection exists, requests the game's URL by
 * id. The JSON reply is parsed into a State, and its result is loaded into the WebView, which is
 * stored on the activity. The view itself is the ResultInterface handed to the activity's error
 * and connection screens.
 */
package com.velnovo.bazili.view;

import static android.graphics.Color.WHITE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.PlayActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.oracle.Rest;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.AppSwipeRefresh;
import com.velnovo.bazili.lib.ui.bar.AppToolbar;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.model.State;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayView extends BaseView<PlayActivity> implements ResultInterface {
    private AppSwipeRefresh refresh;
    private ProgressBar progressBar;

    public PlayView(PlayActivity activity) {
        super(activity);
        addView(toolbar());
        addView(container());
        addView(progressBar());
    }

    private View toolbar() {
        // Under material styling, the toolbar gets a top margin equal to the status bar height;
        // otherwise the margin is 0.
        int statusBarHeight = context.isMaterial ? context.getStatusBarSize() : 0;

        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER);
        toolbar.setBackgroundColor(WHITE);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size - medium,
                new int[]{0, statusBarHeight, 0, 0}));
        toolbar.setBackButton(Gravity.LEFT).setImageResource(R.drawable.ic_arrow_back_primary);
        toolbar.setText(context.game.getName(), Gravity.CENTER).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        toolbar.getContainer().addView(image());
        return toolbar;
    }

    private View image() {
        int size = medium + big;

        CircleImageView icon = new CircleImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The icon is requested each time the view is attached, not once at construction.
                context.loadImage(context.game.getIcon(), this, R.color.white);
            }
        };
        if (isMaterial)
            icon.setElevation(tiny);
        icon.setLayoutParams(FrameParams.get(size, size, new int[]{medium, small, medium, small}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        icon.setBackgroundResource(R.drawable.shape_circle_white);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setBorderColor(WHITE);
        icon.setBorderWidth(line);
        return icon;
    }

    private View container() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, RelativeLayout.BELOW, HEADER));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh reruns the whole URL request, including the loading state set
                // by onBefore.
                PlayView.this.onRetry();
            }
        });
        refresh.addView(webView());
        return refresh;
    }

    private View webView() {
        // If building the WebView with the activity throws Resources.NotFoundException, it is
        // built again with the application context.
        try {
            context.webView = new WebView(context);
        } catch (Resources.NotFoundException e) {
            context.webView = new WebView(context.getApplicationContext());
        }
        context.webView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        context.webView.getSettings().setDomStorageEnabled(true);
        context.webView.getSettings().setJavaScriptEnabled(true);
        context.webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(GONE);
                context.webView.loadUrl(url);
                refresh.setRefreshing(true);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is cleared once a page starts loading.
                refresh.setRefreshing(false);
            }
        });
        return context.webView;
    }

    private View progressBar() {
        // The horizontal style in indeterminate mode gives a thin animated strip, small units
        // tall, directly under the header.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        if (isMaterial)
            progressBar.setElevation(line);
        progressBar.setLayoutParams(RelativeParams.get(MATCH_PARENT, small, RelativeLayout.BELOW, HEADER));
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a fresh request for the game URL.
        onRetry();
    }

    @Override
    public void onBefore() {
        progressBar.setVisibility(VISIBLE);
        refresh.setRefreshing(true);
    }

    @Override
    public void onResult(String session) {
        progressBar.setVisibility(GONE);
        // Disabling swipe refresh means a pull can no longer restart the request once content is
        // showing.
        refresh.setEnabled(false);
    }

    @Override
    public void onError(String message) {
        refresh.setRefreshing(false);
        refresh.setEnabled(false);
        // This view is passed as the ResultInterface for the error screen to work with.
        context.showError(this, null);
    }

    @Override
    public void onConnection() {
        context.showConnection(this);
    }

    @Override
    public void onRetry() {
        onBefore();
        // Without a connection, no request is made, and the connection screen receives this view
        // as its callback.
        if (Rest.isConnected(context))
            getProductUrl();
        else
            onConnection();
    }

    private void getProductUrl() {
        // The callback's onBefore is empty because the outer onBefore has already shown the
        // loading state.
        context.oracle().getProductUrl(new ResultInterface() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String json) {
                Gson gson = new Gson();
                State state = gson.fromJson(json, State.class);
                // Gson returns null for an empty body, so an empty reply and a reply without a
                // result both fall to showError, which receives the anonymous callback; that
                // callback's onRetry calls getProductUrl again without rerunning onBefore.
                if (state != null && state.getResult() != null) {
                    progressBar.setVisibility(GONE);
                    refresh.setEnabled(false);
                    // This mirrors the outer onResult: the bar is hidden and refresh disabled
                    // before the URL is loaded.
                    context.webView.loadUrl(state.getResult());
                } else
                    showError(this, json);
            }

            @Override
            public void onError(String json) {
                // The callback itself, not the view, is passed, so this error path is tied to the
                // callback's own methods.
                context.showError(this, null);
            }

            @Override
            public void onConnection() {
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                getProductUrl();
            }
        }, String.valueOf(context.game.getId()));
    }
}
