/*
 * Shows one game, handed over through AppInstance, and drives its download, install or play
 * button. On create it counts a view and marks the downloader as downloading if DownloadInstance
 * still holds a task for this game. A Handler-posted runnable runs checkState on a worker thread;
 * for Android games checkState reposts the runnable every 500 ms while the activity is neither
 * closed nor paused, and onResume restarts it through reCheck. A download is a two-request chain:
 * getProduct fetches a product result, generateDownloadTicket exchanges it for a ticket, and the
 * ticket's result goes to the downloader. getSimilarGames loads the game's category and leaves out
 * this game.
 */
package com.velnovo.bazili.activity;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.instance.CacheInstance;
import com.velnovo.bazili.instance.DownloadInstance;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.oracle.interfaces.ResultClass;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.view.GameView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

public class GameActivity extends BaseActivity {
    public GameView gameView;
    public Game game;
    private Handler handler = new Handler();
    /**
     * Set on the first check of a non-Android game so that the WEB state is applied only once.
     */
    private boolean init;

    public enum State {
        WEB,
        INSTALL,
        PLAY,
        DOWNLOAD,
        DOWNLOADING
    }

    @Override
    public void onCreate() {
        // Without a game in AppInstance there is nothing to show, so the activity closes before
        // any view is built.
        if (AppInstance.getInstance().getGame() == null) {
            finish();
            return;
        }
        game = AppInstance.getInstance().getGame();
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
        setCounter();
        // resetState reads gameView.downloader, and gameView is only assigned in createViewObject,
        // so this call must stay after setContentView.
        resetState();
    }

    @Override
    public View createViewObject() {
        gameView = new GameView(this);
        return gameView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        reCheck();
    }

    public void reCheck() {
        // Drops any pending check before posting, so repeated reCheck calls, one per onResume, do
        // not start a second 500 ms polling loop.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Once the activity is paused or closed nothing is reposted, so polling stops until
            // onResume calls reCheck again.
            if (!isClosed && !isPaused) {
                // checkState runs off the main thread; its repost goes back through runOnUiThread
                // because handler was created with the activity and is bound to that thread's
                // looper.
                new Thread() {
                    @Override
                    public void run() {
                        checkState();
                    }
                }.start();
            }
        }
    };

    // Updates the download button state; for Android games it re-polls every 500 ms
    private void checkState() {
        // If the view or downloader does not exist yet, nothing is reposted and polling waits for
        // the next reCheck.
        if (gameView != null && gameView.downloader != null) {
            if (!game.isAndroid()) {
                // Web games have one fixed state and are never polled again.
                if (!init) {
                    init = true;
                    gameView.downloader.setState(State.WEB);
                }
            } else {
                // Priority order: an installed package gives PLAY and is recorded in the installed
                // cache on every poll; otherwise a finished file gives INSTALL, an active download
                // gives DOWNLOADING, and anything else gives DOWNLOAD.
                if (isPackageInstalled(game.getPackageName())) {
                    gameView.downloader.setState(State.PLAY);
                    CacheInstance.addInstalled(context, game);
                } else {
                    if (gameView.downloader.isDownloaded())
                        gameView.downloader.setState(State.INSTALL);
                    else if (gameView.downloader.isDownloading())
                        gameView.downloader.setState(State.DOWNLOADING);
                    else
                        gameView.downloader.setState(State.DOWNLOAD);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(runnable);
                        // Reschedules the next check 500 ms later, which is how install and
                        // download progress made outside the screen shows up.
                        handler.postDelayed(runnable, 500);
                    }
                });
            }
        }
    }

    /**
     * Gets a token, then reports one view of this game; on success the local count goes up by one,
     * so 41 becomes 42 without fetching the game again.
     */
    private void setCounter() {
        ResultInterface resultInterface = new ResultClass() {
            @Override
            public void onResult(String result) {
                game.setView(game.getView() + 1);
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                oracle().setViewCounter(resultInterface, String.valueOf(game.getId()));
            }
        });
    }

    /**
     * Fetches the games in this game's category. The reply is parsed on a worker thread, each item
     * is replaced by its getTranslate() result, and the list is handed to gameView on the UI
     * thread, which also clears the refresh indicator.
     */
    public void getSimilarGames() {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                gameView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Game parsed = null;
                        try {
                            parsed = new Gson().fromJson(response, Game.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // An unreadable or empty reply gives an empty list, which clears the row.
                        final ArrayList<Game> games = new ArrayList<>();

                        if (parsed != null && parsed.getResult() != null && parsed.getResult().getItems() != null) {
                            for (Game temp : parsed.getResult().getItems()) {
                                Game newGame = temp.getTranslate();

                                // Null translations and the current game are dropped: if the
                                // category returns ids 7, 12 and 9 while game 12 is shown, the row
                                // shows 7 and 9.
                                if (newGame != null && newGame.getId() != game.getId()) {
                                    games.add(newGame);
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameView.fetchCategory(games);
                                gameView.setRefreshing(false);
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                gameView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                gameView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retry repeats the whole call, including a new token request.
                getSimilarGames();
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                oracle().getGameByCategory(resultInterface, String.valueOf(game.getCategory().getId()));
            }
        });
    }

    /**
     * First step of a download: asks for the product result for this game id and passes it on to
     * generateDownloadTicket. The downloader's spinner stays on across both requests.
     */
    public void getProduct() {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                gameView.downloader.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                com.velnovo.bazili.model.State state = new Gson().fromJson(response, com.velnovo.bazili.model.State.class);

                if (state == null || state.getResult() == null) {
                    // An empty body or a missing result is treated as an error with a null
                    // message.
                    onError(null);
                } else {
                    generateDownloadTicket(state.getResult());
                }
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                gameView.downloader.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                gameView.downloader.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getProduct();
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                oracle().getProductUrl(resultInterface, String.valueOf(game.getId()));
            }
        });
    }

    /**
     * Second step of a download: turns the product result into a ticket. Retry reuses the same
     * product result instead of asking for it again.
     */
    private void generateDownloadTicket(final String result) {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                gameView.downloader.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                com.velnovo.bazili.model.State state = new Gson().fromJson(response, com.velnovo.bazili.model.State.class);

                if (state == null || state.getResult() == null) {
                    onError(null);
                } else {
                    // The ticket's result starts the download, and only here does a successful
                    // chain turn the spinner off.
                    gameView.downloader.download(state.getResult());
                    gameView.downloader.setRefreshing(false);
                }
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                gameView.downloader.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                gameView.downloader.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                generateDownloadTicket(result);
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getDownloadTicket(resultInterface, result);
            }
        });
    }

    /**
     * Marks the downloader as downloading when DownloadInstance still holds a task for this game
     * id, for example when the screen is reopened during a download. Any exception is printed and
     * the flag is left unchanged.
     */
    private void resetState() {
        try {
            if (DownloadInstance.getInstance().getTask(game.getId()) != null) {
                gameView.downloader.downloading = true;
            }
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }
}
