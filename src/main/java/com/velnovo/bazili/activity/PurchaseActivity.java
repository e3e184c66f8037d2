/*
 * Runs the purchase screen for the plan held in AppInstance and offers two ways to buy it. For
 * online payment, checkCode and submit both create a basket first when none exists. submit then
 * finalizes the order, and getPaymentLink opens the returned link in a browser. For the
 * phone-number route, initPhoneNumber gets a subscription code, sendRequestMCI registers the
 * number, verifyPhoneNumber checks the SMS code, and getSubscriptionState polls until the
 * subscription is finalized. After that, getState checks the number and getUser_2, getProfile,
 * getWallet and getSubscription rebuild and store the user before the activity finishes. Every
 * network step builds its own ResultInterface whose onRetry reruns that same step, and the steps
 * share state through basket_id, order_id and subscriptionCode.
 */
package com.velnovo.bazili.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Checker;
import com.velnovo.bazili.model.Filter;
import com.velnovo.bazili.model.Plan;
import com.velnovo.bazili.model.State;
import com.velnovo.bazili.model.Subscription;
import com.velnovo.bazili.model.SubscriptionRequest;
import com.velnovo.bazili.model.SubscriptionResult;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.model.Voucher;
import com.velnovo.bazili.view.PurchaseView;
import com.google.gson.Gson;

public class PurchaseActivity extends BaseActivity {
  /**
   * Returned from createViewObject; the purchase steps read the typed phone number, SMS code and
   * voucher from it.
   */
  public PurchaseView purchaseView;
  public Plan         plan;
  /**
   * subscriptionCode is set by initPhoneNumber and reused by sendRequestMCI, verifyPhoneNumber and
   * the polling step. basket_id is set by createBasket and reset to null once a payment link
   * opens. order_id comes from the finalizeOrder response.
   */
  public String       subscriptionCode, basket_id, order_id;

  @Override
  public void onCreate() {
    // With no plan the screen closes at once, because createBasket and checkCode dereference plan;
    // the return also skips building the view.
    if (AppInstance.getInstance().getPlan() == null) {
      finish();
      return;
    }

    // Both branches draw under a full-screen layout; invertStatusBarTextColor picks between a
    // transparent status bar and the fade colour.
    setFullScreenStatus();
    if (invertStatusBarTextColor())
      setStatusColor(Color.TRANSPARENT);
    else
      setStatusColorResource(R.color.fade);

    // The plan is read once here, so later changes to the AppInstance plan are not seen by this
    // screen.
    plan = AppInstance.getInstance().getPlan();
    setContentView();

    // Hands the launch intent to onNewIntent, the same entry used when the activity later receives
    // a new intent.
    onNewIntent(getIntent());
  }

  @Override
  public View createViewObject() {
    // Assigns the field and returns the same view in one expression, so purchaseView is set
    // whenever the base class asks for the view.
    return purchaseView = new PurchaseView(this);
  }

