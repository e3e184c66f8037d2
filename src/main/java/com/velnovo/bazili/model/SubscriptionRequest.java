/*
 * Holds a subscription request. Its preset channel, device type, page, plan, channel name, click
 * and campaign values have no accessors, so they keep their initial values for instances built
 * through this class. Only code, userName, userUniqueIdentifier and the nested result can be set
 * or read.
 */
package com.velnovo.bazili.model;

public class SubscriptionRequest {

    private String channel = "portal";
    private String deviceType = "None";
    private String pageCode = "";
    private String planProviderCode = "bazili-daily-Mci";
    private String channelName = "bazi.li";
    private String clickId = "0";
    private String campaign = "0";
    private String code;
    private String userName;
    private String userUniqueIdentifier;
    private String subscriptionMethod;

    /**
     * The reply is typed as Request, not SubscriptionRequest.
     */
    private Request result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Request getResult() {
        return result;
    }

    public void setResult(Request result) {
        this.result = result;
    }

    public void setUserUniqueIdentifier(String userUniqueIdentifier) {
        this.userUniqueIdentifier = userUniqueIdentifier;
    }

    public String getUserUniqueIdentifier() {
        return userUniqueIdentifier;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
