package com.velnovo.bazili.model;

/**
 * A reply whose result is a bare string: a request state, a payment URL, a file name or a ticket.
 */
public class State {

    private String result;

    public String getResult() {
        return result;
    }
}
