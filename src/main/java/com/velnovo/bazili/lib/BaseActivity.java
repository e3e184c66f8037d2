/*
 * Base activity for the app's screens. It loads the stored user and user type, then runs the
 * subclass's no-argument onCreate. After that it listens on four local broadcast actions, which
 * drive the exit, update, message and basket hooks. It also builds API objects through Binder and
 * keeps the push token and topic subscriptions in step with the server. Logging out clears stored
 * preferences except the saved dimensions. It then re-attaches the launch activity, or broadcasts
 * EXIT so that every other BaseActivity finishes with RESULT_EXIT.
 */
package com.velnovo.bazili.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.lib.activity.ViewManager;
import com.velnovo.bazili.lib.fcm.MessagingService;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.model.FirebaseToken;
import com.velnovo.bazili.lib.oracle.Binder;
import com.velnovo.bazili.lib.oracle.Rest;
import com.velnovo.bazili.lib.oracle.interfaces.ApiAttributes;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.dialog.DialogCompiler;
import com.velnovo.bazili.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.annotation.Annotation;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends ViewManager {

    /**
     * Action names for LocalBroadcastManager. An intent sent with one of them reaches the matching
     * receiver in every BaseActivity still registered, between onCreate and onDestroy.
     */
    public final static String PUSH = "BaseActivity.PUSH";
    public final static String EXIT = "BaseActivity.EXIT";
    public final static String UPDATE = "BaseActivity.UPDATE";
    public final static String BASKET = "BaseActivity.BASKET";

    /**
     * isClosed becomes true in finish or onDestroy. isPaused follows onPause and onResume.
     */
    public boolean isClosed, isPaused;

    /**
     * Set to this in onCreate, so it is null before that point.
     */
    public BaseActivity context;
    public User user;
    public String userType;
    /**
     * Set as the result by exitReceiver. The launch activity's onActivityResult treats it like
     * RESULT_OK.
     */
    public static final int RESULT_EXIT = 28289371;

    /**
     * The launch activity ignores EXIT. Every other activity sets RESULT_EXIT and finishes, so the
     * stack unwinds back to the launch activity.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLaunchActivity()) return;
            BaseActivity.this.setResult(RESULT_EXIT);
            finish();
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // firstTime is read before the user is reloaded, so push registration runs only
                // when a user appears where none was loaded. For example, a null user at creation
                // followed by a login UPDATE registers once, and later UPDATEs skip it.
                boolean firstTime = user == null;
                user = UserInstance.getUser(context);
                userType = UserInstance.getUserType(context);
                if (user != null && firstTime) checkForPushRegistration();
                updateActivity();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    private BroadcastReceiver basketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateBasket();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateMessages();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userType = UserInstance.getUserType(context);
        user = UserInstance.getUser(context);
        // The subclass hook runs after user and userType are loaded but before the receivers are
        // registered. Broadcasts sent during subclass setup therefore don't reach this activity.
        onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(EXIT));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(PUSH));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(basketReceiver, new IntentFilter(BASKET));
        checkForPushRegistration();
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        // Final, so every screen gets the Calligraphy-wrapped context and subclasses can't bypass
        // it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void finish() {
        // Set before super.finish() so that code running afterwards can check isClosed.
        isClosed = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosed = true;
        // Removes exactly the four receivers registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(basketReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /**
     * Required setup hook. It is called from the final onCreate(Bundle) after the user fields are
     * filled.
     */
    public abstract void onCreate();

    /**
     * Empty defaults for the UPDATE, PUSH and BASKET receivers. Subclasses override only the ones
     * they need.
     */
    public void updateActivity() {

    }

    public void updateMessages() {

    }

    public void updateBasket() {

    }

    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    public final void logout() {
        BaseActivity.logout(this);
    }

    /**
     * The dimensions are read before the preferences are wiped. They are written back only if
     * exactly two values were stored, so a null or differently sized array is dropped.
     * setIntroduced runs after the clear, so it is not wiped with the rest.
     */
    public static void logout(Context context) {
        float[] oldDimen = getDimen(context);
        db(context).edit().clear().apply();
        if (oldDimen != null && oldDimen.length == 2) setDimen(context, oldDimen);
        UserInstance.setIntroduced(context);
        // A launch activity restarts itself through onAttached. Any other context broadcasts EXIT
        // so that open non-launch screens finish.
        if (context instanceof BaseActivity && ((BaseActivity) context).isLaunchActivity())
            ((BaseActivity) context).onAttached();
        else
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EXIT));
    }

    /**
     * Each call builds a new instance through Binder. Every method invoked on it hands its
     * ResultInterface, Rest, method annotations and per-argument annotations to this callback,
     * which starts the request with rest.connect.
     */
    public static <T extends ApiAttributes> T oracle(Context context, Class<T> model) {
        return Binder.createInstance(model, context, new Binder.BindComplete() {
            @Override
            public void onCall(ResultInterface async, Rest rest, Annotation[] methodAnnotations, HashMap<Binder.BinderObject, Annotation[]> arguments) {
                rest.connect(async, methodAnnotations, arguments);
            }
        });
    }

    public final <T extends ApiAttributes> T oracle(Class<T> model) {
        return oracle(this, model);
    }

    public final Api oracle() {
        return oracle(this, Api.class);
    }

    /**
     * With no stored token, MessagingService.check runs instead. With an updated token and a
     * non-empty user, the new token is sent. Only onResult saves the new token as the old one, so
     * onError leaves the stored token unchanged.
     */
    private void checkForPushRegistration() {
        final FirebaseToken token = UserInstance.getPushToken(this);
        if (token == null) MessagingService.check(this);
        else if (token.hasUpdate() && !UserInstance.isEmpty(this)) {
            User user = new User();
            user.setPush_token(token.getNewToken());
            oracle().getProductCatalogSlider(new ResultInterface() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onConnection() {

                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onResult(String value) {
                    token.setOldToken(token.getNewToken());
                    UserInstance.setPushToken(BaseActivity.this, token);
                }

                @Override
                public void onError(String string) {

                }
            }, user);
            // Subscribes to two topics, "all" and "users". Either subscription succeeding on its
            // own sets the subscribed flag.
            if (!UserInstance.isSubscribedFcm(this)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) UserInstance.subscribeFcm(BaseActivity.this);
                    }
                });
                FirebaseMessaging.getInstance().subscribeToTopic("users").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) UserInstance.subscribeFcm(BaseActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // redirects are handled only by the launch activity; result code 1 is ignored
        if (isLaunchActivity() && requestCode == REDIRECT && resultCode != 1) {
            // For a REDIRECT result, RESULT_EXIT or RESULT_OK re-attaches the launch activity. Any
            // other code except 1, such as RESULT_CANCELED (0), finishes it.
            if (resultCode == RESULT_EXIT || resultCode == Activity.RESULT_OK)
                onAttached();
            else finish();
        }
    }
}
