/*
 * Caches one access token for the whole process and hands it out through CallBack. getToken
 * returns the cached token at once, or asks context.oracle() for a new one. It uses a password
 * grant with the stored user's credentials when a user exists, and a client credentials grant
 * otherwise. setToken keeps a good response, saves it through UserInstance and schedules this
 * object's run to mark it expired after its lifetime. clear drops the token, so the next getToken
 * requests again.
 */
package com.velnovo.bazili.instance;

import android.content.Context;
import android.os.Handler;

import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Token;
import com.velnovo.bazili.model.User;
import com.google.gson.Gson;

public class TokenInstance implements Runnable {
    private static final TokenInstance ourInstance = new TokenInstance();
    private String accessToken;

    private long accessTokenLifetime;
    private boolean expired;
    /**
     * Created when the class is first loaded, so run is posted to the looper of the thread that
     * first calls getInstance.
     */
    private Handler handler = new Handler();

    private TokenInstance() {
    }

    public static TokenInstance getInstance() {
        return ourInstance;
    }

    public String getAccess() {
        return accessToken;
    }

    public void getToken(BaseActivity context, ResultInterface resultInterface, CallBack callBack) {
        // Any one of these asks for a new token: run has fired, none was ever set, or clear reset
        // the lifetime to 0.
        if (expired || accessToken == null || accessTokenLifetime <= 0) {
            Token request = new Token();
            User user = UserInstance.getUser(context);
            if (user != null) {
                request.setClient_id("YOUR_CLIENT_ID");
                request.setClient_secret("YOUR_CLIENT_SECRET");
                request.setGrant_type("password");
                request.setScope("paroo.identity paroo.multitenancy paroo.apigateway infra.identity infra.cdn  paroo.productcatalog paroo.sales paroo.upm paroo.ufa paroo.contactus paroo.iprange gateway.panel.api app.portal app.panel paroo.subscription");
                request.setUsername(user.getUsername());
                // A password kept on the user object is used first; otherwise the one UserInstance
                // stores separately is sent.
                if (user.getPassword() != null) request.setPassword(user.getPassword());
                else request.setPassword(UserInstance.getPassword(context));
            } else {
                request.setClient_id("YOUR_CLIENT_ID");
                request.setClient_secret("YOUR_CLIENT_SECRET");
                request.setGrant_type("client_credentials");
                request.setScope("paroo.identity paroo.multitenancy paroo.apigateway infra.identity infra.cdn  paroo.productcatalog paroo.sales paroo.upm paroo.ufa paroo.contactus paroo.iprange gateway.panel.api app.portal app.panel paroo.subscription");

            }
            context.oracle().getToken(new ResultInterface() {
                @Override
                public void onBefore() {
                    resultInterface.onBefore();
                }

                @Override
                public void onResult(String json) {
                    Token response = new Gson().fromJson(json, Token.class);
                    // A response with no token, or with a lifetime of 0 or less, goes to the
                    // caller's onError with null, and callBack is not called.
                    if (response == null || response.getResult() == null || response.getResult().getAccessToken() == null || response.getResult().getAccessTokenLifetime() <= 0) {
                        onError(null);
                    } else {
                        setToken(response, context);
                        // callBack runs only after setToken, so getAccess already returns the new
                        // token inside it.
                        callBack.onResult(accessToken);
                    }
                }

                @Override
                public void onError(String error) {
                    resultInterface.onError(error);
                }

                @Override
                public void onConnection() {
                    resultInterface.onConnection();
                }

                @Override
                public void onRetry() {
                    resultInterface.onRetry();
                }
            }, request);
        } else callBack.onResult(accessToken);
    }

    public void setToken(Token result, Context context) {
        // The lifetime is used unchanged as the postDelayed delay in milliseconds, so 3600000
        // marks the token expired one hour later.
        accessTokenLifetime = result.getResult().getAccessTokenLifetime();
        accessToken = result.getResult().getAccessToken();
        expired = false;
        UserInstance.setToken(accessToken, context);
        // Removing first keeps a single pending expiry; without it, an older and shorter timer
        // could expire a fresh token.
        handler.removeCallbacks(this);
        handler.postDelayed(this, accessTokenLifetime);
    }

    @Override
    public void run() {
        // Only marks the token stale; nothing is fetched here, and the next getToken requests a
        // new one.
        expired = true;
    }

    /**
     * expired is left false, but the null token still makes the next getToken request a new one.
     */
    public void clear() {
        accessTokenLifetime = 0;
        accessToken = null;
        expired = false;
        handler.removeCallbacks(this);
    }

    public interface CallBack {
        void onResult(String token);
    }
}
