/*
 * Hosts the profile editing view and sends the edited user data to the server. EditProfileView
 * supplies the screen content, and updateUserInfo submits a User model through oracle(). On a
 * response, the edited fields are copied onto the activity's current user. That user is then
 * stored and announced with an UPDATE broadcast, a toast is shown, and the screen closes.
 */
package com.velnovo.bazili.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.model.User;
import com.velnovo.bazili.view.EditProfileView;

public class ProfileActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setFullScreenStatus();
        if (invertStatusBarTextColor()) {
            setStatusColor(Color.TRANSPARENT);
        } else {
            setStatusColorResource(R.color.fade);
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new EditProfileView(this);
    }

    /**
     * The model carries the edited values: it goes to the request, serves as the copy source on
     * success, and is resent unchanged on retry.
     */
    public void updateUserInfo(final User model) {

        oracle().updateUserInfo(new ResultInterface() {

            @Override
            public void onBefore() {
                ProfileActivity.this.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                // The response body is not read, so any result is handled the same way: five
                // fields are copied from model onto the activity's user before it is saved.
                ProfileActivity.this.user.setBio(model.getBio());
                ProfileActivity.this.user.setBirthDate(model.getBirthDate());
                ProfileActivity.this.user.setGender(model.getGender());
                ProfileActivity.this.user.setFirstName(model.getFirstName());
                ProfileActivity.this.user.setLastName(model.getLastName());
                UserInstance.setUser(ProfileActivity.this.user,context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));
                ProfileActivity.this.toast("پروفایل با موفقیت بروزرسانی شد");
                // finish closes the screen right after the toast.
                finish();
            }

            @Override
            public void onError(String message) {
                ProfileActivity.this.showError(this, message);
                ProfileActivity.this.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                ProfileActivity.this.showConnection(this);
                ProfileActivity.this.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                updateUserInfo(model);
            }

        }, model);

    }

}
