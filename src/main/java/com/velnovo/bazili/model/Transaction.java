/*
 * Models one wallet transaction, or a response that wraps transactions. A response nests a
 * Transaction in result, and its items array holds the entries. For display, each entry gives a
 * sign, a scaled amount, and the date and time cut from creationTime.
 */
package com.velnovo.bazili.model;

public class Transaction {

    private int increasedAmount;
    private int decreasedAmount;
    private String description ;
    private String creationTime ;
    private Transaction result;
    private Transaction [] items ;

    public int getIncreasedAmount() {
        return increasedAmount;
    }

    public void setIncreasedAmount(int increasedAmount) {
        this.increasedAmount = increasedAmount;
    }

    public int getDecreasedAmount() {
        return decreasedAmount;
    }

    public void setDecreasedAmount(int decreasedAmount) {
        this.decreasedAmount = decreasedAmount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public Transaction getResult() {
        return result;
    }

    public void setResult(Transaction result) {
        this.result = result;
    }

    public Transaction[] getItems() {
        return items;
    }

    public void setItems(Transaction[] items) {
        this.items = items;
    }

    /**
     * A decrease takes priority over an increase. If both are positive, "-" is returned. If
     * neither is positive, the result is an empty string.
     */
    public String getSign() {
        if(decreasedAmount > 0 ){
            return "-" ;
        }else if (increasedAmount > 0 ){
            return "+" ;
        }
        return "";
    }

    /**
     * Uses the same priority as getSign and divides by 10 with integer division. For example,
     * decreasedAmount 1255 returns 125, and the remainder is dropped.
     */
    public int getAmount(){

        if(decreasedAmount > 0 ){
            return decreasedAmount/10 ;
        }else if (increasedAmount >0 ){
            return increasedAmount / 10;
        }
        return 0 ;
    }

    /**
     * Returns the text before the first "T", so "yyyy-MM-ddTHH:mm:ss" gives "yyyy-MM-dd". With no
     * "T", indexOf gives -1 and substring throws.
     */
    public String getDate(){
        return creationTime.substring(0,creationTime.indexOf("T"));
    }
    /**
     * Takes the five characters after the first "T", which is "HH:mm" for the form above. The call
     * throws if fewer than five characters follow the "T".
     */
    public String getTime(){
        int timeIndex = creationTime.indexOf("T") +1 ;
        return creationTime.substring(timeIndex,timeIndex + 5);
    }




}
