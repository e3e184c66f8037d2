package com.velnovo.bazili.view.custom;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.PlayActivity;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.instance.CacheInstance;
import com.velnovo.bazili.instance.DownloadInstance;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.Lang;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.ui.button.AppTextButton;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.util.FileDownloader;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.model.User;

import java.io.File;

/**
 * The game page's main button: download, then install, then play for Android games, play in the
 * web view for the others. GameActivity polls the state; a running download lives in
 * DownloadInstance, so a Downloader built later shows its progress.
 */
@SuppressLint("ViewConstructor")
public class Downloader extends BaseView<GameActivity> {

    private static final int BUTTON = 99666301;

    public boolean downloading;
    private GameActivity.State state;
    private boolean refreshing;
    private AppTextButton button;
    private ProgressBar progressBar;

    public Downloader(GameActivity context) {
        super(context);
        addView(button());
        addView(progressBar());
        update();
    }

    private View button() {
        button = new AppTextButton(context);
        button.setId(BUTTON);
        button.setLayoutParams(RelativeParams.get(MATCH_PARENT, toPx(40), new int[]{margin, medium, margin, 0}));
        button.bold();
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.button_primary);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton();
            }
        });
        return button;
    }

    private View progressBar() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(RelativeParams.get(MATCH_PARENT, small, new int[]{margin + margin, tiny, margin + margin, 0}, new long[]{RelativeLayout.BELOW, BUTTON}));
        progressBar.setMax(100);
        return progressBar;
    }

    /**
     * Called from GameActivity's polling thread; the button is redrawn on the UI thread.
     */
    public void setState(final GameActivity.State state) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Downloader.this.state = state;
                update();
            }
        });
    }

    /**
     * True once the download is over and recorded with its file still in place; the recorded path
     * is copied into the game for install.
     */
    public boolean isDownloaded() {
        if (isDownloading())
            return false;
        String path = CacheInstance.find(context.game, context).getFilePath();
        return path != null && new File(path).isFile();
    }

    /**
     * A download is running while its task is registered; it leaves DownloadInstance when it ends.
     */
    public boolean isDownloading() {
        downloading = DownloadInstance.getInstance().getTask(context.game.getId()) != null;
        return downloading;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        update();
    }

    /**
     * Fetches the game's file with the ticket GameActivity got for it, into the app's files
     * folder. The task records the file when done, whether or not this screen is still open.
     */
    public void download(String ticket) {
        final Context application = context.getApplicationContext();
        final Game game = context.game;
        FileDownloader task = new FileDownloader(game.getLink(ticket), new File(context.getExternalFilesDir(null), game.getId() + ".apk"), new FileDownloader.CallBack() {
            @Override
            public void onResult(File file) {
                game.setFilePath(file.getAbsolutePath());
                CacheInstance.addDownloaded(application, game);
                DownloadInstance.getInstance().removeTask(game.getId());
            }

            @Override
            public void onError() {
                DownloadInstance.getInstance().removeTask(game.getId());
                Toast.makeText(application, Lang.PROMPT_ERROR.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        DownloadInstance.getInstance().addTask(task, game.getId());
        downloading = true;
        task.start();
        setState(GameActivity.State.DOWNLOADING);
    }

    private void update() {
        int progress = 0;
        if (state == GameActivity.State.DOWNLOADING) {
            FileDownloader task = DownloadInstance.getInstance().getTask(context.game.getId());
            if (task != null)
                progress = task.getProgress();
        }
        progressBar.setIndeterminate(refreshing);
        progressBar.setProgress(progress);
        progressBar.setVisibility(refreshing || state == GameActivity.State.DOWNLOADING ? VISIBLE : INVISIBLE);
        // Nothing can be pressed before the first state arrives, while a request runs or while
        // the file comes in.
        button.setRefreshing(state == null || refreshing || state == GameActivity.State.DOWNLOADING);

        if (state == null)
            return;
        switch (state) {
            case WEB:
            case PLAY:
                button.setText("اجرای بازی");
                break;
            case INSTALL:
                button.setText("نصب بازی");
                break;
            case DOWNLOAD:
                button.setText("دریافت بازی");
                break;
            case DOWNLOADING:
                button.setText("در حال دریافت  " + progress + "٪");
                break;
        }
    }

    private void onButton() {
        switch (state) {
            case INSTALL:
                install();
                break;
            case PLAY:
            case WEB:
            case DOWNLOAD:
                // Playing and downloading need a subscribed user, or a user and a free game.
                User user = UserInstance.getUser(context);
                if (user == null || !(user.isSubscribed() || context.game.isFree()))
                    context.gameView.showPayment();
                else if (state == GameActivity.State.DOWNLOAD)
                    context.getProduct();
                else if (state == GameActivity.State.WEB) {
                    AppInstance.getInstance().setGame(context.game);
                    context.redirect(PlayActivity.class);
                } else {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.game.getPackageName());
                    if (intent != null)
                        context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Hands the downloaded file to the package installer; from Android 7 on it goes as a
     * content:// address of the app's FileProvider.
     */
    private void install() {
        File file = new File(context.game.getFilePath());
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
