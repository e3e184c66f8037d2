/*
 * Shows a full-screen progress spinner on a blue background and then opens an activity in another
 * package. The layout is built in code rather than from a resource, with the spinner centred in a
 * RelativeLayout. The delayed task posted on the handler in onCreate performs the launch, and
 * onDestroy cancels it.
 */
package com.velnovo.bazili.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProxyActivity extends Activity {

    /**
     * The target class name is formed by appending CLASS_NAME to PACKAGE_NAME, so the leading dot
     * in CLASS_NAME gives com.example.this.MainActivity.
     */
    private static final String PACKAGE_NAME = "com.example.this";
    private static final String CLASS_NAME = ".MainActivity";

    private Context context;
    /**
     * Created while onCreate runs on the main thread, so the posted redirect also runs on the main
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(createView());
        // Shows a progress screen for five seconds, then opens the target activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                redirect();
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        // A screen left before the five seconds are up opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void redirect() {
        Intent intent = new Intent();
        // An explicit component is set, so no intent filter matching takes place; if that activity
        // does not exist, startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + CLASS_NAME));
        startActivity(intent);
    }

    private View createView() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(progress());
        relativeLayout.setBackgroundColor(Color.BLUE);
        return relativeLayout;
    }

    private View progress() {
        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        return progressBar;
    }

}
