/*
 * Splash screen. After the view is attached it fills the launch view, waits 5 seconds, and sends a
 * visitor with no stored user straight to MainActivity. Otherwise it chains four requests (user,
 * profile, wallet, subscription), each fetching a token first and filling the same User object.
 * The last step stores that user and redirects to MainActivity. A failing step turns off the
 * refresh indicator and shows an error, and its retry repeats only that step with the user built
 * so far.
 */
package com.velnovo.bazili.activity;

import android.view.View;

import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Subscription;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.LaunchView;
import com.google.gson.Gson;

public class LaunchActivity extends BaseActivity {
    private LaunchView launchView;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        launchView = new LaunchView(this);
        return launchView;
    }

    @Override
    public boolean isLaunchActivity() {
        return true;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        launchView.fetch();

        // The 5000 ms delay starts only after the view is attached, so the splash stays visible
        // for at least that long before any request.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                handshake();
            }
        }, 5000);
    }

    private void handshake() {
        // With no stored user, no network calls are made.
        if (UserInstance.isEmpty(context)) {
            redirect(MainActivity.class);
        } else {
            getUser_2();
        }
    }

    /**
     * First step: the parsed result becomes the User object that the next three steps fill in.
     */
    private void getUser_2() {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User user = new Gson().fromJson(result, User.class);

                // A missing body or result goes to onError with a null message, which shows the
                // error with a retry option.
                if (user == null || user.getResult() == null) {
                    onError(null);
                } else {
                    getProfile(user.getResult());
                }
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getUser_2();
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getUser(resultInterface);
            }
        });
    }

    private void getProfile(final User user) {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User temp = new Gson().fromJson(result, User.class);

                if (temp == null || temp.getResult() == null) {
                    onError(null);
                } else {
                    // Only these five profile fields are copied, and everything else keeps the
                    // values from the first step.
                    user.setBio(temp.getResult().getBio());
                    user.setFirstName(temp.getResult().getFirstName());
                    user.setNickName(temp.getResult().getNickName());
                    user.setGender(temp.getResult().getGender());
                    user.setBirthDate(temp.getResult().getBirthDate());

                    getWallet(user);
                }
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getProfile(user);
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getUserInfo(resultInterface);
            }
        });
    }

    private void getWallet(final User user) {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User temp = new Gson().fromJson(result, User.class);

                if (temp == null || temp.getResult() == null) {
                    onError(null);
                } else {
                    // The wallet reply is parsed as a User, but only its balance is taken.
                    user.setBalance(temp.getResult().getBalance());

                    getSubscription(user);
                }
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getWallet(user);
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getWallet(resultInterface);
            }
        });
    }

    private void getSubscription(final User user) {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Subscription subscription = new Gson().fromJson(result, Subscription.class);

                if (subscription == null || subscription.getResult() == null) {
                    onError(null);
                } else {
                    Subscription[] subscriptions = subscription.getResult();

                    if (subscriptions != null) {
                        user.setSubscription(subscriptions);
                    }

                    // The user is stored only after all four steps succeed, so a failure at an
                    // earlier step never writes a partial user.
                    UserInstance.setUser(user, context);
                    context.redirect(MainActivity.class);
                }
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getSubscription(user);
            }
        };

        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getSubscriptionState(resultInterface);
            }
        });
    }
}
