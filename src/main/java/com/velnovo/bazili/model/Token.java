/*
 * Carries both sides of a token exchange: the six setters fill only the outgoing client
 * credentials, grant type, scope and login, and the getters read only the reply's token, lifetime,
 * result type and nested result, so no field here is both written and read.
 */
package com.velnovo.bazili.model;

/**
 * The token request body and its reply share this type: result holds the issued token.
 */
public class Token {

    private String client_id;
    private String client_secret;
    private String grant_type;
    private String scope;
    private String username;
    private String password;
    /**
     * Read from the reply only; it has no setter, so a request built with this type leaves it
     * null.
     */
    private String accessToken;
    /**
     * In milliseconds: TokenInstance posts its expiry with this delay.
     */
    private long accessTokenLifetime;
    private String resultType;
    private Token result;

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Token getResult() {
        return result;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenLifetime() {
        return accessTokenLifetime;
    }

    public String getResultType() {
        return resultType;
    }
}
