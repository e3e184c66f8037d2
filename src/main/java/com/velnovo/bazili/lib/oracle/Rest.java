/*
 * Builds one Volley string request from a service method's annotations and a map of bound
 * arguments to their own annotations, sends it, and turns the reply into callback events. connect
 * checks connectivity, stores the callback, annotations and argument map, and calls onBefore.
 * createRequest then fills in the placeholders in the path, appends the query and works out the
 * content type, URL, body, form params and headers. The Volley request is taken from a RequestForm
 * or RequestFile, which is given this Rest, and is queued through Instance. This object is also
 * the response and error listener, and both routes pass through compileError before any onResult.
 */
package com.velnovo.bazili.lib.oracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnovo.bazili.instance.TokenInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.oracle.interfaces.ApiAttributes;
import com.velnovo.bazili.lib.oracle.interfaces.RequestInterface;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazilli.lib.util.Printer;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class Rest implements Response.Listener<String>, Response.ErrorListener {


    public final static String IMAGE = "https://images.example/profile-background.jpg";
    public final static String TEMP_TOKEN = "TEMP";
    /**
     * These package-visible fields are recomputed on every successful connect, before the request
     * object is asked for its Volley request.
     */
    String url, contentType, body;
    Map<String, String> params, headers;
    int method;
    private ResultInterface callBack;
    private Context context;
    private Annotation[] annotations;
    /**
     * Each bound argument maps to its annotations. The argument map decides path replacement,
     * query, body, form params and whether the request is multipart.
     */
    private HashMap<Binder.BinderObject, Annotation[]> data;
    private Request request;
    private RequestInterface requestForm;

    /**
     * The context is used for the connectivity check, the request queue and logout.
     */
    public Rest(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network, as well as when that network is not
     * connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * When offline this returns before storing anything, so the fields still hold the previous
     * call's state and no request is created.
     */
    public void connect(ResultInterface callBack, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> data) {
        if (!isConnected(context)) {
            if (callBack != null)
                callBack.onConnection();
            return;
        }
        // The stored fields must be set before createRequest, because its helpers read annotations
        // and data from them.
        this.annotations = annotations;
        this.callBack = callBack;
        this.data = data;

        if (callBack != null)
            callBack.onBefore();

        // The request is kept so that cancel and isCanceled can act on it.
        request = createRequest().getRequest();
        Instance.getInstance(context).add(request);
    }

    private RequestInterface createRequest() {
        StringBuilder sUrl = new StringBuilder();
        String type = "GET";
        method = Request.Method.GET;
        for (Annotation annotation : annotations) {
            if (annotation instanceof ApiAttributes.POST) {
                method = Request.Method.POST;
                sUrl.append(((ApiAttributes.POST) annotation).value());
                type = "POST";
                break;
            } else if (annotation instanceof ApiAttributes.PUT) {
                method = Request.Method.PUT;
                sUrl.append(((ApiAttributes.PUT) annotation).value());
                type = "PUT";
                break;
            } else if (annotation instanceof ApiAttributes.GET) {
                method = Request.Method.GET;
                sUrl.append(((ApiAttributes.GET) annotation).value());
                break;
            } else if (annotation instanceof ApiAttributes.DELETE) {
                method = Request.Method.DELETE;
                sUrl.append(((ApiAttributes.DELETE) annotation).value());
                type = "DELETE";
                break;
            }
        }
        checkReplacement(sUrl, data);

        checkQuery(sUrl, data);

        contentType = setContent(data, method, this.annotations);

        url = setUrl(sUrl.toString());

        // The request object is created before the body, params and headers are set. connect calls
        // getRequest only after this method has set all of them.
        requestForm = createRequest(data);

        body = setBody(data, method);

        params = setParams(data);

        headers = setHeaders();

        // Logs the method, headers, URL, body and content type as one line.
        String request = "connect[" + type + "]";
        String content = "(" + url + ") ";
        if (body != null)
            content += body;

        request += " (" + new Gson().toJson(headers) + ")";
        content += " (" + contentType + ")";
        Printer.print(request + " " + content);

        return requestForm;
    }

    private String setUrl(String u) {
        // Any URL that already starts with "http", including "https", is left as it is.
        if (!u.startsWith("http"))
            u = "http://" + u;
        return host(u);
    }

    /**
     * The system property bazili.backend (for example http://127.0.0.1:8089), when set, takes the
     * place of a URL's scheme and host, so the API and the media hosts are one local backend.
     */
    public static String host(String u) {
        String backend = System.getProperty("bazili.backend");
        if (backend == null || u == null) return u;
        return u.replaceFirst("^https?://[^/]+", backend);
    }

    /**
     * The first argument whose object is a HashMap and that carries MULTIPART produces a
     * RequestFile. HashMap iteration order decides which one is used if several qualify. Otherwise
     * a RequestForm is used.
     */
    private RequestInterface createRequest(HashMap<Binder.BinderObject, Annotation[]> data) {
        for (Binder.BinderObject key : data.keySet()) {
            Annotation[] ann = data.get(key);
            for (Annotation a : ann) {
                if (a != null && key != null && key.getObject() != null && a instanceof ApiAttributes.MULTIPART && key.getObject() instanceof HashMap) {
                    return new RequestFile(Rest.this, (HashMap) key.getObject());
                }
            }
        }
        return new RequestForm(Rest.this);
    }

    /**
     * A QUERYMAP HashMap contributes every entry as key=value. A QUERY argument contributes
     * name=value, with the name taken from the annotation. Arguments with a null object are
     * skipped. Values are appended as their string form in HashMap iteration order, and "?" is
     * added only when at least one pair exists.
     */
    private static void checkQuery(StringBuilder url, HashMap<Binder.BinderObject, Annotation[]> data) {
        StringBuilder query = new StringBuilder();
        for (Binder.BinderObject key : data.keySet()) {
            Annotation[] ann = data.get(key);
            for (Annotation a : ann) {
                if (a == null || key == null || key.getObject() == null)
                    continue;
                else if (key.getObject() instanceof HashMap && a instanceof ApiAttributes.QUERYMAP) {
                    for (Object k : ((HashMap) key.getObject()).keySet()) {
                        if (query.length() != 0)
                            query.append("&");
                        query.append(k).append("=").append(((HashMap) key.getObject()).get(k));
                    }
                } else if (a instanceof ApiAttributes.QUERY) {
                    if (query.length() != 0)
                        query.append("&");
                    query.append(((ApiAttributes.QUERY) a).value()).append("=").append(key.getObject());
                }
            }
        }
        if (query.length() > 0)
            url.append("?").append(query);
    }

    /**
     * Each pass sorts the arguments by position and replaces, for every REPLACE argument not yet
     * used, the text from the first "{" to the first "}". tempData removes each argument once it
     * is used, so it fills only one placeholder. The loop continues while a literal "{}" remains,
     * for at most 12 passes. Example: "a/{}/b/{}" with REPLACE "x" at position 1 and "y" at
     * position 2 becomes "a/x/b/y" in one pass. A REPLACE object must be a String, or the cast
     * throws.
     */
    private static void checkReplacement(StringBuilder sUrl, HashMap<Binder.BinderObject, Annotation[]> data) {
        HashMap tempData = new HashMap(data);
        int cont = 0;
        while (sUrl.toString().contains("{}")) {
            ArrayList<Binder.BinderObject> keys = new ArrayList<Binder.BinderObject>(data.keySet());
            Collections.sort(keys, new Comparator<Binder.BinderObject>() {
                @Override
                public int compare(Binder.BinderObject b1, Binder.BinderObject b2) {
                    return Double.compare(b1.getPosition(), b2.getPosition());
                }
            });
            for (Binder.BinderObject key : keys) {
                if (!tempData.containsKey(key))
                    continue;
                Annotation[] ann = data.get(key);
                for (Annotation a : ann) {
                    if (a == null) {

                    } else if (a instanceof ApiAttributes.REPLACE) {
                        sUrl.replace(sUrl.indexOf("{"), sUrl.indexOf("}") + 1, (String) key.getObject());
                        tempData.remove(key);
                    }
                }
            }
            if (cont > 10)
                break;
            cont++;
        }
    }


    /**
     * Only the first FORM argument whose object is a HashMap is used, and it is copied into a new
     * map. With none, an immutable empty map is returned.
     */
    private Map<String, String> setParams(HashMap<Binder.BinderObject, Annotation[]> data) {
        for (Binder.BinderObject key : data.keySet()) {
            Annotation[] ann = data.get(key);
            for (Annotation a : ann) {
                if (a == null || key == null || key.getObject() == null) {

                } else if (a instanceof ApiAttributes.FORM && key.getObject() instanceof HashMap) {
                    HashMap<String, String> params = new HashMap<>();
                    HashMap<String, String> tempData = (HashMap<String, String>) key.getObject();
                    for (String k : tempData.keySet())
                        params.put(k, tempData.get(k));
                    return params;
                }
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Authorization is added only while TokenInstance holds an access token. The other headers are
     * fixed values.
     */
    private Map<String, String> setHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = TokenInstance.getInstance().getAccess();
        if (token != null)
            headers.put("Authorization", "Bearer " + token);
        headers.put("APP-CONFIG-KEY", "com.velnovo.bazili");
        headers.put("App-VERSION", "1.3.4");
        headers.put("Accept-Language", "fa, en;q=0.9");
        headers.put("tenantId", "20");
        return headers;
    }

    private String setBody(HashMap<Binder.BinderObject, Annotation[]> data, int method) {
        // GET requests never get a body.
        if (method != Request.Method.GET)
            for (Binder.BinderObject key : data.keySet()) {
                Annotation[] ann = data.get(key);
                for (Annotation a : ann) {
                    // The first JSON or STRING argument found supplies the body. If Gson throws,
                    // the search goes on to the remaining annotations.
                    if (a != null && a instanceof ApiAttributes.JSON) {
                        try {
                            return new Gson().toJson(key.getObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (a != null && a instanceof ApiAttributes.STRING) {
                        return String.valueOf(key.getObject());
                    }
                }
            }
        return null;
    }

    /**
     * Defaults to form encoding. For non-GET requests it becomes JSON when any argument carries
     * JSON or STRING, matching setBody's choice, or when the method itself carries JSONHEADER.
     */
    private String setContent(HashMap<Binder.BinderObject, Annotation[]> data, int method, Annotation[] method_annotation) {
        String contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        if (method != Request.Method.GET)
            if (data != null) {
                Label:
                for (Binder.BinderObject key : data.keySet()) {
                    Annotation[] ann = data.get(key);
                    if (ann != null)
                        for (Annotation a : ann) {
                            if (a != null && (a instanceof ApiAttributes.JSON || a instanceof ApiAttributes.STRING)) {
                                contentType = "application/json; charset=UTF-8";
                                break Label;
                            }
                        }
                }
                if (method_annotation != null)
                    for (Annotation a : method_annotation) {
                        if (a != null && a instanceof ApiAttributes.JSONHEADER) {
                            contentType = "application/json; charset=UTF-8";
                        }
                    }
            }
        return contentType;
    }

    /**
     * Returns true when the reply has been handled as an error or a logout, so onResult must not
     * run. The reply is parsed as an Error. A logout flag calls BaseActivity.logout and, on the
     * error route, also calls onError(null). An error flag calls onError with its message. A parse
     * failure calls onError(null) only on the error route. Without a callback the result is just
     * errorResponse.
     */
    private boolean compileError(String response, boolean errorResponse) {
        boolean isError = false;
        if (callBack != null) {
            boolean logout = false;
            try {
                com.velnovo.bazili.lib.model.Error error = new Gson().fromJson(response, com.velnovo.bazili.lib.model.Error.class);
                if (error == null || !error.isLogout()) {
                    if (error != null && error.isError()) {
                        isError = true;
                        if (error.getMessage() != null)
                            callBack.onError(error.getMessage());
                        else
                            callBack.onError(null);
                    }
                } else {
                    BaseActivity.logout(context);
                    // On the success route a logout is silent: it returns true without calling
                    // onError.
                    if (!errorResponse)
                        return true;
                    logout = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (errorResponse)
                    callBack.onError(null);
                return errorResponse;
            }
            if (logout) {
                callBack.onError(null);
                return true;
            }
            // On the error route, a body that does not parse to an error flag still reports
            // onError(null), so every error response reaches the callback.
            if (!isError && errorResponse)
                callBack.onError(null);
        }
        if (!errorResponse && !isError)
            return false;
        if (errorResponse || isError)
            return true;
        return false;

    }

    @Override
    public void onResponse(String result) {
        if (compileError(result, false))
            return;
        if (callBack != null) {
            // An exception thrown inside onResult is reported as onError(null) and not rethrown.
            try {
                callBack.onResult(result);
            } catch (Throwable e) {
                e.printStackTrace();
                callBack.onError(null);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String data = null;
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            // The body bytes are decoded with the platform default charset.
            data = new String(error.networkResponse.data);
            // The HTTP status is recorded only if the request object has no positive status yet
            // and the server sent a non-zero code.
            if (requestForm.getStatus() <= 0)
                if (error.networkResponse.statusCode != 0)
                    requestForm.setStatus(error.networkResponse.statusCode);
        } else if (error != null && error.getMessage() != null)
            data = error.getMessage();
        compileError(data, true);
    }

    public void cancel() {
        // Failures while cancelling are printed and swallowed.
        try {
            if (request != null)
                request.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isCanceled() {
        // Also true when no request was ever sent, for example after an offline connect.
        return request == null || request.isCanceled();
    }

}
