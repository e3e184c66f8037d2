/*
 * Builds a circular avatar: a square frame holding a bordered circle image, a camera badge and a
 * hidden loading spinner. Tapping the frame opens an image picker unless a request is running or
 * editing is off. The chosen file is shown in the circle and its path is passed to the listener.
 * setRefreshing shows the spinner and blocks the picker, and setEdit stores the edit flag and
 * calls fetch, which shows or hides the badge.
 */
package com.velnovo.bazili.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.util.ImageTool;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import de.hdodenhof.circleimageview.CircleImageView;

public class AppAvatar extends BaseView<BaseActivity>
{
    private int avatarSize;
    /**
     * Mirrors the last setRefreshing value; while true, taps on the avatar are ignored.
     */
    private boolean isRequesting;
    /**
     * Starts true, so the badge shows and the picker works until setEdit(false) is called.
     */
    private boolean editEnabled = true;

    private SpinKitView spinKitView;
    private ImageView add;
    private CircleImageView image;

    private Listener listener;

    /**
     * size is the side of the square container, and the circle image is sized from it.
     */
    public AppAvatar(BaseActivity context, int size)
    {
        super(context);

        this.avatarSize = size;

        setBackgroundResource(R.color.transparent);
        addView(container());
        // Must follow addView(container()), because fetch touches add, which container() creates;
        // calling it earlier would hit a null badge.
        fetch();
    }

    private View container()
    {
        FrameLayout avatarContainer = new FrameLayout(context);
        avatarContainer.setLayoutParams(RelativeParams.get(avatarSize, avatarSize, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        if(isMaterial)
        {
            avatarContainer.setElevation(medium);
            avatarContainer.setBackground(context.rippleBackground(R.color.colorAccent));
        }

        image = new CircleImageView(context);
        // The circle is avatarSize minus medium on each side. For example, with avatarSize 100 and
        // medium 16 it is 84 by 84, centred with a small margin all round.
        image.setLayoutParams(FrameParams.get(avatarSize - medium, avatarSize - medium, new int[]{small, small, small, small}, Gravity.CENTER));
        if(isMaterial)
            image.setElevation(small);
        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setBorderWidth(tiny + line);
        image.setBorderColor(parseColor(R.color.secondary_orange));
        image.setImageResource(R.drawable.sample_avatar);

        add = new ImageView(context);
        add.setBackgroundResource(R.drawable.shape_circle_white);
        add.setLayoutParams(FrameParams.get(big, big, new int[]{small, small, small, small}, Gravity.RIGHT | Gravity.BOTTOM));
        add.setPadding(tiny, tiny, tiny, tiny);
        add.setImageResource(R.drawable.ic_camera);
        if(isMaterial)
            add.setElevation(small);

        spinKitView = new SpinKitView(context);
        spinKitView.setColor(Color.WHITE);
        spinKitView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        spinKitView.setIndeterminateDrawable(new ThreeBounce());
        // Hidden at first; only setRefreshing(true) makes it visible.
        spinKitView.setVisibility(GONE);
        if(isMaterial)
            spinKitView.setElevation(medium);

        avatarContainer.addView(image);
        avatarContainer.addView(add);
        // The spinner is added last and, with material elevation, has the highest elevation, so it
        // appears over the image and badge.
        avatarContainer.addView(spinKitView);
        avatarContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both checks must pass: no request in flight and editing enabled.
                if(!isRequesting && editEnabled)
                    ImageTool.pickImage(context, new ImageTool.ImageCallBack()
                    {
                        @Override
                        public void onResult(String path)
                        {
                            // The picked file is shown locally before the listener runs, so the
                            // preview updates even when no listener is set.
                            context.loadImageFile(path, image);
                            if(listener != null)
                                listener.onImagePicked(path);
                        }
                    });
            }
        });

        return avatarContainer;
    }

    public interface Listener
    {
        public void onImagePicked(String path);
    }

    public Listener getListener()
    {
        return listener;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setRefreshing(boolean isRefreshing)
    {
        super.setRefreshing(isRefreshing);

        spinKitView.setVisibility(isRefreshing ? VISIBLE : GONE);
        // Keeping isRequesting in step with the spinner is what locks the click handler during a
        // refresh.
        isRequesting = isRefreshing;
    }

    public void loadImage(String url)
    {
        context.loadImage(url, image);
    }

    public void loadImage(String url, int defaultRes)
    {
        context.loadImage(url, image, defaultRes);
    }

    @Override
    public void fetch()
    {
        super.fetch();

        // The badge is the only visible hint that tapping opens the picker, so it follows
        // editEnabled.
        if(editEnabled)
            add.setVisibility(VISIBLE);
        else
            add.setVisibility(GONE);
    }

    public void setEdit(boolean editEnabled)
    {
        this.editEnabled = editEnabled;
        // Re-running fetch applies the new flag to the badge right away.
        fetch();
    }
}
