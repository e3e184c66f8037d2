/*
 * Drives sign-up, sign-in and password reset against the remote API, each step being an
 * asynchronous call whose success callback starts the next step. Sign-up runs checkUserExist,
 * register and confirmRegister, then verify (from a typed code or a link through onNewIntent),
 * then confirmVerify, which polls until the registration is finalized and then calls login. A
 * successful login runs getUser_2, optionally activateTrialPlan, then getProfile, getWallet and
 * getSubscription, which fill one User object, save it with the password, broadcast
 * BaseActivity.UPDATE and finish the activity. Reset runs getResetToken, verifyResetToken and
 * resetPassword, which move the view to pages 4, 5 and 1. State shared between steps lives in
 * requestCode, activateTrial and the public fields of the AuthenticationView.
 */
package com.velnovo.bazili.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Request;
import com.velnovo.bazili.model.Result;
import com.velnovo.bazili.model.State;
import com.velnovo.bazili.model.Subscription;
import com.velnovo.bazili.model.Token;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.AuthenticationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

/**
 * Every request is built from fields read off authenticationView when the method runs, so a retry
 * re-reads whatever the user has typed since the first attempt.
 */
public class AuthenticationActivity extends BaseActivity {

    public boolean isRegister = true;

    private AuthenticationView authenticationView;

    /**
     * Server code for the current registration, stored by register and read by confirmRegister,
     * verify, confirmVerify, activateTrialPlan and the link check in onNewIntent; it stays null
     * until a register call in this activity succeeds.
     */
    private String requestCode;

    /**
     * Created in onCreate and used by the login, sign_up and RegisterSucceeded events, so none of
     * the flows may run before onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set to true only by confirmVerify, just before it calls login, so getUser_2 can tell a fresh
     * registration from a plain login and activate the trial plan first.
     */
    private boolean activateTrial = false;

    private AlertDialog errorDialog = null;

