package com.velnovo.bazili.model;

/**
 * One subscription of the user as listed by the subscription state, and also the envelope of that
 * list: result holds the entries. The OTP confirmation reply reuses it for its status.
 */
public class Subscription {

    private static final String SUBSCRIBED = "Subscribe";

    private String status;
    private String state;
    private String planProviderCode;
    private Subscription[] result;

    public Subscription[] getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getPlanProviderCode() {
        return planProviderCode;
    }

    /**
     * Active when state is Subscribe in any case, the rule Checker applies to the same listing.
     */
    public boolean isActive() {
        return state != null && state.equalsIgnoreCase(SUBSCRIBED);
    }
}
