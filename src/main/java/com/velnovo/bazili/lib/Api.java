/*
 * Declares the game store's REST endpoints as annotated methods on one interface.
 * BaseActivity.oracle turns it into a working object through Binder, and each call is forwarded to
 * Rest.connect with the method's annotations and its arguments' annotations. Every route starts
 * with ROUTE. Each "{}" in a route has a matching @REPLACE parameter, and @JSON or @STRING marks
 * the request body. Each method returns a Rest and reports its outcome through the ResultInterface
 * passed first.
 */
package com.velnovo.bazili.lib;

import com.velnovo.bazili.lib.oracle.Rest;
import com.velnovo.bazili.lib.oracle.interfaces.ApiAttributes;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.Filter;
import com.velnovo.bazili.model.Request;
import com.velnovo.bazili.model.SubscriptionRequest;
import com.velnovo.bazili.model.SubscriptionResult;
import com.velnovo.bazili.model.Token;
import com.velnovo.bazili.model.User;

public interface Api extends ApiAttributes {

    /**
     * ROUTE is the prefix of every endpoint below, so changing it moves all of them at once.
     */
    String ROUTE = "https://api.gamestore.example/";
    String FILE_ROUTE = "https://cdn2.gamestore.example/cdn/download/ticket/";
    String IMAGE_ROUTE = "http://cdn.gamestore.example/";

    /**
     * Shares its path with getProductCatalogSlider, which POSTs a User body instead of issuing a
     * GET.
     */
    @GET(ROUTE + "api/productcatalog/slider")
    public Rest getProductCatalogBanners(ResultInterface resultInterface);

    /**
     * confirmInitMCI posts to this same route with a SubscriptionResult body instead of a Request.
     */
    @POST(ROUTE + "api/otp")
    public Rest verifyOTP(ResultInterface resultInterface, @JSON Request otp);

    /**
     * getRequestId posts to this same route with a SubscriptionRequest body.
     */
    @POST(ROUTE + "api/subscribe/request")
    public Rest register(ResultInterface resultInterface, @JSON Request request);

    /**
     * getMCISubState targets this same state route, so both fill the one placeholder in the same
     * way.
     */
    @GET(ROUTE + "api/subscribe/request/{}/state")
    public Rest confirmVerify(ResultInterface resultInterface, @REPLACE String id);

    /**
     * initMCI posts to this same path but sends a SubscriptionResult body.
     */
    @POST(ROUTE + "api/subscribe/request/{}/init")
    public Rest confirmRegister(ResultInterface resultInterface, @REPLACE String id, @JSON User register);

    @GET(ROUTE + "api/wallet/balance")
    public Rest getWallet(ResultInterface resultInterface);

    @GET(ROUTE + "api/wallet/transactions")
    public Rest getTransactions(ResultInterface resultInterface);

    @POST(ROUTE + "api/account/token")
    public Rest getToken(ResultInterface resultInterface, @JSON Token token);

    /**
     * Only the amount varies; currency, provider, requester, description and callback are fixed in
     * the query. For example, amount "50000" replaces the single {} and nothing else changes.
     */
    @GET(ROUTE + "api/wallet/charge?amount={}&currency=IRR&paymentProvider=zarinpal&requesterService=BaziliApp&description=desc&callbackUrl=http://pay.example/paymentCallback")
    public Rest chargeAccount(ResultInterface resultInterface, @REPLACE String amount);

    /**
     * Uses the same path and parameters as payWithCredit, except that TransactionType here is
     * IncreaseChargeByPaymentGateway and the callback URL is written unencoded.
     */
    @GET(ROUTE + "api/payment/pay?OrderCode={}&TransactionRequestMode=ChargeAndPay&TransactionRequestMethod=BankGateway&RequesterSubProductType=&RequesterProductType=Game&TransactionType=IncreaseChargeByPaymentGateway&RequesterService=Bazili&Description=PlzGoToBank&PaymentProvider=zarinpal&CallbackUrl=https://pay.example/paymentCallback")
    public Rest payOnline(ResultInterface resultInterface, @REPLACE String orderCode);

    /**
     * Differs from payOnline in TransactionType (DecreaseChargeByWithdraw) and in a
     * percent-encoded callback URL.
     */
    @GET(ROUTE + "api/payment/pay?OrderCode={}&TransactionRequestMode=ChargeAndPay&TransactionRequestMethod=BankGateway&RequesterSubProductType=&RequesterProductType=Game&TransactionType=DecreaseChargeByWithdraw&RequesterService=Bazili&Description=PlzGoToBank&PaymentProvider=zarinpal&CallbackUrl=https%3A%2F%2Fpay.example%2FpaymentCallback")
    public Rest payWithCredit(ResultInterface resultInterface, @REPLACE String orderCode);

    /**
     * Fetches one fixed page, index 0 with up to 1000 entries, so any genres beyond that are never
     * requested.
     */
    @GET(ROUTE + "api/productcatalog/genre?pageIndex=0&pageSize=1000")
    public Rest getProductCatalogList(ResultInterface resultInterface);

