/*
 * Single string request whose body, content type and headers all come from a Rest, which also
 * receives both success and error. It applies ApiAttributes' timeout and retry count with no
 * backoff and turns caching off. The HTTP status is recorded from a parsed response, or from an
 * error's networkResponse when it is still unset. Headers are recorded only from a parsed
 * response.
 */
package com.velnovo.bazili.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovo.bazili.lib.oracle.interfaces.ApiAttributes;
import com.velnovo.bazili.lib.oracle.interfaces.RequestInterface;

import java.util.Map;

@SuppressWarnings("unchecked")
class RequestForm extends StringRequest implements RequestInterface {

    //data
    private Map<String, String> headers;

    RequestForm(Rest rest) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        //10 second timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(
                ApiAttributes.TIMEOUT,
                ApiAttributes.RETRIES,
                0.0F));
        //dont cache post requests
        setShouldCache(false);
    }

    //data
    private Rest rest;

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return rest.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        //get status code
        status = response.statusCode;
        //get header
        headers = response.headers;
        //parse others
        return super.parseNetworkResponse(response);
    }

    /**
     * Both error hooks fill status only while it is 0 or less and the error carries a nonzero
     * code, so a status already set is never replaced. Example: a 401 reply first passes
     * parseNetworkError, which stores 401, and deliverError then leaves it.
     */
    @Override
    public void deliverError(VolleyError error) {
        //if no status
        if (status <= 0 && error != null && error.networkResponse != null)
            //if has status
            if (error.networkResponse.statusCode != 0)
                //add status
                status = error.networkResponse.statusCode;
        super.deliverError(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        //if no status
        if (status <= 0 && volleyError != null && volleyError.networkResponse != null)
            //if has status
            if (volleyError.networkResponse.statusCode != 0)
                //add status
                status = volleyError.networkResponse.statusCode;
        return super.parseNetworkError(volleyError);
    }

    //overriding body
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (rest.body != null) {
            // getBytes with no charset uses the platform default, which is UTF-8 on Android; a
            // null body sends no body.
            return rest.body.getBytes();
        }
        return null;
    }

    //overriding body type
    @Override
    public String getBodyContentType() {
        // Must describe how rest.body is encoded, since the two are sent together.
        return rest.contentType;
    }

    //status of response
    private int status;
    /**
     * Stays 0 when no response arrived at all, for example on a timeout.
     */
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        // Null until a successful parse; the error paths do not set it.
        return headers;
    }

    @Override
    public Request getRequest() {
        return this;
    }

}
