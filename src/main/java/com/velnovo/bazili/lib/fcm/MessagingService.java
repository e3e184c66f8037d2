/*
 * Receives Firebase Cloud Messaging pushes and device tokens. A data message is shown as a
 * notification only when it carries both "title" and "message" and a user is stored. That
 * notification opens LaunchActivity, and the same pair is then sent as a local broadcast to in-app
 * receivers. New tokens reach saveToken from two paths: from onNewToken, or from check, which asks
 * the instance ID API asynchronously. saveToken merges each token into the FirebaseToken record
 * that UserInstance keeps, and onNewToken also passes the token to AdTrace.
 */
package com.velnovo.bazili.lib.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.LaunchActivity;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.model.FirebaseToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.adtrace.sdk.AdTrace;

public class MessagingService extends FirebaseMessagingService {

    public static String TAG = "_PUSH";
    /**
     * Fixed id, so each new push replaces the notification shown before it rather than adding
     * another one.
     */
    private int NOTIFICATION_ID = 1001;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {

            // Only the data payload is read, and a message missing either key is dropped without a
            // log line.
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            if (title == null || message == null) {
                return;
            }

            // With no stored user, nothing is shown or broadcast.
            if (UserInstance.isEmpty(this)) {
                return;
            }

            try {
                // The channel id is the package name, which the builder below must use too;
                // creating a channel whose id already exists does not add a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(getPackageName(), "Notification Service", NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {
                // A channel failure is only logged, and the notification is still attempted.
                Log.i(TAG, e.toString());
            }

            //build notification
            NotificationCompat.Builder builder;
            //from oreo the builder needs the channel id
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder = new NotificationCompat.Builder(this, getPackageName());
            else
                builder = new NotificationCompat.Builder(this);
            builder.setTicker(message);
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setContentTitle(title);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentText(message);
            // Android reads this pattern as a 200 ms pause followed by 50 ms of vibration.
            builder.setVibrate(new long[]{200, 50});
            builder.setOngoing(false);
            builder.setContentIntent(createPending());
            builder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());

            // Reached only if notify did not throw. In-app receivers registered for
            // BaseActivity.PUSH get the same title and message.
            Intent intent = new Intent(BaseActivity.PUSH);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure here is logged at info level and swallowed, so a malformed push cannot
            // crash the service.
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Request code 0 and the same target intent make every notification share one PendingIntent;
     * REORDER_TO_FRONT brings an existing LaunchActivity forward instead of stacking another.
     */
    private PendingIntent createPending() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    @Override
    public void onNewToken(String s) {
        // The token is stored locally before it is handed to AdTrace.
        saveToken(this, s);
        AdTrace.setPushToken(s, this);
    }

    /**
     * The token arrives later on the listener, not when this returns; a failed task leaves the
     * stored token unchanged.
     */
    public static void check(final Context context) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful())
                                return;
                            String token = task.getResult().getToken();
                            saveToken(context, token);
                        }
                    });
        } catch (Throwable t) {
            // Anything thrown while starting the request is printed and not rethrown to the
            // caller.
            t.printStackTrace();
        }
    }

    /**
     * Null tokens are ignored. Otherwise the stored FirebaseToken is read, or a new one is made
     * when none exists, the new token is set on it, and it is written back, so the rest of an
     * existing record is carried over.
     */
    private static void saveToken(Context context, String token) {
        if (token == null)
            return;

        //get current token
        final FirebaseToken currentToken = UserInstance.getPushToken(context);

        //if no push token
        final FirebaseToken localToken = currentToken == null ? new FirebaseToken() : currentToken;

        //store the new token
        localToken.setNewToken(token);

        //save locally always for push
        UserInstance.setPushToken(context, localToken);

    }

}
