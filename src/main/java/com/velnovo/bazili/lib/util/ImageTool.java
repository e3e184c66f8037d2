package com.velnovo.bazili.lib.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velnovo.bazili.lib.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the device and hands back a file path to a copy of it.
 */
public class ImageTool {

    public interface ImageCallBack {
        void onResult(String path);
    }

    /**
     * Opens the system image picker. The result arrives in a window-less fragment added to the
     * activity, so the activity needs no onActivityResult of its own. Nothing is called back when
     * the user cancels.
     */
    public static void pickImage(BaseActivity context, ImageCallBack callBack) {
        PickerFragment fragment = new PickerFragment();
        fragment.callBack = callBack;
        context.getFragmentManager().beginTransaction().add(fragment, PickerFragment.TAG).commitNow();
    }

    public static class PickerFragment extends Fragment {

        private static final String TAG = "ImageTool.PickerFragment";
        private static final int PICK_IMAGE = 1;

        /**
         * Null when the activity was recreated while the picker was open; the pick is then dropped.
         */
        private ImageCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A restored fragment's picker is already open.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            final Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commit();
            if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || callBack == null)
                return;

            final Uri uri = data.getData();
            final ImageCallBack callBack = this.callBack;
            // The content is copied off the UI thread; the path is handed over on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new name per pick, so an image cached for an earlier path is not shown.
                    final File file = new File(activity.getCacheDir(), "picked_image_" + System.currentTimeMillis());
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            out.write(buffer, 0, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResult(file.getPath());
                        }
                    });
                }
            }).start();
        }
    }
}
