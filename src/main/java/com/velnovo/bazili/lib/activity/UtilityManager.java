package com.velnovo.bazili.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.Lang;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

/**
 * Activity helpers shared by every screen: the app's key-value store, sizes and colours, status
 * bar, navigation, image loading, and the error, connection and wait prompts. ViewManager builds
 * the screen on top of this.
 */
public abstract class UtilityManager extends AppCompatActivity {

    /**
     * Request code of every redirect; BaseActivity.onActivityResult reads it on the launch screen.
     */
    protected final static int REDIRECT = 2033;
    private final static String DIMEN = "DIMEN_";

    // Elevation, ripples and drawing under the status bar need Lollipop.
    public boolean isMaterial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    // The screen root; ViewManager creates it in setContentView.
    protected CoordinatorLayout system;

    private final Handler handler = new Handler(Looper.getMainLooper());

    // Only one prompt of each kind is kept; showing a new one replaces the current one.
    private Dialog dialog;
    private Snackbar snackbar;

    public static SharedPreferences db(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The stored screen size {width, height} in pixels, or null before the first screen measured
     * it.
     */
    public static float[] getDimen(Context context) {
        String dimen = db(context).getString(DIMEN, null);
        if (dimen == null) return null;
        return new Gson().fromJson(dimen, float[].class);
    }

    public static void setDimen(Context context, float[] dimen) {
        db(context).edit().putString(DIMEN, new Gson().toJson(dimen)).apply();
    }

    /**
     * Never null: {0, 0} when no size is stored yet, which ViewManager fills after the first
     * layout.
     */
    public float[] getDimen() {
        float[] dimen = getDimen(this);
        if (dimen == null) return new float[2];
        return dimen;
    }

    public void setDimen(float[] dimen) {
        setDimen(this, dimen);
    }

    public int toPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public View getViewFromResource(int layout) {
        return LayoutInflater.from(this).inflate(layout, null);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * Asks before leaving the main screen. Accepting finishes it with no result, so the launch
     * screen under it finishes too (BaseActivity.onActivityResult) and the app closes.
     */
    public Snackbar showExitSnack() {
        Snackbar exit = Snackbar.make(system, Lang.EXIT.toString(), Snackbar.LENGTH_LONG);
        exit.setAction(Lang.EXIT_ACCEPT.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exit.show();
        return exit;
    }

    public int parseColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public Drawable rippleBackground() {
        return rippleBackground(R.color.ripple);
    }

    /**
     * A ripple of the given colour resource kept inside the view's bounds.
     */
    public Drawable rippleBackground(int colorRes) {
        return new RippleDrawable(ColorStateList.valueOf(parseColor(colorRes)), null, new ColorDrawable(Color.WHITE));
    }

    public Drawable rippleWideBackground() {
        return rippleWideBackground(parseColor(R.color.ripple));
    }

    /**
     * A ripple of the given colour (a colour value, not a resource) with no mask, so it spreads
     * past the view's bounds.
     */
    public Drawable rippleWideBackground(int color) {
        return new RippleDrawable(ColorStateList.valueOf(color), null, null);
    }

    /**
     * The theme's selectableItemBackground, as a resource id for setBackgroundResource.
     */
    public int selectableBackground() {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return value.resourceId;
    }

    /**
     * The app ships no font of its own, so text uses the system's default face.
     */
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public int getStatusBarSize() {
        return systemDimension("status_bar_height");
    }

    public int getNavigationBarSize() {
        return systemDimension("navigation_bar_height");
    }

    private int systemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lays the screen out under the status bar. Views then add a status bar sized space themselves
     * when isMaterial.
     */
    public void setFullScreenStatus() {
        if (!isMaterial) return;
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Switches the status bar to dark icons for light screens. Returns false where that is not
     * possible (before Marshmallow), so the caller keeps a dark status colour under the white
     * icons.
     */
    public boolean invertStatusBarTextColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public void setStatusColor(int color) {
        if (!isMaterial) return;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    public void setStatusColorResource(int res) {
        setStatusColor(parseColor(res));
    }

    public boolean isLaunchActivity() {
        return false;
    }

    public void redirect(Class<?> activity) {
        startActivityForResult(new Intent(this, activity), REDIRECT);
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Safe off the UI thread. A null package name is never installed.
     */
    public boolean isPackageInstalled(String packageName) {
        if (packageName == null) return false;
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void intentBrowse(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void intentShare(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A question with one confirming button; the listener dismisses the dialog itself. Back or a
     * tap outside declines.
     */
    public void showAlertMessage(String message, String positive, DialogInterface.OnClickListener listener) {
        present(new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .create());
    }

    /**
     * Digits grouped by thousands and rounded to a whole number, e.g. 120000.0 gives "120,000".
     * Callers append the unit.
     */
    public String formatPrice(double price) {
        return String.format(Locale.US, "%,.0f", price);
    }

    /**
     * The date part of a server date, "2020-01-31T10:20:30" or "2020-01-31", shown as
     * "2020/01/31".
     */
    public String formatDate(String date) {
        int time = date.indexOf('T');
        if (time >= 0) date = date.substring(0, time);
        return date.replace('-', '/');
    }

    // A null url clears the view (or shows the placeholder).
    public void loadImage(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }

    public void loadImage(String url, ImageView imageView, int placeholder) {
        Picasso.get().load(url).placeholder(placeholder).into(imageView);
    }

    public void loadImage(String url, ImageView imageView, Callback callback) {
        Picasso.get().load(url).into(imageView, callback);
    }

    public void loadImageFile(String path, ImageView imageView) {
        Picasso.get().load(new File(path)).into(imageView);
    }

    public void showError(ResultInterface resultInterface, String message) {
        showError(resultInterface, message, true);
    }

    /**
     * A null message shows the general error text. showButton adds a retry button that calls
     * resultInterface.onRetry().
     */
    public void showError(ResultInterface resultInterface, String message, boolean showButton) {
        showPrompt(resultInterface, message != null ? message : Lang.PROMPT_ERROR.toString(), showButton);
    }

    public void showConnection(ResultInterface resultInterface) {
        showConnection(resultInterface, true);
    }

    public void showConnection(ResultInterface resultInterface, boolean showButton) {
        showPrompt(resultInterface, Lang.PROMPT_INTERNET.toString(), showButton);
    }

    private void showPrompt(final ResultInterface resultInterface, String message, boolean showButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        if (showButton) {
            builder.setPositiveButton(Lang.DIALOG_RETRY.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultInterface.onRetry();
                }
            });
        }
        present(builder.create());
    }

    /**
     * Stays until hideDialog or the next prompt replaces it.
     */
    public void showWait() {
        AlertDialog wait = new AlertDialog.Builder(this)
                .setMessage(Lang.PROMPT_CONNECTING.toString())
                .setCancelable(false)
                .create();
        present(wait);
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    private void present(Dialog dialog) {
        hideDialog();
        this.dialog = dialog;
        ((BaseActivity) this).show(dialog);
    }

    public void showErrorSnack(ResultInterface resultInterface, String message) {
        showRetrySnack(resultInterface, message != null ? message : Lang.PROMPT_ERROR.toString());
    }

    public void showConnectionSnack(ResultInterface resultInterface) {
        showRetrySnack(resultInterface, Lang.PROMPT_INTERNET.toString());
    }

    private void showRetrySnack(final ResultInterface resultInterface, String message) {
        hideSnack();
        snackbar = Snackbar.make(system, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(Lang.DIALOG_RETRY.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultInterface.onRetry();
            }
        });
        snackbar.show();
    }

    public void showWaitSnack() {
        hideSnack();
        snackbar = Snackbar.make(system, Lang.PROMPT_CONNECTING.toString(), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    public void hideSnack() {
        if (snackbar != null) snackbar.dismiss();
        snackbar = null;
    }
}
