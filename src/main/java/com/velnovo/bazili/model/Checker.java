/*
 * Wraps a list of subscription states and reports whether any of them is active. isValid scans
 * result for an entry whose state equals the Subscribe constant, ignoring case.
 */
package com.velnovo.bazili.model;

public class Checker {

    private static final String SUBSCRIBED = "Subscribe";
    public static final String SUBSCRIBED_ALREADY = "Paroo.Subscription.AlreadySubscribed";

    private String state;
    private Checker[] result;

    public Checker[] getResult() {
        return result;
    }

    public void setResult(Checker[] result) {
        this.result = result;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * False for a null or empty list; null entries and null states are skipped.
     */
    public boolean isValid() {
        if (result != null && result.length > 0) {
            for (Checker subscribe : result) {
                if (subscribe != null && subscribe.getState() != null && subscribe.getState().equalsIgnoreCase(SUBSCRIBED)) {
                    return true;
                }
            }
        }
        return false;
    }

}
