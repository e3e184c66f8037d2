/*
 * Exposes a request's HTTP status, which can also be set, its response headers and the underlying
 * Volley Request.
 */
package com.velnovo.bazili.lib.oracle.interfaces;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface
{

    public int getStatus();

    public void setStatus(int status);

    public Map<String, String> getResponseHeaders();

    public Request getRequest();
}
