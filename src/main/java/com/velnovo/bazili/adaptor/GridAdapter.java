/*
 * Builds square image tiles in code, with no layout file, for a RecyclerView of Banner items. Each
 * tile is a RelativeLayout holding a FrameLayout with a slightly shrunk, center-cropped ImageView,
 * and a full-size clickable View on top of it. Holder finds these children again by the fixed ids
 * set when they were created. When the hosting BaseActivity is an ImageSliderActivity, tapping a
 * tile shows that banner in the slider. In that case the tile at selectedItem is drawn opaque and
 * the others half transparent.
 */
package com.velnovo.bazili.adaptor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.ImageSliderActivity;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.model.Banner;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {
    private static final int TEXT = 8410170;
    /**
     * AVATAR, CLICK and FRAME are set on the child views in image and clickable, then looked up by
     * Holder with findViewById.
     */
    private static final int AVATAR = 5457011;
    private static final int CLICK = 564441;
    private static final int FRAME = 564481;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private BaseActivity context;
    private ArrayList<Banner> list;
    /**
     * Sets the tile side: -1 means a fixed 90 dp, and any other value splits context.dimen[0] into
     * that many equal tiles. It is read only when a view is created, so it must be set before the
     * list is first laid out; recycled tiles keep their old size.
     */
    private int childSize;
    /**
     * Position drawn at full opacity in the slider. Setting it does not notify the adapter, so
     * rows change only when they are next bound.
     */
    private int selectedItem;

    public GridAdapter(BaseActivity context, ArrayList<Banner> list) {
        this.list = list;
        this.context = context;
    }

    public void setChildSize(int childsize) {
        this.childSize = childsize;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @NonNull
    @Override
    public GridAdapter.Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(createItem());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private View createItem() {
        int size;
        if (childSize == -1) {
            size = context.toPx(90f);
        } else {
            // Float division then truncation: dimen[0] of 1080 with childSize 4 gives 270 px, and
            // 1080 with 7 gives 154 px (154.28 truncated).
            size = (int) ((context.dimen[0] * 1f) / (childSize * 1f));
        }
        RelativeLayout item = new RelativeLayout(context);
        item.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        item.addView(image());
        // Added after the image so it lies on top, covers the whole tile, takes the touches and
        // shows the selectable background.
        item.addView(clickable());
        return item;
    }

    private View clickable() {
        View view = new View(context);
        view.setId(CLICK);
        view.setLayoutParams(RelativeParams.get(MATCH, MATCH));
        if (context.isMaterial) view.setElevation(5f);
        view.setBackgroundResource(context.selectableBackground());
        return view;
    }

    private View image() {
        FrameLayout item = new FrameLayout(context);
        item.setLayoutParams(RelativeParams.get(MATCH, MATCH, new long[]{17L}));
        item.setId(FRAME);
        ImageView image = new ImageView(context);
        image.setId(AVATAR);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(FrameParams.get(MATCH, MATCH));
        image.setBackgroundResource(R.color.dark);
        // Drawing at 95% leaves a thin border of the frame around the picture, about 2.5% of the
        // side on each edge.
        image.setScaleX(0.95f);
        image.setScaleY(0.95f);
        item.addView(image);
        return item;
    }

    @Override
    public void onBindViewHolder(@NonNull GridAdapter.Holder holder, int i) {
        Banner banner = list.get(i);
        // The listener captures this bind's banner, so a recycled holder gets a fresh listener on
        // each bind.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ImageSliderActivity)
                    ((ImageSliderActivity) context).imageSliderView.showImage(banner);
            }
        });

        // Inside the slider, alpha is set on both branches, so a recycled holder never keeps a
        // stale selection look. Elsewhere only the frame background is cleared and alpha is left
        // as it was.
        if (context instanceof ImageSliderActivity) {
            if (i == selectedItem) {
                holder.frame.setAlpha(1f);
            } else {
                holder.frame.setAlpha(0.5f);
            }
        } else {
            holder.frame.setBackgroundResource(R.color.transparent);
        }
        context.loadImage(banner.getLink(), holder.image);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView image;
        private View click;
        private View frame;

        public Holder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(TEXT);
            image = itemView.findViewById(AVATAR);
            click = itemView.findViewById(CLICK);
            frame = itemView.findViewById(FRAME);
        }
    }
}
