package com.velnovo.bazili.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole process. Only the first context passed in is kept; later contexts
 * are ignored.
 */
public class Instance {

    //singleton
    private static Instance instance;
    public static synchronized Instance getInstance(Context context) {
        if (instance == null)
            instance = new Instance(context);
        return instance;
    }

    private Context context;
    private RequestQueue queue;

    //base volley queue
    private Instance(Context context) {
        this.context = context;
        this.queue = getRequestQueue();
    }

    //get the queue or create it
    private RequestQueue getRequestQueue() {
        try {
            //if first call of instance -> create it
            if (queue == null) {
                // Built from the application context. A null stack makes Volley use its default.
                queue = Volley.newRequestQueue(context.getApplicationContext(), addCertificate());
            }
        } catch (Throwable t) {
            // If creation fails, queue stays null and is attempted again on the next call.
            t.printStackTrace();
        }
        return queue;
    }

    //no custom stack, volley uses its default
    private HurlStack addCertificate() {
        return null;
    }

    //add request to queue
    public void add(Request request) {
        try {
            getRequestQueue().add(request);
        } catch (Throwable t) {
            // Errors while enqueuing are only printed, and the request is dropped.
            t.printStackTrace();
        }
    }

}