  /**
   * First of four chained calls, reached only after getState confirms the subscription. It fetches
   * the user, stamps the phone number typed in the view onto the result and passes that result
   * object down the chain.
   */
  private void getUser_2() {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        final User user = new Gson().fromJson(response, User.class);
        // A blank or unparsable response, or one without a result, goes to onError(null), so the
        // spinner stops and a generic error shows.
        if (user == null || user.getResult() == null) onError(null);
        else {

          user.getResult().setPhoneNumber(purchaseView.phoneNumber);

          getProfile(user.getResult());

        }

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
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

    // The token is fetched first and the request is sent from its callback. The same
    // resultInterface is also handed to getToken, so its handlers cover that step as well.
    TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        context.oracle().getUser(resultInterface);
      }
    });
  }

  /**
   * Second step of the chain: it copies bio, first name, nickname, gender and birth date from the
   * profile response onto the user built by getUser_2, then moves on to the wallet.
   */
  private void getProfile(final User user) {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        User u = new Gson().fromJson(response, User.class);
        if (u == null || u.getResult() == null) onError(null);
        else {


          user.setBio(u.getResult().getBio());
          user.setFirstName(u.getResult().getFirstName());
          user.setNickName(u.getResult().getNickName());
          user.setGender(u.getResult().getGender());
          user.setBirthDate(u.getResult().getBirthDate());

          // The phone number is set again from the view, so the stored user always carries the
          // number used for this purchase.
          user.setPhoneNumber(purchaseView.phoneNumber);

          getWallet(user);

        }

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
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
      public void onResult(String state) {
        context.oracle().getUserInfo(resultInterface);
      }
    });
  }

  /**
   * Third step: only the balance is taken from the wallet response, and the same user object is
   * passed on.
   */
  private void getWallet(final User user) {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        User wallet = new Gson().fromJson(response, User.class);
        if (wallet == null || wallet.getResult() == null) onError(null);
        else {

          user.setBalance(wallet.getResult().getBalance());

          getSubscription(user);

        }

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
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
      public void onResult(String state) {
        context.oracle().getWallet(resultInterface);
      }
    });
  }

  /**
   * Last step: it attaches the subscriptions, saves the user and closes the screen. On success the
   * spinner is never cleared, because the activity finishes.
   */
  private void getSubscription(final User user) {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        Subscription subscription = new Gson().fromJson(response, Subscription.class);

        if (subscription == null || subscription.getResult() == null) onError(null);
        else {

          Subscription[] subs = subscription.getResult();

          // A present result with a null array leaves whatever subscriptions the user object
          // already had.
          if (subs != null) user.setSubscription(subs);

          // The user is saved through UserInstance and then read back into context.user, so the
          // context holds what UserInstance returns rather than the local object.
          UserInstance.setUser(user, context);
          context.user = UserInstance.getUser(context);

          // Broadcasts UPDATE locally so other screens listening for it can refresh with the new
          // user before this one finishes.
          LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));

          PurchaseActivity.this.finish();

        }
      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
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
      public void onResult(String state) {
        context.oracle().getSubscriptionState(resultInterface);
      }
    });
  }

  /**
   * Two-phase entry. Without a basket it calls createBasket(true), which calls submit again once
   * the response arrives. For example, a first tap leaves basket_id null, createBasket stores the
   * returned basket code, submit runs again and finalizes the order with that code, and
   * getPaymentLink follows.
   */
  public void submit() {
    if (basket_id == null) createBasket(true);
    else {

      final ResultInterface resultInterface = new ResultInterface() {
        @Override
        public void onBefore() {
          setRefreshing(true);
        }

        @Override
        public void onResult(String response) {

          setRefreshing(false);

          Filter filter = new Gson().fromJson(response, Filter.class);

          // order_id is replaced only when the response has a result, but the payment link is
          // requested either way.
          if (filter != null && filter.getResult() != null) {

            order_id = filter.getResult().getOrderCode();
          }

          getPaymentLink();

        }

        @Override
        public void onError(String error) {
          setRefreshing(false);
          showError(this, error);
        }

        @Override
        public void onConnection() {
          setRefreshing(false);
          showConnection(this);
        }

        @Override
        public void onRetry() {
          submit();
        }
      };

      // The basket code goes both as a call argument and inside the Filter body.
      final Filter filter = new Filter();
      filter.setBasketCode(basket_id);

      TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
        @Override
        public void onResult(String state) {
          context.oracle().finalizeOrder(resultInterface, basket_id, filter);
        }
      });

    }
  }

  /**
   * Checks the voucher typed in the view against the current basket and plan, creating the basket
   * first the same way submit does, with isSubmit false.
   */
  public void checkCode() {
    if (basket_id == null) createBasket(false);
    else {

      final ResultInterface resultInterface = new ResultInterface() {
        @Override
        public void onBefore() {
          setRefreshing(true);
        }

        @Override
        public void onResult(String response) {

          setRefreshing(false);

          Voucher voucher = new Gson().fromJson(response, Voucher.class);

          // A response without a result leaves the voucher display unchanged.
          if (voucher != null && voucher.getResult() != null) {
            purchaseView.fetchVoucher(voucher.getResult());
          }


        }

        @Override
        public void onError(String error) {
          // A failed check calls fetchVoucher(null) before the error shows.
          purchaseView.fetchVoucher(null);
          setRefreshing(false);
          showError(this, error);
        }

        @Override
        public void onConnection() {
          setRefreshing(false);
          showConnection(this);
        }

        @Override
        public void onRetry() {
          checkCode();
        }
      };

      TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
        @Override
        public void onResult(String state) {
          context.oracle().checkVoucher(resultInterface, basket_id, plan.getCode(), purchaseView.tempVoucher);
        }
      });

    }
  }

  /**
   * isSubmit records which caller asked for the basket, and onRetry passes it on so a retry
   * resumes the same flow.
   */
  private void createBasket(final boolean isSubmit) {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {
        setRefreshing(false);
        Filter filter = new Gson().fromJson(response, Filter.class);

        if (filter != null && filter.getResult() != null) basket_id = filter.getResult().getBasketCode();


        // Resumes the caller chosen by the flag once the response has been handled.
        if (isSubmit) submit();
        else checkCode();


      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        createBasket(isSubmit);
      }
    };

    final Filter filter = new Filter();
    filter.setPlanCode(plan.getCode());

    TokenInstance.getInstance().getToken(context, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        context.oracle().createBasket(resultInterface, plan.getCode(), filter);
      }
    });
  }

  /**
   * Asks for the online payment link for the current order_id and opens it. Unlike the other
   * steps, payOnline is called directly here, without fetching a token first.
   */
  private void getPaymentLink() {
    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {
        setRefreshing(false);

        State state = new Gson().fromJson(response, State.class);

        if (state != null && state.getResult() != null) {

          // The result string is handed to intentBrowse, which opens it outside the app.
          PurchaseActivity.this.context.intentBrowse(state.getResult());

          // Reset only after a link opens, so the next submit or checkCode starts with a new
          // basket.
          basket_id = null;

        }

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        getPaymentLink();
      }
    };

    oracle().payOnline(resultInterface, order_id);
  }


  /**
   * First step of the phone route: it requests a subscription code with an empty
   * SubscriptionRequest and keeps it in subscriptionCode for the following steps.
   */
  public void initPhoneNumber() {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        SubscriptionRequest subscriptionRequest = new Gson().fromJson(response, SubscriptionRequest.class);

        // A missing result or code ends the flow with a generic error and the spinner cleared,
        // before sendRequestMCI is reached.
        if (subscriptionRequest == null || subscriptionRequest.getResult() == null || subscriptionRequest.getResult().getCode() == null) {
          setRefreshing(false);
          showError(this, null);
        } else {

          subscriptionCode = subscriptionRequest.getResult().getCode();

          sendRequestMCI();

        }
      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        initPhoneNumber();
      }
    };

    TokenInstance.getInstance().getToken(this, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        oracle().getRequestId(resultInterface, new SubscriptionRequest());
      }
    });
  }

  /**
   * Registers the phone number from the view, as user name, under the stored subscription code.
   */
  private void sendRequestMCI() {

    final SubscriptionResult sub = new SubscriptionResult();
    sub.setUserName(purchaseView.phoneNumber);
    sub.setCode(subscriptionCode);

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        // The response body is not read; any successful reply calls setState(true) on the view.
        setRefreshing(false);
        purchaseView.setState(true);

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        sendRequestMCI();
      }
    };

    TokenInstance.getInstance().getToken(this, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        oracle().initMCI(resultInterface, subscriptionCode, sub);
      }
    });
  }

  /**
   * Sends the SMS code the user typed, tied to subscriptionCode, and branches on the status string
   * the response returns.
   */
  public void verifyPhoneNumber() {

    final SubscriptionResult sub = new SubscriptionResult();
    sub.setRequesterServiceRefCode(subscriptionCode);
    sub.setUserInput(purchaseView.smsCode);

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        SubscriptionResult subscriptionResult = new Gson().fromJson(response, SubscriptionResult.class);

        // A response without a status is treated as an error, with the spinner cleared and a
        // generic message shown.
        if (subscriptionResult == null || subscriptionResult.getResult() == null || subscriptionResult.getResult().getStatus() == null)
          onError(null);
        else {

          String status = subscriptionResult.getResult().getStatus();

          // Unknown statuses are ignored
          int mode = -1;

          // Maps the four known statuses to modes 0 to 3. Any other status keeps mode -1, matches
          // no case below, and leaves the spinner on as onBefore set it.
          switch (status) {
            case "Expired":
              mode = 0;
              break;

            case "Failed":
              mode = 1;
              break;

            case "MaxRetryReached":
              mode = 2;
              break;

            case "Success":
              mode = 3;
              break;
          }

          switch (mode) {

            case 0:
            case 1:
            case 2:
              setRefreshing(false);
              int s = -1;
              // Re-maps the three failure statuses to choose a reaction. "Failed" only shows a
              // toast and keeps the screen open for another try. "MaxRetryReached" and "Expired"
              // go back and then show a toast. For example, "Expired" gives mode 0 here, then s =
              // 2, so onBackPressed runs and its toast appears.
              switch (subscriptionResult.getResult().getStatus()){
                case "Failed":s= 0; break;
                case "MaxRetryReached":s= 1; break;
                case "Expired":s= 2; break;
              }

              switch (s){
                case 0: toast("کد اشتباه وارد شده است."); break;
                case 1:
                  onBackPressed();
                  toast("حداکثر تعداد دفعات ارسال کد گذشته است.");
                  break;

                case 2:
                  onBackPressed();
                  toast("زمان ورود کد گذشته است.");
                  break;

                default:
                  onBackPressed();
                   break;
              }
              break;

            case 3:
              setRefreshing(false);

              // "Success" does not finish the purchase by itself; it starts polling until the
              // carrier reports the subscription finalized.
              getSubscriptionState();

              break;
          }

        }


      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        verifyPhoneNumber();
      }
    };

    TokenInstance.getInstance().getToken(this, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        oracle().confirmInitMCI(resultInterface, sub);
      }
    });

  }

  /**
   * Polls the subscription state for subscriptionCode, fetching a token before each request. A
   * "Finalized" result, in any letter case, moves on to getState. A missing result shows a failure
   * toast and goes back. Any other value schedules the same call again.
   */
  private void getSubscriptionState() {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {

        State state = new Gson().fromJson(response, State.class);

        if (state == null || state.getResult() == null) {
          setRefreshing(false);
          toast("فرآیند اشتراک موفقیت آمیز نبود.");
          onBackPressed();
        } else {

          if (state.getResult().equalsIgnoreCase("Finalized")) {
            setRefreshing(false);
            getState();
          } else {

            // Retries after 2000 ms for as long as a non-final state comes back. The spinner is
            // not cleared between polls, so it stays on while waiting.
            postDelayed(new Runnable() {
              @Override
              public void run() {
                getSubscriptionState();
              }
            }, 2000);

          }

        }

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        getSubscriptionState();
      }
    };

    TokenInstance.getInstance().getToken(this, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        oracle().getMCISubState(resultInterface, subscriptionCode);
      }
    });
  }

  /**
   * Final check against the phone number. Only when Checker.isValid is true does the user refresh
   * chain start; otherwise a failure toast shows and the screen goes back.
   */
  private void getState() {

    final ResultInterface resultInterface = new ResultInterface() {
      @Override
      public void onBefore() {
        setRefreshing(true);
      }

      @Override
      public void onResult(String response) {


        Checker checker = new Gson().fromJson(response, Checker.class);
        if (checker != null && checker.isValid()) getUser_2();
        else {
          setRefreshing(false);
          toast("فرآیند اشتراک موفقیت آمیز نبود.");
          onBackPressed();
        }

      }

      @Override
      public void onError(String error) {
        setRefreshing(false);
        showError(this, error);
      }

      @Override
      public void onConnection() {
        setRefreshing(false);
        showConnection(this);
      }

      @Override
      public void onRetry() {
        getState();
      }
    };

    TokenInstance.getInstance().getToken(this, resultInterface, new TokenInstance.CallBack() {
      @Override
      public void onResult(String state) {
        oracle().getMCIState(resultInterface, purchaseView.phoneNumber);
      }
    });
  }

}
