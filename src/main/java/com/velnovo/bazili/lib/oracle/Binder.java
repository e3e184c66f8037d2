/*
 * Turns an interface that extends ApiAttributes into a callable API object through a
 * java.lang.reflect dynamic proxy. Each call on the proxy creates a fresh Rest for the context and
 * takes the first ResultInterface argument as the listener. It also maps each annotated parameter
 * to its value and index. All of this goes to BindComplete together with the method's annotations,
 * and the callback configures the request. The proxy then returns that Rest, so each interface
 * method's return type must accept a Rest.
 */
package com.velnovo.bazili.lib.oracle;

import android.content.Context;

import com.velnovo.bazili.lib.oracle.interfaces.ApiAttributes;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class Binder {

    //callback of a bound api call
    public interface BindComplete {
        public void onCall(ResultInterface result, Rest rest, Annotation[] annotations, HashMap<BinderObject, Annotation[]> params);
    }

    //binder of request
    public static <T extends ApiAttributes> T createInstance(final Class<T> api, final Context context, final BindComplete bindComplete) {
        // Unchecked cast; the proxy implements only the given interface.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Stays null if the Rest constructor throws, and the caller then receives null.
                Rest rest = null;
                //build handle
                try {
                    //create instance of rest
                    rest = new Rest(context);
                    //if has method
                    if (method != null) {
                        //get result listener
                        ResultInterface result = lookUp(args);
                        //get annotated params
                        HashMap<BinderObject, Annotation[]> params = lookUp(args, method.getParameterAnnotations());
                        //get api annotation
                        Annotation[] annotations = method.getDeclaredAnnotations();
                        //if has annotation
                        if (annotations != null)
                            //get call
                            bindComplete.onCall(result, rest, annotations, params);
                    }
                } catch (Throwable t) {
                    // Any error, including one thrown inside the callback, is printed and
                    // swallowed, and the Rest is still returned.
                    t.printStackTrace();
                }
                return rest;
            }
        });
    }

    //find annotations and params
    private static HashMap<BinderObject, Annotation[]> lookUp(Object[] args, Annotation[][] annotations) {
        //new hash map
        HashMap<BinderObject, Annotation[]> map = new HashMap<>();
        //if has object
        if (args != null && args.length > 0 && annotations != null && annotations.length > 0) {
            // position follows the parameter index so each annotation array is paired with its own
            // argument. For m(@A x, cb, @B y), entries are made for indexes 0 and 2, and index 1
            // is skipped because cb has no annotations.
            int position = 0;
            //map it
            for (Annotation[] annotation : annotations) {
                //if has annotation
                if (annotation != null && annotation.length > 0) {
                    //save object into holder
                    BinderObject binderObject = (new Binder()).new BinderObject(args[position], position);
                    //put into holder
                    map.put(binderObject, annotation);
                }
                position++;
            }
        }
        // Keys compare by identity and HashMap keeps no order, so callers must use getPosition to
        // recover parameter order. The map is empty when there are no arguments or no annotations.
        return map;
    }

    //find result interface
    private static ResultInterface lookUp(Object[] args) {
        //if has result interface
        if (args != null) {
            // Only the first ResultInterface argument is returned; the result is null when none is
            // passed.
            for (Object arg : args) {
                //if has object
                if (arg != null)
                    if (arg instanceof ResultInterface)
                        return (ResultInterface) arg;
            }
        }
        return null;
    }

    //holder of object and position
    public class BinderObject {

        Object object;
        public Object getObject() {
            return object;
        }
        public void setObject(Object object) {
            this.object = object;
        }

        int position;
        public int getPosition() {
            return position;
        }
        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * As a non-static inner class it needs an enclosing Binder, which lookUp supplies as a
         * throwaway instance.
         */
        public BinderObject(Object object, int position) {
            this.object = object;
            this.position = position;
        }

    }

}
