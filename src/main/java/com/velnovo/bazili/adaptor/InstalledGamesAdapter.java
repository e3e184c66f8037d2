/*
 * Shows installed games as rows inflated from a layout, each with the game's name, its icon loaded
 * by Picasso and a play button. A tap launches the game only when a stored user exists and is
 * subscribed, or when the game is free, and then logs an AdTrace event. Otherwise it leaves the
 * response to the caller through ShowDialogInterface. The list starts empty and is replaced as a
 * whole by setData.
 */
package com.velnovo.bazili.adaptor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.instance.UserInstance;
import com.velnovo.bazili.model.Game;
import com.squareup.picasso.Picasso;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstalledGamesAdapter extends RecyclerView.Adapter<InstalledGamesAdapter.ViewHolder> {

    /**
     * Empty until setData is called, so getItemCount is 0 before the first call.
     */
    private List<Game> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Receives the tap when the user may not launch the game; the adapter itself shows nothing in
     * that case.
     */
    private final ShowDialogInterface showDialogInterface;

    // data is passed into the constructor
    public InstalledGamesAdapter(Context context, ShowDialogInterface showDialogInterfaceCallback) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.showDialogInterface = showDialogInterfaceCallback;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.installedgames_recyclerviewrow, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view holder in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(mData.get(position).getName());
        Picasso.get().load(mData.get(position).getIcon()).into(holder.imageView);
        holder.button.setText("اجرای بازی");
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Java binds && before ||, so this reads (stored user and subscribed) or free: a
                // free game launches even with no user. position is the one from this bind;
                // setData's full refresh rebinds every row, so it stays current.
                if (!UserInstance.isEmpty(context) && UserInstance.getUser(context) != null && UserInstance.getUser(context).isSubscribed() || mData.get(position).isFree()) {
                    startApp(mData.get(position).getPackageName());
                    // The event is logged right after startApp even when no launcher activity was
                    // found, since startApp reports nothing back.
                    AdTraceEvent event = new AdTraceEvent("jm8nna");
                    AdTrace.trackEvent(event);
                } else {
                    showDialogInterface.showDialog();
                }

            }
        });
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        Button button;
        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.game_name);
            imageView=itemView.findViewById(R.id.game_icon);
            button=itemView.findViewById(R.id.play_button);
        }
    }

    /**
     * Keeps the caller's list itself and redraws every row; later edits to that list show only
     * after another notify.
     */
    public void setData(ArrayList<Game> data) {
        mData = data;
        notifyDataSetChanged();
    }
    /**
     * Any failure ends in a printed stack trace, and a package with no launcher activity ends with
     * nothing at all; in neither case is the caller told.
     */
    private void startApp(String appInfo) {
        try {
            // create intent to start app
            Intent intent=new Intent(Intent.ACTION_MAIN);
            // Only the package's launcher activities match. They are sorted by display label, and
            // the first one is launched.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(appInfo);

            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

            Collections.sort(resInfos,new ResolveInfo.DisplayNameComparator(packageManager));
            if (resInfos.size() > 0){
                android.content.pm.ResolveInfo launchable = resInfos.get(0);
                android.content.pm.ActivityInfo activity = launchable.activityInfo;
                // The second intent names the chosen activity exactly, so it goes straight to that
                // component without another resolution step.
                android.content.ComponentName name =new android.content.ComponentName(activity.applicationInfo.packageName, activity.name);

                android.content.Intent i=new android.content.Intent(Intent.ACTION_MAIN);

                // NEW_TASK is needed because context may not be an Activity. RESET_TASK_IF_NEEDED
                // lets the system reset the game's existing task when it is brought to the front,
                // as a launcher does.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.setComponent(name);
                context.startActivity(i);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback passed to the constructor; showDialog is its only method and runs on the
     * not-allowed branch of the play button.
     */
    public interface ShowDialogInterface{
        void showDialog();
    }
}
