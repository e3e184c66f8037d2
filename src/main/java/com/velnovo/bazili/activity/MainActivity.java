/*
 * Loads the signed-in user's data in four chained network requests and hosts the main screen view.
 * getUser_2 fetches the base user. getProfile, getWallet and getSubscription then each fetch one
 * more part, copy it onto the same User object and start the next step, so the order is fixed.
 * Only after the last step succeeds is the user stored through UserInstance and an UPDATE
 * broadcast sent. A failed step stops refreshing and shows an error, and its retry repeats just
 * that step. The activity also rechecks the user on update and clears cache entries for removed
 * packages when an activity result comes back.
 */
package com.velnovo.bazili.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.instance.CacheInstance;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.model.Subscription;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.MainView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Set in createViewObject and null until then.
     */
    private MainView mainView;
    public ArrayList sampleList = new ArrayList<>();
    public ArrayList<Collection> collections;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        // The status bar colour follows the text-colour mode: transparent when the text colour is
        // inverted, the fade colour resource otherwise.
        if (invertStatusBarTextColor()) {
            setStatusColor(Color.TRANSPARENT);
        } else {
            setStatusColorResource(R.color.fade);
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        mainView = new MainView(this);
        return mainView;
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
        // The check skips the recheck while mainView has not been created yet.
        if (mainView != null) {
            mainView.reCheckUser();
        }
    }

    // Loads the user, then chains profile, wallet and subscription requests.
    public void getUser_2() {
        // The same callback is handed both to the token lookup and to the user request below.
        final ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                // Refreshing is switched on here and stays on across all four steps; only the
                // subscription step's success or a step's error or connection handler turns it
                // off.
                MainActivity.this.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                User response = new Gson().fromJson(json,User.class);
                // A null parse or a missing result counts as a failure: it goes to onError with a
                // null message and the next step is not started.
                if (response != null && response.getResult() != null) {
                    getProfile(response.getResult());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(String message) {
                MainActivity.this.setRefreshing(false);
                // The callback itself is passed to showError along with the message, which is null
                // when the parse failed.
                MainActivity.this.showError(this, message);
            }

            @Override
            public void onConnection() {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showConnection(this);
            }

            @Override
            public void onRetry() {
                // Retrying this step reruns the whole chain, because a fresh user is fetched and
                // passed on to getProfile.
                getUser_2();
            }

        };

        // The request is only issued from inside the token callback, so it waits for TokenInstance
        // to supply a token; the token value itself is not used here.
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getUser(resultInterface);
            }
        });

    }

    /**
     * Second step: requests the user info and merges selected fields into the user from the first
     * step.
     */
    private void getProfile(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                MainActivity.this.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                User response = new Gson().fromJson(json,User.class);
                if (response != null && response.getResult() != null) {
                    // Only bio, first name, nickname, gender and birth date are copied; the other
                    // fields of user keep the values from the first request.
                    user.setBio(response.getResult().getBio());
                    user.setFirstName(response.getResult().getFirstName());
                    user.setNickName(response.getResult().getNickName());
                    user.setGender(response.getResult().getGender());
                    user.setBirthDate(response.getResult().getBirthDate());
                    getWallet(user);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(String message) {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showError(this, message);
            }

            @Override
            public void onConnection() {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showConnection(this);
            }

            @Override
            public void onRetry() {
                // Retry repeats only this step with the same user, so the first request is not
                // made again.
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

    /**
     * Third step: the wallet response is also parsed as a User, and only its balance is copied
     * over.
     */
    private void getWallet(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                MainActivity.this.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                User response = new Gson().fromJson(json,User.class);
                if (response != null && response.getResult() != null) {
                    user.setBalance(response.getResult().getBalance());
                    getSubscription(user);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(String message) {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showError(this, message);
            }

            @Override
            public void onConnection() {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showConnection(this);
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

    /**
     * Last step: Gson reads the subscription state as a Subscription whose result is an array.
     */
    private void getSubscription(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                MainActivity.this.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                Subscription response = new Gson().fromJson(json,Subscription.class);
                if (response != null && response.getResult() != null) {
                    Subscription[] subscription = response.getResult();
                    if (subscription != null) {
                        user.setSubscription(subscription);
                    }

                    // Success here ends the chain: refreshing stops, the completed user is stored
                    // through UserInstance, and UPDATE is sent through LocalBroadcastManager to
                    // in-app receivers.
                    MainActivity.this.setRefreshing(false);
                    UserInstance.setUser(user,context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(String message) {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showError(this, message);
            }

            @Override
            public void onConnection() {
                MainActivity.this.setRefreshing(false);
                MainActivity.this.showConnection(this);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any activity result, the package name saved under the deletepackage key is checked;
        // if one is stored and that package is no longer installed, it is removed from
        // CacheInstance and the view's adapter is notified.
        String packageName = BaseActivity.db(context).getString("deletepackage",null);
        if (packageName != null && !isPackageInstalled(packageName)) {
            CacheInstance.removeInstalled(context,packageName);
            mainView.notifyAdapter();
        }
    }

}