    /**
     * The query string is substituted directly into the Genres parameter, with the same
     * single-page limit of 1000.
     */
    @GET(ROUTE + "api/productcatalog/product/detail?Genres={}&pageIndex=0&pageSize=1000")
    public Rest getGameByCategory(ResultInterface resultInterface, @REPLACE String query);

    @GET(ROUTE + "api/productcatalog/product/{}")
    public Rest getGame(ResultInterface resultInterface, @REPLACE String id);

    @POST(ROUTE + "api/account/updateuserinfo")
    public Rest updateUserInfo(ResultInterface resultInterface, @JSON User user);

    @GET(ROUTE + "api/account/userInfo")
    public Rest getUserInfo(ResultInterface resultInterface);

    @GET(ROUTE + "api/productcatalog/product/{}/url")
    public Rest getProductUrl(ResultInterface resultInterface, @REPLACE String id);

    /**
     * Although this is a POST, the game id travels in the query string and no body is sent.
     */
    @POST(ROUTE + "api/game/download/add?gameId={}")
    public Rest setDownload(ResultInterface resultInterface, @REPLACE String id);

    @GET(ROUTE + "api/cdn/download/ticket?uniqueFileName={}")
    public Rest getDownloadTicket(ResultInterface resultInterface, @REPLACE String id);

    @POST(ROUTE + "api/game/view/add?gameId={}")
    public Rest setViewCounter(ResultInterface resultInterface, @REPLACE String id);

    /**
     * Same endpoint as getGameByCategory, but the substituted value fills Collections instead of
     * Genres.
     */
    @GET(ROUTE + "api/productcatalog/product/detail?Collections={}&pageIndex=0&pageSize=1000")
    public Rest getGamesByCollection(ResultInterface resultInterface, @REPLACE String query);

    @GET(ROUTE + "api/productcatalog/collection?pageIndex=0&pageSize=1000")
    public Rest getCollections(ResultInterface resultInterface);

    @GET(ROUTE + "api/subscribe/userstate/uuid")
    public Rest getSubscriptionState(ResultInterface resultInterface);

    @GET(ROUTE + "api/sale/subscription/subscriptionplans/list")
    public Rest getSubscriptionPlans(ResultInterface resultInterface);

    /**
     * Besides loading the slider, BaseActivity uses this call to send a User that carries only a
     * new push token.
     */
    @POST(ROUTE + "api/productcatalog/slider")
    public Rest getProductCatalogSlider(ResultInterface resultInterface, @JSON User user);


    @POST(ROUTE + "api/subscribe/request")
    public Rest getRequestId(ResultInterface resultInterface, @JSON SubscriptionRequest requestIdRequest);

    @POST(ROUTE + "api/otp")
    public Rest confirmInitMCI(ResultInterface resultInterface, @JSON SubscriptionResult verifyResult);

    @POST(ROUTE + "api/subscribe/request/{}/init")
    public Rest initMCI(ResultInterface resultInterface, @REPLACE String requestId, @JSON SubscriptionResult verifyResult);

    /**
     * The basket segment is fixed at 0, and the id argument becomes planCode.
     */
    @POST(ROUTE + "api/sale/basket/0/items/subscription?planCode={}")
    public Rest createBasket(ResultInterface resultInterface, @REPLACE String id, @JSON Filter filter);

    @PUT(ROUTE + "api/sale/{}/{}/discount/{}")
    public Rest checkVoucher(ResultInterface resultInterface, @REPLACE String saleId, @REPLACE String basketId, @REPLACE String voucherCode);

    @POST(ROUTE + "api/sale/{}/checkout")
    public Rest finalizeOrder(ResultInterface resultInterface, @REPLACE String orderCode, @JSON Filter filter);

    @POST(ROUTE + "bazili/register/trial")
    public Rest activateTrialPlan(ResultInterface resultInterface, @STRING String saleId);

    @GET(ROUTE + "api/subscribe/userstate/{}")
    public Rest getMCIState(ResultInterface resultInterface, @REPLACE String userId);

    @GET(ROUTE + "api/subscribe/request/{}/state")
    public Rest getMCISubState(ResultInterface resultInterface, @REPLACE String userId);

    @POST(ROUTE + "api/subscribe/unsubscribe")
    public Rest unSubscribeMCI(ResultInterface resultInterface, @JSON SubscriptionRequest requestIdRequest);

    /**
     * Adds suggestNickname=true so the server is asked for nickname suggestions together with the
     * existence check.
     */
    @GET(ROUTE + "api/account/checkusernameexist?username={}&suggestNickname=true")
    public Rest checkUserExist(ResultInterface resultInterface, @REPLACE String username);

    @GET(ROUTE + "api/account/self")
    public Rest getUser(ResultInterface resultInterface);

    @POST(ROUTE + "api/account/sendresettoken")
    public Rest getResetToken(ResultInterface resultInterface, @STRING String username);

    /**
     * Both the username and the token go into the query string of a GET.
     */
    @GET(ROUTE + "api/account/verifytoken?username={}&token={}")
    public Rest verifyResetToken(ResultInterface resultInterface, @REPLACE String username, @REPLACE String verifyToken);

    @POST(ROUTE + "api/account/resetpassword")
    public Rest resetPassword(ResultInterface resultInterface, @JSON Request request);

}
