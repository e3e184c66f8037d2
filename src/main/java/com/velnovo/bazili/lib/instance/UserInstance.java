/*
 * Keeps the signed-in user's session values in the key/value store returned by BaseActivity.db.
 * User and FirebaseToken objects are written as Gson JSON strings and parsed back on read, while
 * strings and flags are stored directly. Getters return null or false when nothing has been saved,
 * and isEmpty treats a missing user as logged out.
 */
package com.velnovo.bazili.lib.instance;

import android.content.Context;

import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.model.FirebaseToken;
import com.velnovo.bazili.model.User;
import com.google.gson.Gson;

public class UserInstance {

    /**
     * Each constant is the storage key for one value, so renaming one leaves data saved under the
     * old key unread.
     */
    private static final String USER = "USER_";
    private static final String PASSWORD = "PASSWORD_";
    private static final String TOKEN = "TOKEN_";
    private static final String TYPE = "TYPE_";
    private static final String SUBSCRIBE = "SUBSCRIBE_";
    private static final String AUTH_PUSH = "AUTH_PUSH_";
    private static final String INTRO = "INTRO_";
    private static final String FILTER = "FILTER_";
    private static final String HANDSHAKE = "HANDSHAKE_";

    /**
     * The whole User is written as one JSON string, and a later call replaces it.
     */
    public static void setUser(User user, Context context) {
        BaseActivity.db(context).edit().putString(USER, new Gson().toJson(user)).apply();
    }

    public static User getUser(Context context) {
        // Null when no user has been saved yet.
        String user = BaseActivity.db(context).getString(USER, null);
        if (user != null)
            return new Gson().fromJson(user, User.class);
        return null;
    }

    public static void setToken(String token, Context context) {
        BaseActivity.db(context).edit().putString(TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return BaseActivity.db(context).getString(TOKEN, null);
    }

    public static void setPassword(String password, Context context) {
        BaseActivity.db(context).edit().putString(PASSWORD, password).apply();
    }

    public static String getPassword(Context context) {
        return BaseActivity.db(context).getString(PASSWORD, null);
    }

    public static void setUserType(String userType, Context context) {
        BaseActivity.db(context).edit().putString(TYPE, userType).apply();
    }

    public static String getUserType(Context context) {
        return BaseActivity.db(context).getString(TYPE, null);
    }

    public static void subscribeFcm(Context context) {
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    public static boolean isSubscribedFcm(Context context) {
        // False until subscribeFcm has run; no method here sets it back to false.
        return BaseActivity.db(context).getBoolean(SUBSCRIBE, false);
    }

    /**
     * MessagingService.saveToken writes through this after merging in each new FCM token.
     */
    public static void setPushToken(Context context, FirebaseToken firebase) {
        BaseActivity.db(context).edit().putString(AUTH_PUSH, new Gson().toJson(firebase)).apply();
    }

    public static FirebaseToken getPushToken(Context context) {
        String push = BaseActivity.db(context).getString(AUTH_PUSH, null);
        if (push != null)
            return new Gson().fromJson(push, FirebaseToken.class);
        return null;
    }

    public static boolean isIntroduced(Context context) {
        // False until setIntroduced has run once.
        return BaseActivity.db(context).getBoolean(INTRO, false);
    }

    public static void setIntroduced(Context context) {
        BaseActivity.db(context).edit().putBoolean(INTRO, true).apply();
    }

    /**
     * True whenever no user JSON is stored; MessagingService checks this to suppress pushes.
     */
    public static boolean isEmpty(Context context) {
        return getUser(context) == null;
    }

}
