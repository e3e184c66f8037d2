/*
 * Models a server error or status reply. It keeps separate English and Farsi texts, a plain
 * message, and an optional nested Error. isError and isLogout classify the reply by its status and
 * success fields, and getMessage chooses the text to display.
 */
package com.velnovo.bazili.lib.model;

import com.velnovo.bazili.lib.BaseApplication;

public class Error {

    /**
     * Boxed so an absent value (null) differs from false; only an explicit false marks an error.
     */
    private Boolean success;
    private String status;
    private String english_message;
    private String farsi_message;
    private Error error;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEnglish_message() {
        return english_message;
    }

    public void setEnglish_message(String english_message) {
        this.english_message = english_message;
    }

    public String getFarsi_message() {
        return farsi_message;
    }

    public void setFarsi_message(String farsi_message) {
        this.farsi_message = farsi_message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isError() {
        // && binds tighter than ||, so this reads as status "failure" (any case) or success
        // explicitly false; status "ok" with success false gives true, and both null gives false.
        return (status != null) && status.equalsIgnoreCase("failure") || (success != null && success == false);
    }

    public boolean isLogout() {
        return status != null && status.equalsIgnoreCase("logout");
    }

    /**
     * Farsi text is used only when the app language is FA. After that come English, then the plain
     * message, then the nested error's plain message (not its localized texts). Returns null when
     * none are set.
     */
    public String getMessage() {
        if (farsi_message != null && BaseApplication.getLanguage() == BaseApplication.Language.FA)
            return farsi_message;
        if (english_message != null)
            return english_message;
        if (message != null)
            return message;
        if (error != null && error.message != null)
            return error.message;
        return null;
    }

}
