/*
 * Carries order, basket and plan codes plus a nested result of the same type, through plain
 * accessors with no logic, so a payload and its wrapper share one class.
 */
package com.velnovo.bazili.model;

public class Filter {

    private String orderCode;
    private String basketCode;
    private String planCode;
    /**
     * Nested record of the same type.
     */
    private Filter result;

    public Filter getResult() {
        return result;
    }

    public void setResult(Filter result) {
        this.result = result;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getBasketCode() {
        return basketCode;
    }

    public void setBasketCode(String basketCode) {
        this.basketCode = basketCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
