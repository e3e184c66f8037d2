/*
 * Static helpers writing each message through Log.wtf, under the REST# tag or a given one.
 */
package com.velnovo.bazilli.lib.util;

import android.content.Context;
import android.util.Log;

public class Printer {

	public static final String TAG = "REST#";



	public static void print(String message) {
		Log.wtf(TAG, message);
	}


	public static void print(String tag, String message) {
		Log.wtf(tag, message);
	}

	/**
	 * ctx is unused here.
	 */
	public static void print(Context ctx, String tag, String message){
		Log.wtf(tag, message);
	}


}
