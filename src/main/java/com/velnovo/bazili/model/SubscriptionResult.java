/*
 * Holds the outcome of a subscription request. Callers set the requester reference, user input,
 * code and user name, and read back a status string and a Subscription payload. The class
 * constants give the status text values. deviceType, isEmail and countryCode start with fixed
 * defaults ("None", false, "98").
 */
package com.velnovo.bazili.model;

public class SubscriptionResult {
    public static final String SUCCESS = "Success";
    private String requesterServiceRefCode;
    private String userInput;
    private String deviceType = "None";
    private String userName;
    /**
     * code has only a setter; status has both a getter and a setter.
     */
    private String code,status;
    private String refCode;
    private boolean isEmail = false ;
    private String countryCode = "98";
    //Finalizing
    public static final String FINAL="Finalized";

    //Failed
    public static final String FAIL="Failed";

    //Expired
    public static final String EXPIRE="Expired";

    //Max
    public static final String MAX="MaxRetryReached";

    /**
     * The Subscription payload, stored by setResult and returned by getResult.
     */
    private Subscription result ;

    public void setRequesterServiceRefCode(String requesterServiceRefCode) {
        this.requesterServiceRefCode = requesterServiceRefCode;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Subscription getResult() {
        return result;
    }

    public void setResult(Subscription result) {
        this.result = result;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
