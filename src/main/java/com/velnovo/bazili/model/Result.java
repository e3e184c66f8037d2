package com.velnovo.bazili.model;

/**
 * Reply of the OTP check (status) and of the password reset steps (succeeded); result holds the
 * nested reply as another Result.
 */
public class Result {

    private String status;
    private boolean succeeded;
    private Result result;

    public Result getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public boolean getSucceeded() {
        return succeeded;
    }
}