    /**
     * The analytics instance is obtained before the content view is set, so it exists before any
     * view action can start a flow.
     */
    @Override
    public void onCreate() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
    }

    /**
     * Assigns authenticationView while returning it, so every flow method reads the same view
     * instance whose input fields and pages it drives.
     */
    @Override
    public View createViewObject() {
        return authenticationView = new AuthenticationView(this);
    }

    /**
     * Requests an access token with the password grant using the typed username and password; on a
     * usable token it stores it and continues with getUser_2.
     */
    public void login() {

        final Token request = new Token();
        request.setPassword(authenticationView.password);
        // An email is sent as typed; otherwise the first character is dropped and "98" is
        // prepended, e.g. 09121234567 becomes 989121234567, so a non-email auth must have at least
        // one character.
        if (isValidEmail(authenticationView.auth)) {
            request.setUsername(authenticationView.auth);
        } else {
            request.setUsername("98" + authenticationView.auth.substring(1));
        }
        request.setClient_id("bazili_android_app");
        request.setScope("paroo.sales paroo.subscription paroo.ufa paroo.apigateway paroo.productcatalog infra.identity paroo.bazili");
        request.setClient_secret("YOUR_CLIENT_SECRET");
        request.setGrant_type("password");

        // Every flow in this class uses the same callback shape: onBefore starts the refresh
        // indicator, and onError and onConnection stop it and show a dialog passing this callback,
        // whose onRetry re-runs the step.
        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Token token = new Gson().fromJson(result, Token.class);
                // An access token equal to "0" is rejected the same way as a missing one.
                if (token != null && token.getResult() != null && token.getResult().getAccessToken() != null && !token.getResult().getAccessToken().equals("0")) {
                    // The token is stored before getUser_2 runs, so the later profile calls are
                    // made with the new login.
                    TokenInstance.getInstance().setToken(token, context);
                    AdTrace.trackEvent(new AdTraceEvent("9zjwb7"));
                    Bundle bundle = new Bundle();
                    bundle.putString("username", authenticationView.auth);
                    mFirebaseAnalytics.logEvent("login", bundle);
                    // From here the chain continues through getUser_2, and the wait dialog stays
                    // up until getSubscription or an error closes it.
                    getUser_2();
                } else if (token != null && token.getResult() != null && token.getResult().getResultType() != null && token.getResult().getResultType().equals("InvalidUserNameOrPassword"))
                    onError("شماره تلفن یا رمز عبور اشتباه است");
                else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            // Dismisses the wait dialog before retrying; login then builds a new Token request
            // from the current view fields.
            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
                login();
            }
        };
        // The oracle request is issued only from TokenInstance's callback, never directly, and the
        // token string passed there is not used by this code.
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().getToken(resultInterface, request);
            }
        });
    }

    /**
     * Asks the server whether auth is already registered; only an unused auth moves the view to
     * page 2 and starts register.
     */
    public void checkUserExist() {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Request request = new Gson().fromJson(result, Request.class);
                if (request != null && request.getResult() != null) {
                    // A duplicate auth stops the flow with a toast and leaves the view on its
                    // current page.
                    if (request.getResult().getIsDuplicated()) {
                        setRefreshing(false);
                        toast("این شماره تلفن قبلا استفاده شده است");
                    } else {
                        setRefreshing(false);
                        authenticationView.setPage(2);
                        register();
                    }
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                checkUserExist();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().checkUserExist(resultInterface, authenticationView.auth);
            }
        });
    }

    /**
     * Starts registration and keeps the returned code in requestCode for the confirmation,
     * verification and trial steps.
     */
    public void register() {

        final Request request = new Request();
        request.setPassword(authenticationView.password);
        request.setUsername(authenticationView.auth);
        // The plan provider code follows checkIsPhoneNumber, so an auth without Latin letters is
        // registered on the SMS plan and any other auth on the email plan.
        if (checkIsPhoneNumber())
            request.setPlanProviderCode("bazili-organic-free-sms");
        else
            request.setPlanProviderCode("bazili-organic-free-email");

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Request request = new Gson().fromJson(result, Request.class);
                if (request != null && request.getResult() != null) {
                    // requestCode must be set before confirmRegister runs, because that call sends
                    // it both as an argument and inside the User body.
                    requestCode = request.getResult().getCode();
                    AdTrace.trackEvent(new AdTraceEvent("vwed4b"));
                    Bundle bundle = new Bundle();
                    bundle.putString("username", authenticationView.auth);
                    mFirebaseAnalytics.logEvent("sign_up", bundle);
                    confirmRegister();
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                register();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().register(resultInterface, request);
            }
        });
    }

    private boolean checkIsPhoneNumber() {
        return !authenticationView.auth.matches(".*[a-zA-Z].*");
    }

    /**
     * Sends the registration details under requestCode; on success it only stops the refresh
     * indicator and waits for verify to be started by the view or by onNewIntent.
     */
    private void confirmRegister() {

        final User request = new User();
        request.setPassword(authenticationView.password);
        request.setConfirm(authenticationView.password);
        request.setUserName(authenticationView.auth);
        // The email flag is the boolean result of isValidEmail, not an address.
        request.setEmail(isValidEmail(authenticationView.auth));
        request.setCode(requestCode);

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                setRefreshing(false);
            }

            @Override
            public void onError(String message) {
                // A Paroo.Subscription.AlreadySubscribed error is treated as an existing account
                // and goes straight to login with the same username and password.
                if (message != null && message.equalsIgnoreCase("Paroo.Subscription.AlreadySubscribed"))
                    login();
                else {
                    setRefreshing(false);
                    showError(this, message);
                }
                // Runs for both branches, so the wait dialog is closed whether login was started
                // or an error dialog shown.
                authenticationView.dismissWaitDialog();
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                confirmRegister();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().confirmRegister(resultInterface, requestCode, request);
            }
        });
    }

    /**
     * Checks the one-time code in authenticationView.code against requestCode; it can be called
     * from the view or from onNewIntent after a link fills the code.
     */
    public void verify() {

        final Request request = new Request();
        request.setRequesterServiceRefCode(requestCode);
        request.setUserInput(authenticationView.code);
        if (checkIsPhoneNumber())
            request.setPlanProviderCode("bazili-organic-free-sms");
        else
            request.setPlanProviderCode("bazili-organic-free-email");

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Result _result = new Gson().fromJson(result, Result.class);
                if (_result != null && _result.getResult() != null && _result.getResult().getStatus() != null) {
                    String status = _result.getResult().getStatus();
                    switch (status) {
                        // Only Success continues, showing the wait dialog for the polling and
                        // login chain that follows.
                        case "Success":
                            authenticationView.showWaitDialog();
                            confirmVerify();
                            break;
                        case "Failed":
                            setRefreshing(false);
                            toast("کد اشتباه وارد شده است.");
                            break;
                        // MaxRetryReached and Expired both leave the code screen through
                        // onBackPressed and then show a toast, while Failed keeps the screen so
                        // the user can type again.
                        case "MaxRetryReached":
                            setRefreshing(false);
                            onBackPressed();
                            toast("حداکثر تعداد دفعات ارسال کد گذشته است.");
                            break;
                        case "Expired":
                            setRefreshing(false);
                            onBackPressed();
                            toast("زمان ورود کد گذشته است.");
                            break;
                        // An unknown status is handled as a generic error with a null message.
                        default:
                            authenticationView.dismissWaitDialog();
                            onError(null);
                            break;
                    }
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
                verify();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().verifyOTP(resultInterface, request);
            }
        });
    }

    /**
     * Polls the registration state for requestCode; any result other than Finalized schedules
     * another call after 2000 ms, so polling ends only on Finalized, a null result or an error
     * callback.
     */
    private void confirmVerify() {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                State state = new Gson().fromJson(result, State.class);
                if (state != null && state.getResult() != null) {
                    // The state string is compared ignoring case, so FINALIZED or finalized also
                    // ends the polling.
                    if (state.getResult().equalsIgnoreCase("Finalized")) {
                        AdTrace.trackEvent(new AdTraceEvent("1t2937"));
                        Bundle bundle = new Bundle();
                        bundle.putString("username", authenticationView.auth);
                        mFirebaseAnalytics.logEvent("RegisterSucceeded", bundle);
                        // Must be set before login, because getUser_2 reads it after the token
                        // arrives.
                        activateTrial = true;
                        login();
                    } else {
                        // Poll again until the registration is finalized
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmVerify();
                            }
                        }, 2000);
                    }
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
                confirmVerify();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().confirmVerify(resultInterface, requestCode);
            }
        });
    }

    /**
     * Activates the trial plan for requestCode; the user object is not sent and is only passed on
     * to getProfile when the response has a result.
     */
    private void activateTrialPlan(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Request request = new Gson().fromJson(result, Request.class);
                if (request != null && request.getResult() != null)
                    getProfile(user);
                else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
                activateTrialPlan(user);
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().activateTrialPlan(resultInterface, requestCode);
            }
        });
    }

    /**
     * Fetches the signed-in user and starts the chain that fills that object; the chain continues
     * only when the response has a result.
     */
    private void getUser_2() {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User user = new Gson().fromJson(result, User.class);
                if (user != null && user.getResult() != null) {
                    // After a registration confirmVerify has set activateTrial, so the trial step
                    // runs before the profile; a plain login goes straight to getProfile.
                    if (activateTrial)
                        activateTrialPlan(user.getResult());
                    else
                        getProfile(user.getResult());
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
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

    /**
     * Copies profile fields from the user-info response into the user object from getUser_2, which
     * is then passed on, so the saved user combines the getUser, getUserInfo, getWallet and
     * subscription responses.
     */
    private void getProfile(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User _user = new Gson().fromJson(result, User.class);
                if (_user != null && _user.getResult() != null) {
                    // Only bio, first name, nickname, gender and birth date are copied; every
                    // other field of user keeps the value from getUser_2.
                    user.setBio(_user.getResult().getBio());
                    user.setFirstName(_user.getResult().getFirstName());
                    user.setNickName(_user.getResult().getNickName());
                    user.setGender(_user.getResult().getGender());
                    user.setBirthDate(_user.getResult().getBirthDate());
                    getWallet(user);
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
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
     * Adds the wallet balance to the same user object and hands it to getSubscription.
     */
    private void getWallet(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                User _user = new Gson().fromJson(result, User.class);
                if (_user != null && _user.getResult() != null) {
                    user.setBalance(_user.getResult().getBalance());
                    getSubscription(user);
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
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
     * Last step of the login chain: it adds subscriptions, persists the user and password,
     * notifies listeners and closes the activity.
     */
    private void getSubscription(final User user) {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The wait dialog is closed as soon as a response arrives, before the result is
                // checked; the error path closes it again.
                authenticationView.dismissWaitDialog();
                Subscription subscription = new Gson().fromJson(result, Subscription.class);
                if (subscription != null && subscription.getResult() != null) {
                    Subscription[] subs = subscription.getResult();
                    // A null subscription array leaves the user's subscription field as it came
                    // from the earlier calls.
                    if (subs != null)
                        user.setSubscription(subs);
                    // The password and user are saved before the broadcast. Receivers of
                    // BaseActivity.UPDATE may read the stored user as soon as they get it.
                    UserInstance.setPassword(authenticationView.password, context);
                    UserInstance.setUser(user, context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));
                    finish();
                } else
                    onError(null);
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                authenticationView.dismissWaitDialog();
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                authenticationView.dismissWaitDialog();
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

    /**
     * Handles a link that carries the request code and OTP; it only acts when that code matches
     * requestCode, so a link arriving before register has succeeded is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null)
            return;
        try {
            if (intent.getDataString() != null) {
                // Link data carries the request code after "r=" and the OTP after "&p="
                String data = intent.getDataString();
                String code = data.substring(data.lastIndexOf("r=") + 2, data.lastIndexOf("&p="));
                String otp = data.substring(data.lastIndexOf("&p=") + 3);
                // The code match ignores case, and the OTP is put both into the visible field and
                // into authenticationView.code, which verify reads.
                if (requestCode != null && code.equalsIgnoreCase(requestCode)) {
                    authenticationView.setSmsCode(otp);
                    authenticationView.code = otp;
                    verify();
                }
            }
        } catch (Throwable e) {
            // Any parse failure, such as substring throwing when "&p=" is absent, is caught here
            // and only printed, so the activity keeps its current page.
            e.printStackTrace();
        }
    }

    /**
     * Requests a password-reset code for registeredAuth and moves the view to page 4 only when the
     * server reports success.
     */
    public void getResetToken() {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Result _result = new Gson().fromJson(result, Result.class);
                if (_result != null && _result.getResult() != null && _result.getResult().getSucceeded()) {
                    setRefreshing(false);
                    // Page 4 is where the reset code is entered before verifyResetToken runs.
                    authenticationView.setPage(4);
                } else
                    onError(null);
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
                setRefreshing(false);
                getResetToken();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                // As in login, an email is sent as typed and a number gets the "98" prefix.
                // verifyResetToken and resetPassword send registeredAuth unchanged.
                context.oracle().getResetToken(resultInterface, isValidEmail(authenticationView.registeredAuth) ? authenticationView.registeredAuth : "98" + authenticationView.registeredAuth.substring(1));
            }
        });
    }

    /**
     * Checks the reset code in resetCode for registeredAuth; success opens page 5, and a false
     * result keeps the current page with a toast.
     */
    public void verifyResetToken() {

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Result _result = new Gson().fromJson(result, Result.class);
                if (_result != null && _result.getResult() != null) {
                    if (_result.getResult().getSucceeded()) {
                        setRefreshing(false);
                        authenticationView.setPage(5);
                    } else {
                        setRefreshing(false);
                        toast("کد اشتباه وارد شده است.");
                    }
                } else {
                    setRefreshing(false);
                    // A response without a result passes the raw response text to onError as the
                    // message.
                    onError(result);
                }
            }

            @Override
            public void onError(String message) {
                authenticationView.dismissWaitDialog();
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
                setRefreshing(false);
                verifyResetToken();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().verifyResetToken(resultInterface, authenticationView.registeredAuth, authenticationView.resetCode);
            }
        });
    }

    /**
     * Sends the new password with resetCode as the reset token; success shows a toast and returns
     * the view to page 1.
     */
    public void resetPassword() {

        final Request request = new Request();
        request.setPassword(authenticationView.newPassword);
        request.setUsername(authenticationView.registeredAuth);
        // The same resetCode checked by verifyResetToken is sent as the token, so it must not
        // change between the two steps.
        request.setResettoken(authenticationView.resetCode);

        final ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Result _result = new Gson().fromJson(result, Result.class);
                if (_result != null && _result.getResult() != null && _result.getResult().getSucceeded()) {
                    toast("رمز عبور با موفقیت تغییر یافت");
                    setRefreshing(false);
                    authenticationView.setPage(1);
                } else
                    onError(null);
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

            // Unlike the other reset steps, this retry does not stop the refresh indicator first;
            // resetPassword rebuilds the request from the current view fields.
            @Override
            public void onRetry() {
                resetPassword();
            }
        };
        TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
            @Override
            public void onResult(String token) {
                context.oracle().resetPassword(resultInterface, request);
            }
        });
    }

    /**
     * Closes the view's wait dialog while the window still exists, because a network callback may
     * still have it open when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        authenticationView.dismissWaitDialog();
        super.onDestroy();
    }
}
