/*
 * Uncached multipart upload built from a Rest and a body map. File values become file parts by
 * absolute path, and every other value is sent as a string param through String.valueOf, so a null
 * value is sent as "null". Rest supplies the method, URL and request headers and receives both
 * success and error. Status and response headers are captured when a response is parsed.
 */
package com.velnovo.bazili.lib.oracle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;
import com.velnovo.bazili.lib.oracle.interfaces.RequestInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
class RequestFile extends SimpleMultiPartRequest implements RequestInterface {

    //data
    private Map<String, String> headers;

    //new api request
    RequestFile(Rest rest, HashMap<String, Object> body) {
        // Rest's method and url are read here, so they must be set before construction.
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        //loop through all request
        for (String key : body.keySet()) {
            //get holder
            Object object = body.get(key);
            //if is file
            if (object instanceof File)
                addFile(key, ((File) object).getAbsolutePath());
            else addStringParam(key, String.valueOf(object));
        }
        //dont cache file requests
        setShouldCache(false);
    }

    //data
    private Rest rest;

    @Override
    public Map<String, String> getHeaders() {
        // Sends the Rest's own header map, so it reflects whatever rest.headers holds when Volley
        // asks.
        return rest.headers;
    }

    //status of response
    private int status;
    /**
     * 0 until a response is parsed; failures delivered as errors do not set it here.
     */
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    //read network response
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        //get status code
        status = response.statusCode;
        //get header
        headers = response.headers;
        //parse others
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        // Null until a response has been parsed.
        return headers;
    }

    @Override
    public Request getRequest() {
        return this;
    }

}
