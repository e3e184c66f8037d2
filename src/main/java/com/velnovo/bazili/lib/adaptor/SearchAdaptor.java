/*
 * RecyclerView adapter that builds its rows in code, in one of two layouts chosen by the Type
 * given at construction. onCreateViewHolder calls createView, which switches on that Type, and
 * Holder then finds each piece by the numeric ids the builders set. Spacing sizes and the material
 * flag are copied once from the activity in the constructor, so later changes there do not reach
 * the adapter. The list passed in is kept as the same object, and its size is the row count.
 */
package com.velnovo.bazili.lib.adaptor;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.ViewInterface;
import com.velnovo.bazili.lib.ui.dialog.AppListDialog;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.text.AppText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchAdaptor extends RecyclerView.Adapter<SearchAdaptor.Holder> implements ViewInterface {

    /**
     * Holds every view a row might have, found by id constants inherited through ViewInterface.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        View parent;

        View click;
        View space;
        View lineView;
        View layout;

        ImageView icon;
        ImageView avatar;
        ImageView image;

        TextView title;
        TextView date;
        TextView description;
        TextView status;
        TextView detail;
        TextView label;
        TextView counter;
        TextView address;

        TextView price;
        TextView time;

        TextView function_1;
        TextView function_2;
        TextView function_3;
        TextView function_4;
        TextView function_5;
        TextView function_6;

        public Holder(View v) {
            super(v);
            // parent is the whole row view.
            parent = v;

            // Views are found by the numeric ids that createView assigns, and fields stay null
            // when a row lacks that id. A SEARCH row has CLICK, IMAGE, TITLE and DETAIL;
            // an ITEM row has only CLICK and TITLE.
            click = v.findViewById(CLICK);
            space = v.findViewById(SPACE);
            lineView = v.findViewById(LINE);
            layout = v.findViewById(LAYOUT);
            icon = v.findViewById(ICON);
            avatar = v.findViewById(AVATAR);

            // common
            image = v.findViewById(IMAGE);
            title = v.findViewById(TITLE);
            date = v.findViewById(DATE);
            description = v.findViewById(DESCRIPTION);
            status = v.findViewById(STATUS);
            detail = v.findViewById(DETAIL);
            label = v.findViewById(LABEL);
            counter = v.findViewById(COUNTER);
            address = v.findViewById(ADDRESS);

            price = v.findViewById(PRICE);
            time = v.findViewById(TIME);

            function_1 = v.findViewById(FUNCTION_1);
            function_2 = v.findViewById(FUNCTION_2);
            function_3 = v.findViewById(FUNCTION_3);
            function_4 = v.findViewById(FUNCTION_4);
            function_5 = v.findViewById(FUNCTION_5);
            function_6 = v.findViewById(FUNCTION_6);

        }

    }

    public enum Type {

        SEARCH, ITEM

    }

    /**
     * Used as the Context for new views and for toPx and selectableBackground.
     */
    private BaseActivity context;
    /**
     * getList returns this same object, not a copy.
     */
    private ArrayList list;
    /**
     * Fixed at construction, so every row of one adapter uses the same layout.
     */
    private Type type;
    public int toolbar_size;
    public boolean isMaterial;
    public int margin;
    public int medium;
    public float[] dimen;
    public int small;
    public int tiny;
    public int line;
    public int big;

    private AppListDialog.Listener listener;

    public SearchAdaptor(BaseActivity activity, ArrayList list, Type type) {
        this.context = activity;
        this.list = list;
        this.type = type;

        this.toolbar_size = activity.toolbar_size;
        this.isMaterial = activity.isMaterial;

        this.margin = activity.margin;
        this.medium = activity.medium;
        this.dimen = activity.dimen;
        this.small = activity.small;
        this.tiny = activity.tiny;
        this.line = activity.line;
        this.big = activity.big;
    }

    public ArrayList getList() {
        return list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup v, int t) {
        // The view type t is passed along, but the row layout depends only on type.
        return new Holder(createView(t));
    }

    @Override
    public int getItemViewType(int p) {
        // The base implementation returns 0 for every position, so all rows share one view type
        // and any holder can be reused at any position.
        return super.getItemViewType(p);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setListener(AppListDialog.Listener listener) {
        this.listener = listener;
    }

    /**
     * The Space fallback only covers constants beyond SEARCH and ITEM.
     */
    private View createView(int t) {
        switch (type) {
            case ITEM:
                return listItem(t);

            case SEARCH:
                return searchItem(t);

            default:
                return new Space(context);
        }
    }

    private View searchItem(int t) {
        FrameLayout layout = new FrameLayout(context);
        // Example: toolbar_size 180 px and medium 30 px give a row 210 px tall.
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, toolbar_size + medium, new int[]{medium, tiny, medium, tiny}));
        if (isMaterial) layout.setElevation(1);
        layout.setBackgroundColor(Color.WHITE);

        // In the FrameLayout later children lie on top, so the clickable view added last covers
        // the icon and text and gets the touches.
        layout.addView(searchIcon());
        layout.addView(searchBox());

        // click
        layout.addView(searchClickable());

        return layout;
    }

    private View searchTv(int id) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        // Right gravity matches the box, which is also placed with right gravity.
        tv.setGravity(Gravity.RIGHT);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        // TITLE is the title id that Holder reads: one bold black line. Every other id gets two
        // gray lines.
        if (id == TITLE) {
            tv.setMaxLines(1);
            tv.bold();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setTextColor(Color.BLACK);

        } else {
            tv.setMaxLines(2);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(Color.GRAY);
        }
        return tv;
    }

    private View searchClickable() {
        View clickable = new View(context);
        clickable.setId(CLICK);
        // Elevation medium is above the row's elevation of 1, so in material mode the clickable
        // draws over its siblings.
        if (isMaterial) clickable.setElevation(medium);
        clickable.setBackgroundResource(context.selectableBackground());
        clickable.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));

        return clickable;
    }

    private View searchBox() {
        // Example: margin 60 px and px 150 px give 270 px, the icon's width plus a margin on each
        // side, so the text box inset keeps clear of the icon.
        int px = context.toPx(50);
        int leftWidth = margin + px + margin;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, leftWidth, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        box.addView(searchTv(TITLE));
        box.addView(searchTv(DETAIL));
        return box;
    }

    private View searchIcon() {
        int px = context.toPx(50);
        // CircleImageView clips the image to a circle and accepts only CENTER_CROP as its scale
        // type.
        ImageView icon = new CircleImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setId(IMAGE);
        icon.setLayoutParams(FrameParams.get(px, px, new int[]{margin, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return icon;
    }

    private View listItem(int t) {

        FrameLayout layout = new FrameLayout(context);
        // Example: toolbar_size 180 px and medium 30 px give a row 150 px tall.
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size - medium));
        layout.setBackgroundResource(context.selectableBackground());
        // The row itself carries CLICK, and findViewById also matches the view it is called on, so
        // Holder.click is the row root.
        layout.setId(CLICK);

        AppText tv = new AppText(context);
        tv.setId(TITLE);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setMaxLines(2);
        // The big inset in the margins array matches the width of the big-sized check icon.
        tv.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{margin, 0, big, 0}));
        tv.bold();

        // The check has no id, so Holder does not reach it.
        ImageView check = new ImageView(context);
        check.setLayoutParams(FrameParams.get(big, big, new int[]{0, 0, small, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Scaled to 70% around its center without changing its layout size.
        check.setScaleX(0.7f);
        check.setScaleY(0.7f);
        check.setImageResource(R.drawable.ic_check_gray);

        layout.addView(tv);
        layout.addView(check);

        return layout;
    }

    @Override
    public void onBindViewHolder(Holder holder, int p) {
        // Binding, like creation, switches on the adapter-wide type, not on a per-position view
        // type.
        switch (type) {
            case ITEM:
                setItem(holder, p);
                break;

            case SEARCH:
                setSearch(holder, p);
                break;
        }
    }

    private void setItem(Holder holder, int p) {

    }

    private void setSearch(Holder holder, int p) {

    }
}
