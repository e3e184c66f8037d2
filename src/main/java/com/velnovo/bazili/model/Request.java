/*
 * Carries the fields of an account or subscription request, with the reply nested under result as
 * another instance of the same class. Plan provider, channel name and channel start with preset
 * strings, so a new instance keeps them unless a setter replaces them. Every other string starts
 * as null, and isDuplicated starts as false. There is no logic beyond the accessors.
 */
package com.velnovo.bazili.model;

public class Request {

    /**
     * Each field below has a matching getter and setter with no checks, so null and empty values
     * pass through unchanged.
     */
    private String requesterServiceRefCode;
    private boolean isDuplicated;
    private String userInput;
    private String subscriptionMethod;
    private String planProviderCode = "bazili-organic-free-email";
    private String channelName = "bazi.li";
    private String channel = "App";
    private String code;
    private String username;
    private String password;
    private String pageCode;
    private String campaign;
    private String clickId;
    private String token;
    private String resettoken;
    /**
     * Same class as the enclosing request, so the returned data reuses these fields.
     */
    private Request result;

    public String getRequesterServiceRefCode() {
        return requesterServiceRefCode;
    }

    public void setRequesterServiceRefCode(String requesterServiceRefCode) {
        this.requesterServiceRefCode = requesterServiceRefCode;
    }

    /**
     * Named after the field, so JavaBeans introspection reports a property called isDuplicated
     * rather than duplicated.
     */
    public boolean getIsDuplicated() {
        return isDuplicated;
    }

    public void setIsDuplicated(boolean isDuplicated) {
        this.isDuplicated = isDuplicated;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public String getSubscriptionMethod() {
        return subscriptionMethod;
    }

    public void setSubscriptionMethod(String subscriptionMethod) {
        this.subscriptionMethod = subscriptionMethod;
    }

    public Request getResult() {
        return result;
    }

    public void setResult(Request result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPlanProviderCode() {
        return planProviderCode;
    }

    public void setPlanProviderCode(String planProviderCode) {
        this.planProviderCode = planProviderCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResettoken() {
        return resettoken;
    }

    public void setResettoken(String resettoken) {
        this.resettoken = resettoken;
    }
}
