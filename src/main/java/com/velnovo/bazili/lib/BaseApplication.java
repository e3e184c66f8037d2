package com.velnovo.bazili.lib;

import android.app.Application;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.velnovo.bazili.lib.oracle.Rest;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application class: sets up the libraries the screens use and tells which language the texts
 * (Lang, server errors) are shown in.
 */
public class BaseApplication extends Application {

    public enum Language {
        EN,
        FA
    }

    // The app is Persian; nothing switches it.
    private static final Language LANGUAGE = Language.FA;

    public static Language getLanguage() {
        return LANGUAGE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // No font path: the app ships no font, so text keeps the default face.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
        // Reads google_app_id and the other keys from the app's string resources.
        FirebaseApp.initializeApp(this);
        // Picasso.get() needs a context, which its own provider would give only if declared in
        // the manifest; it can be set once per process. Every image address goes through
        // Rest.host, the backend setting.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
                @Override
                public Request transformRequest(Request request) {
                    return request.buildUpon().setUri(Uri.parse(Rest.host(request.uri.toString()))).build();
                }
            }).build());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
