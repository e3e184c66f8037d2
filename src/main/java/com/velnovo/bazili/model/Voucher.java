package com.velnovo.bazili.model;

/**
 * Reply of the discount check; result holds the price to pay after the discount.
 */
public class Voucher {

    private int paidAmount;
    private Voucher result;

    public Voucher getResult() {
        return result;
    }

    public int getPaidAmount() {
        return paidAmount;
    }
}
