package com.velnovo.bazili.model;

/**
 * A subscription plan, and also the envelope of the plan list: result holds the plans.
 */
public class Plan {

    private String name;
    private int amount;
    private String code;
    /**
     * An OTP plan is bought by confirming a phone number by SMS instead of paying online.
     */
    private boolean isOtp;
    private Plan[] result;

    public Plan[] getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public boolean isOtp() {
        return isOtp;
    }
}
