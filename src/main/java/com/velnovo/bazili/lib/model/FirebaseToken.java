package com.velnovo.bazili.lib.model;

/**
 * The push token record kept by UserInstance as Gson JSON. oldToken is the last one the server
 * accepted, newToken the latest one issued.
 */
public class FirebaseToken {

    private String newToken;
    private String oldToken;

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    /**
     * True when a new token exists that has not yet been sent, i.e. it differs from the old one.
     */
    public boolean hasUpdate() {
        return newToken != null && !newToken.equals(oldToken);
    }
}
