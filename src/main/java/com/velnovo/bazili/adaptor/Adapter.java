/*
 * Builds RecyclerView rows entirely in code for six list kinds, chosen by the Type given to the
 * constructor, and fills them from one untyped list. onCreateViewHolder calls createView, which
 * picks a builder by type; each builder tags its views with fixed ids from ViewInterface. Holder
 * looks up every known id once, and onBindViewHolder picks a setter by type that fills whichever
 * of those references exist. Sizes are copied from the activity when the adapter is built, and the
 * per-type column widths are computed then. TRANSACTION, COLLECTION_VERTICAL and CATEGORY report
 * one row more than the list holds: transactions use it as a header at position 0, and the other
 * two use it as a trailing spacer row.
 */
package com.velnovo.bazili.adaptor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.GameActivity;
import com.velnovo.bazili.activity.GameListActivity;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.ViewInterface;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.velnovo.bazili.model.Category;
import com.velnovo.bazili.model.Collection;
import com.velnovo.bazili.model.Game;
import com.velnovo.bazili.model.Transaction;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The id constants used below (CLICK, SPACE, TITLE and the rest) are unqualified, so they come
 * from the implemented ViewInterface. A builder and its matching setter must agree on which of
 * these ids exist.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.Holder> implements ViewInterface {

    /**
     * Activity that supplies the sizes, the helpers toPx, loadImage, formatPrice, formatDate and
     * redirect, and the Context for every view built here.
     */
    private BaseActivity context;

    /**
     * Raw list whose elements must match the type: Transaction, Category, Collection or Game. Any
     * other element fails with a ClassCastException when its row is bound.
     */
    private ArrayList list;
    private Type type;

    /**
     * Copied once from the activity in the constructor, so later changes on the activity do not
     * reach views built afterwards.
     */
    public int toolbar_size, margin, medium, small, big, tiny, line;
    /**
     * Only dimen[0] is read here, as the available width in pixels.
     */
    public float[] dimen;
    public boolean isMaterial;

    /**
     * Set only for types other than GAME. For GAME it stays 0, which is what getSpan then returns.
     */
    private int spanSize;
    private int widthSpan;
    /**
     * Column widths for transaction rows: one wide description column and three equal narrow ones.
     */
    private int bigSize;
    private int smallSize;

    /**
     * Converts through the activity, so the result depends on its display density.
     */
    private int toPx(int dp) {
        return context.toPx(dp);
    }

    /**
     * Returns the adapter's own list instance, not a copy, so changes made through it show up
     * after the next notify or bind.
     */
    public ArrayList getList() {
        return list;
    }

    /**
     * Number of 100dp columns that fit in dimen[0], or 0 for GAME. A caller can use it as a grid
     * span count.
     */
    public int getSpan() {
        return spanSize;
    }

    public Adapter(BaseActivity context, ArrayList list, Type type) {
        this.context = context;
        this.list = list;
        this.type = type;

        toolbar_size = context.toolbar_size;
        isMaterial = context.isMaterial;
        margin = context.margin;
        medium = context.medium;
        dimen = context.dimen;
        small = context.small;
        tiny = context.tiny;
        line = context.line;
        big = context.big;

        // w is the width minus a medium margin on each side, the same insets transactionItem gives
        // its row. With dimen[0] = 1080 and medium = 32: w = 1016, bigSize = 254 + 127 = 381,
        // smallSize = 635 / 3 = 211, so the four columns take 1014 px and truncation drops 2 px.
        int w = (int) (dimen[0] - medium - medium);
        bigSize = (int) ((int) (w * 1.f / 4) + w * 1.f / 8);
        smallSize = (int) ((w - bigSize) * 1.f / 3);

        // GAME items have a fixed width of 95dp plus medium. Every other type divides the width
        // into whole 100dp columns. For example, at toPx(100) = 300 and dimen[0] = 1080 this gives
        // spanSize 3 and widthSpan 360. A width under 100dp makes spanSize 0, the float division
        // then gives Infinity, and the int cast clamps that to Integer.MAX_VALUE.
        if (type == Type.GAME) {
            widthSpan = context.toPx(95f) + medium;
        } else {
            spanSize = (int) (dimen[0] / context.toPx(100f));
            widthSpan = (int) (dimen[0] * 1f / spanSize);
        }

    }

    /**
     * getItemViewType keeps the default of 0, so viewType is always 0 and each adapter builds one
     * layout, decided only by type.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(viewType));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The +1 row is the transaction header at position 0, or the spacer after the last category or
     * vertical collection. GAME, GAME_GRID and COLLECTION map positions straight onto the list.
     */
    @Override
    public int getItemCount() {
        if (type == Type.TRANSACTION || type == Type.COLLECTION_VERTICAL || type == Type.CATEGORY)
            return list.size() + 1;
        return list.size();
    }

    /**
     * Every Type value has a case here, so the bare Space is returned only if a value is added to
     * the enum without a builder. A null type throws on the switch.
     */
    private View createView(int viewType) {
        switch (type) {
            case TRANSACTION:
                return transactionItem(viewType);
            case CATEGORY:
                return categoryItem(viewType);
            case COLLECTION_VERTICAL:
            case COLLECTION:
                return collectionItem(viewType);
            case GAME:
            case GAME_GRID:
                return gameItem(viewType);
        }
        return new Space(context);
    }

    /**
     * A 50dp row of four text columns whose widths come from bigSize and smallSize. Their sum
     * nearly equals the space left inside the medium margins.
     */
    private View transactionItem(int viewType) {


        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(50)));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{medium, 0, medium, 0}));

        // The ids given here are how Holder finds price, description, time and date.
        // setTransactions fills them by id, not by order.
        linearLayout.addView(transactionTV(smallSize, PRICE));
        linearLayout.addView(transactionTV(bigSize, DESCRIPTION));
        linearLayout.addView(transactionTV(smallSize, TIME));
        linearLayout.addView(transactionTV(smallSize, DATE));

        frameLayout.addView(linearLayout);

        return frameLayout;
    }

    /**
     * w is a pixel width from the constructor. Text is 12dp, centred, and capped at two lines so
     * long descriptions cannot grow the fixed-height row.
     */
    private View transactionTV(int w, int id) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(w, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER);
        textView.setId(id);
        return textView;
    }

    /**
     * Overlays the rounded card frame and the circular logo in one FrameLayout, then adds the
     * hidden spacer. setCategory shows the spacer only for the extra last row.
     */
    private View categoryItem(int viewType) {

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        frameLayout.addView(categoryFrame());
        frameLayout.addView(categoryLogo());
        linearLayout1.addView(frameLayout);

        linearLayout1.addView(space());

        return linearLayout1;
    }

    /**
     * A toolbar-height gap, GONE when built. Only setCategory and setCollection make it VISIBLE,
     * for the extra position past the end of the list, so the last real row gets a toolbar's
     * height of room below it.
     */
    private View space() {

        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toolbar_size
        ));
        space.setId(SPACE);
        space.setVisibility(View.GONE);
        return space;

    }

    /**
     * Left-aligned column inside the card frame, with the count label (LABEL) above the chevron
     * and the stacked icons.
     */
    private View categoryDetail() {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        medium,
                        0,
                        0,
                        0,
                },
                Gravity.CENTER_VERTICAL | Gravity.LEFT
        ));

        layout.addView(categoryTv(LABEL));
        layout.addView(categoryContains());

        return layout;
    }

    /**
     * The id picks the text size and layout params. An id not listed keeps only the shared
     * settings and gets no layout params. All cases use white text aligned right.
     */
    private View categoryTv(int id) {

        AppText textView = new AppText(context);
        textView.setMaxLines(1);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.RIGHT);
        textView.setId(id);

        switch (id) {
            default:
                break;
            case LABEL:
                textView.setLayoutParams(LinearParams.get(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        new int[]{
                                0,
                                0,
                                0,
                                0
                        },
                        Gravity.RIGHT
                ));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                break;
            case DESCRIPTION:
                textView.setLayoutParams(LinearParams.get(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        new int[]{
                                0,
                                0,
                                0,
                                0
                        },
                        Gravity.RIGHT
                ));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                break;
            case TITLE:
                textView.setLayoutParams(LinearParams.get(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        new int[]{
                                0,
                                0,
                                0,
                                0
                        },
                        Gravity.RIGHT
                ));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.bold();
                break;
        }

        return textView;
    }

    /**
     * A chevron followed by a frame of three overlapping icons. h and d both equal margin, and the
     * icon frame is 2.2 times margin wide: at margin = 20 that is 44 px for three icons 20 px
     * each, so they must overlap.
     */
    private View categoryContains() {

        int h = margin;
        int d = margin;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        0,
                        0,
                        0
                },
                Gravity.RIGHT
        ));

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(
                h,
                h,
                new int[]{
                        0,
                        0,
                        0,
                        0
                },
                Gravity.CENTER_VERTICAL
        ));
        imageView.setImageResource(R.drawable.ic_chevron_left_dark);

        int r = (int) (d * 2.2f);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(
                r,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        0,
                        0,
                        0,
                        0
                },
                Gravity.CENTER_VERTICAL
        ));

        // The ids ICON, ICON_ and ICON__ are the ones Holder maps to icon, icon_ and icon__, which
        // setCategory loads from the category's first three game items.
        View fl1 = gameMag(0, ICON);
        frameLayout.addView(fl1);

        View fl2 = gameMag(1, ICON_);
        frameLayout.addView(fl2);

        View fl3 = gameMag(2, ICON__);
        frameLayout.addView(fl3);

        linearLayout.addView(imageView);
        linearLayout.addView(frameLayout);

        return linearLayout;
    }

    /**
     * p is the icon's stack index, 0 to 2. Each step adds small to the right margin, moving the
     * icon left, and adds one to its elevation so later icons draw over earlier ones. With small =
     * 8 and tiny = 4 the right margins are 12, 20 and 28.
     */
    private View gameMag(int p, int id) {

        int h = margin;

        ImageView imageView = new ImageView(context);
        imageView.setId(id);
        imageView.setLayoutParams(FrameParams.get(
                h,
                h,
                new int[]{
                        small,
                        small,
                        small + tiny + (small * p),
                        small,
                },
                Gravity.CENTER_VERTICAL | Gravity.RIGHT
        ));
        imageView.setBackgroundResource(R.drawable.shape_rectangle_white);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // setElevation takes pixels, so these values of 2 to 4 px give only a slight separation.
        if (isMaterial)
            imageView.setElevation(2 + p);

        return imageView;
    }

    /**
     * Title and description for the card. The wide side margins, toolbar_size plus medium on the
     * left and plus big on the right, keep this text between the left count column and the logo on
     * the right.
     */
    private View categoryBox() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        toolbar_size + medium,
                        0,
                        toolbar_size + big,
                        0,
                },
                Gravity.CENTER_VERTICAL
        ));

        linearLayout.addView(categoryTv(TITLE));
        linearLayout.addView(categoryTv(DESCRIPTION));

        return linearLayout;
    }

    /**
     * 65dp circular image (IMAGE) inside a right-aligned frame with id CARD, which setCategory
     * hides for the spacer row. Under material the frame's elevation of medium is above the card
     * frame's small, so the logo draws over the card.
     */
    private View categoryLogo() {

        int h = toPx(65);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(CARD);
        frameLayout.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT
        ));
        if (isMaterial)
            frameLayout.setElevation(medium);

        CircleImageView imageView = new CircleImageView(context);
        imageView.setLayoutParams(FrameParams.get(
                h,
                h,
                new int[]{
                        medium,
                        small,
                        big,
                        medium,
                }
        ));
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial)
            imageView.setElevation(small);
        imageView.setId(IMAGE);

        frameLayout.addView(imageView);

        return frameLayout;
    }

    /**
     * The coloured card (id LAYOUT), whose background setCategory replaces on each bind. Its
     * children are added in the order box, detail, cursor, so the full-size CLICK view sits last
     * and on top, catching taps and showing the ripple over the content.
     */
    private View categoryFrame() {

        int h = toPx(65);
        // The larger bottom margin, medium plus small, differs from the margin d used on the other
        // three sides.
        int h2 = medium + small;
        int d = margin;

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                h,
                new int[]{
                        d,
                        d,
                        d,
                        h2,
                },
                Gravity.CENTER_VERTICAL
        ));
        if (isMaterial)
            frameLayout.setElevation(small);

        View cursor = new View(context);
        cursor.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        cursor.setId(CLICK);
        // Only under material does the cursor get elevation and a ripple. Otherwise it is a plain
        // transparent view that still receives the click listener.
        if (isMaterial) {
            cursor.setElevation(medium);
            cursor.setBackground(context.rippleWideBackground());
        }

        frameLayout.setId(LAYOUT);
        frameLayout.addView(categoryBox());
        frameLayout.addView(categoryDetail());
        frameLayout.addView(cursor);

        return frameLayout;
    }

    /**
     * A CardView holding, in order, the banner image, the fade overlay, the text column and the
     * CLICK cursor. COLLECTION makes a fixed 250x150dp card for horizontal scrolling, and
     * COLLECTION_VERTICAL a full-width 150dp card.
     */
    private View collectionItem(int viewType) {

        int w = toPx(250);
        int h = toPx(150);

        CardView cardView = new CardView(context);
        cardView.setRadius(margin);
        cardView.setId(CARD);
        cardView.setCardElevation(tiny);
        cardView.setCardBackgroundColor(Color.WHITE);
        if (type == Type.COLLECTION_VERTICAL) {
            cardView.setLayoutParams(LinearParams.get(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    h,
                    new int[]{
                            margin,
                            small,
                            margin,
                            medium
                    }
            ));
        } else {
            cardView.setLayoutParams(LinearParams.get(
                    w,
                    h,
                    new int[]{
                            small,
                            margin,
                            margin,
                            margin,
                    }
            ));
        }

        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Covers the banner with the fade colour. Under material its elevation of line keeps it
        // above the image and below the text at small.
        View fader = new View(context);
        fader.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        fader.setBackgroundResource(R.color.fade);
        if (isMaterial)
            fader.setElevation(line);

        View cursor = new View(context);
        cursor.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        cursor.setBackgroundResource(context.selectableBackground());
        cursor.setId(CLICK);
        if (isMaterial)
            cursor.setElevation(medium);

        // A 150dp-wide white rule, line pixels thick and right-aligned, between the title and the
        // description.
        View lineView = new View(context);

        int w2 = toPx(150);

        lineView.setLayoutParams(LinearParams.get(
                w2,
                line,
                new int[]{
                        0,
                        medium,
                        0,
                        medium,
                },
                Gravity.RIGHT
        ));
        lineView.setBackgroundColor(Color.WHITE);

        LinearLayout linearLayout = new LinearLayout(context);
        if (isMaterial)
            linearLayout.setElevation(small);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{
                        medium,
                        medium,
                        medium,
                        medium,
                }
        ));

        linearLayout.addView(collectionItemTv(TITLE));
        linearLayout.addView(lineView);
        linearLayout.addView(collectionItemTv(DESCRIPTION));

        cardView.addView(imageView);
        cardView.addView(fader);
        cardView.addView(linearLayout);
        cardView.addView(cursor);

        // Only the vertical form is wrapped with a spacer, so in plain COLLECTION holders the
        // space field is null. setCollection touches it only after checking the type.
        if (type == Type.COLLECTION_VERTICAL) {
            LinearLayout linearLayout1 = new LinearLayout(context);
            linearLayout1.setOrientation(LinearLayout.VERTICAL);
            linearLayout1.setLayoutParams(LinearParams.get(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            linearLayout1.addView(cardView);
            linearLayout1.addView(space());
            return linearLayout1;
        }

        return cardView;
    }

    /**
     * TITLE is bold 15dp. Any other id is 11dp and created GONE, and setCollection sets its text
     * without making it visible.
     */
    private View collectionItemTv(int id) {

        AppText textView = new AppText(context);
        textView.setId(id);
        textView.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        textView.setMaxLines(5);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(Color.WHITE);

        switch (id) {
            case TITLE:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.bold();
                break;
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                textView.setVisibility(View.GONE);
                break;
        }

        return textView;
    }

    /**
     * Both branches of the ternary give widthSpan, so the item width is the one the constructor
     * worked out for this type. Under material the whole item gets a ripple background in a fixed
     * ARGB colour.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private View gameItem(int viewType) {

        int w = type == Type.GAME ? widthSpan : widthSpan;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(w, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));

        layout.addView(gameImage());
        layout.addView(gameTv(TITLE));
        layout.addView(gameCategories());

        if (isMaterial) {
            layout.setBackground(context.rippleWideBackground(0x80D62E2F));
        }

        return layout;
    }

    /**
     * Row with id CARD that holds the genre chips; setGame fills it. In a grid the right margin is
     * (widthSpan - (100dp - margin)) / 2, half the space left beside the centred image card, so
     * the chips line up with its right edge. With widthSpan 360, toPx(100) = 300 and margin 20,
     * that is (360 - 280) / 2 = 40.
     */
    private View gameCategories() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        if (type == Type.GAME) {
            layout.setLayoutParams(LinearParams.get(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{
                            0,
                            0,
                            margin,
                            medium,
                    },
                    Gravity.RIGHT
            ));
        } else {
            layout.setLayoutParams(LinearParams.get(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{
                            0,
                            0,
                            (int) ((widthSpan - (toPx(100) - margin)) * 1.f / 2),
                            medium,
                    },
                    Gravity.RIGHT
            ));
        }

        layout.setId(CARD);

        return layout;
    }

    /**
     * An outlined chip: a transparent fill with a stroke line pixels wide in the category colour,
     * corner radius margin, and text in the same colour. The two spaces on each side of the name
     * act as horizontal padding. Height is fixed at 20dp and long names are ellipsized.
     */
    private View gameCategoryTv(Category category) {

        int color = category.getColor();

        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                toPx(20),
                new int[]{
                        small,
                        0,
                        0,
                        0,
                },
                Gravity.RIGHT
        ));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.5f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(line, color);
        gradientDrawable.setCornerRadius(margin);
        textView.setBackground(gradientDrawable);
        textView.setTextColor(color);

        textView.setText("  " + category.getName() + "  ");
        return textView;
    }

    /**
     * For GAME the title has a fixed height of medium plus big and wraps to two lines. For
     * GAME_GRID it fills the width, uses one line, and gets the same right inset as the chip row
     * so both line up under the image.
     */
    private View gameTv(int id) {
        AppText textView = new AppText(context);
        textView.setId(id);
        if (type == Type.GAME) {
            textView.setLayoutParams(LinearParams.get(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    medium + big,
                    new int[]{
                            small,
                            0,
                            margin,
                            small,
                    },
                    Gravity.RIGHT
            ));
            textView.setMaxLines(2);
        } else {
            textView.setLayoutParams(LinearParams.get(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{
                            small,
                            0,
                            (int) ((widthSpan - (toPx(100) - margin)) * 1.f / 2),
                            small,
                    },
                    Gravity.RIGHT
            ));
            textView.setMaxLines(1);
        }

        textView.setTextColor(Color.BLACK);
        textView.bold();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.TOP | Gravity.RIGHT);

        return textView;
    }

    /**
     * GAME_GRID uses a square of 100dp minus margin, centred. GAME uses 95dp minus margin,
     * right-aligned, which fits the item width of 95dp plus medium. The inner IMAGE view is what
     * setGame loads the icon into.
     */
    private View gameImage() {
        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(small);
        cardView.setRadius(margin);
        if (type == Type.GAME_GRID) {
            cardView.setLayoutParams(LinearParams.get(
                    toPx(100) - margin,
                    toPx(100) - margin,
                    new int[]{
                            medium,
                            medium,
                            medium,
                            medium,
                    },
                    Gravity.CENTER_HORIZONTAL
            ));
        } else {
            cardView.setLayoutParams(LinearParams.get(
                    toPx(95) - margin,
                    toPx(95) - margin,
                    new int[]{
                            medium,
                            medium,
                            margin,
                            medium,
                    },
                    Gravity.RIGHT
            ));
        }

        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        cardView.addView(imageView);

        return cardView;
    }

    /**
     * Each setter fills only the Holder fields its type's builder created. Any other field is null
     * for that layout.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {

        switch (type) {
            case TRANSACTION:
                setTransactions(holder, position);
                break;
            case CATEGORY:
                setCategory(holder, position);
                break;
            case COLLECTION_VERTICAL:
            case COLLECTION:
                setCollection(holder, position);
                break;
            case GAME:
            case GAME_GRID:
                setGame(holder, position);
                break;
        }

    }

    /**
     * The extra last position shows the spacer and hides both the card and the logo. Holders are
     * recycled, so every real bind must set all three visibilities back.
     */
    private void setCategory(Holder holder, int position) {

        if (position >= list.size()) {
            holder.space.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            return;
        }

        holder.space.setVisibility(View.GONE);
        holder.layout.setVisibility(View.VISIBLE);
        holder.card.setVisibility(View.VISIBLE);

        Category category = (Category) list.get(position);

        holder.title.setText(category.getName());
        holder.description.setText(category.getDescription());
        holder.image.setImageResource(category.getResource());

        // A new drawable on every bind carries this category's colour, with corner radius big plus
        // medium.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(category.getColor());
        int r = big + medium;
        gradientDrawable.setCornerRadius(r);

        holder.layout.setBackground(gradientDrawable);


        // The product count is formatted by the activity and followed by a fixed word.
        holder.label.setText(context.formatPrice(category.getProductsCount()) + " " + "بازی");

        // Sample icons are picked only under MainActivity and only while the category has no game
        // items. The picks are stored on the category, and every bind loads the icons of the
        // category it binds, so a recycled row never keeps another category's icons. Each of the
        // three picks is independent, so the same game can repeat. An empty sample list leaves
        // the icons unset.
        if (context instanceof MainActivity && category.getGameItems() == null) {
            ArrayList sampleList = ((MainActivity) context).sampleList;
            if (sampleList.size() > 0) {
                ArrayList games = new ArrayList<>();
                Random random = new Random();
                games.add(sampleList.get(random.nextInt(sampleList.size())));
                games.add(sampleList.get(random.nextInt(sampleList.size())));
                games.add(sampleList.get(random.nextInt(sampleList.size())));
                category.setGameItems(games);
            }
        }
        // A non-null game item list must hold at least three entries, or get(2) throws
        // IndexOutOfBoundsException. The random fill above always adds exactly three.
        if (category.getGameItems() != null) {
            context.loadImage(category.getGameItems().get(0).getIcon(), holder.icon);
            context.loadImage(category.getGameItems().get(1).getIcon(), holder.icon_);
            context.loadImage(category.getGameItems().get(2).getIcon(), holder.icon__);
        }

        // A new listener is set on each bind so it captures this row's category. The list type and
        // category are stored on the AppInstance singleton before redirect, so they are in place
        // when GameListActivity opens.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInstance.getInstance().setListType(GameListActivity.ListType.CATEGORY);
                AppInstance.getInstance().setCategory(category);
                context.redirect(GameListActivity.class);
            }
        });

    }

    /**
     * Only COLLECTION_VERTICAL has the extra spacer position and a space view. Plain COLLECTION
     * positions always index the list directly.
     */
    private void setCollection(Holder holder, int position) {

        if (this.type == Type.COLLECTION_VERTICAL && position >= list.size()) {
            holder.space.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.GONE);
            return;
        }

        if (this.type == Type.COLLECTION_VERTICAL)
            holder.space.setVisibility(View.GONE);

        // Title and description are set on every bind, even though the description view stays
        // GONE.
        Collection collection = (Collection) list.get(position);
        holder.title.setText(collection.getName());
        holder.description.setText(collection.getDescription());
        context.loadImage(collection.getBanner(), holder.image);

        holder.card.setVisibility(View.VISIBLE);

        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInstance.getInstance().setListType(GameListActivity.ListType.COLLECTION);
                AppInstance.getInstance().setCollection(collection);
                context.redirect(GameListActivity.class);
            }
        });
    }

    /**
     * No header or spacer here, so position indexes the list directly. Clicks go to the whole item
     * through parent, not a CLICK view.
     */
    private void setGame(Holder holder, int position) {

        Game game = (Game) list.get(position);
        holder.title.setText(game.getName());

        // The tag holds the game whose genre chips the holder shows. Chips are rebuilt whenever
        // the holder is bound to a different game.
        if (holder.card.getTag() != game) {
            holder.card.setTag(game);
            ((LinearLayout) holder.card).removeAllViews();
            // getGenres must not be null. An empty list leaves the chip row empty.
            for (Category category : game.getGenres()) {
                ((LinearLayout) holder.card).addView(gameCategoryTv(category));
            }
        }
        // The icon is reloaded on every bind, unlike the chips, so a recycled holder always gets
        // the new game's image.
        context.loadImage(game.getIcon(), holder.image);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInstance.getInstance().setGame(game);
                context.redirect(GameActivity.class);
            }
        });

    }

    /**
     * Position 0 is the header. Data rows use position - 1 and alternate backgrounds: the header
     * and even positions are gray, odd positions white. Positions 0, 1 and 2 therefore give gray,
     * white, gray.
     */
    private void setTransactions(Holder holder, int position) {
        holder.parent.setBackgroundResource(position != 0 && position % 2 != 0 ? R.color.white : R.color.gray);

        // The header sets bold black text. The else branch resets colour and typeface because a
        // recycled holder may last have shown the header.
        if (position == 0) {
            holder.date.setText("تاریخ");
            holder.date.setTextColor(Color.BLACK);
            holder.time.setText("ساعت");
            holder.time.setTextColor(Color.BLACK);
            holder.description.setText("فعالیت");
            holder.description.setTextColor(Color.BLACK);
            holder.price.setText("تراکنش");
            holder.price.setTextColor(Color.BLACK);
            holder.price.setTypeface(context.getTypeface(), Typeface.BOLD);

            holder.description.setTypeface(context.getTypeface(), Typeface.BOLD);
            holder.date.setTypeface(context.getTypeface(), Typeface.BOLD);
            holder.time.setTypeface(context.getTypeface(), Typeface.BOLD);
        } else {
            Transaction transaction = (Transaction) list.get(position - 1);
            holder.date.setText(context.formatDate(transaction.getDate()));
            holder.date.setTextColor(Color.DKGRAY);
            holder.time.setText(transaction.getTime());
            holder.time.setTextColor(Color.DKGRAY);
            holder.description.setText(transaction.getDescription());
            holder.description.setTextColor(Color.DKGRAY);
            // The transaction's sign string goes in front of the amount formatted by the activity.
            holder.price.setText(transaction.getSign() + context.formatPrice(transaction.getAmount()));
            holder.price.setTextColor(Color.DKGRAY);
            holder.price.setTypeface(context.getTypeface());

            holder.description.setTypeface(context.getTypeface());
            holder.date.setTypeface(context.getTypeface());
            holder.time.setTypeface(context.getTypeface());
        }
    }

    /**
     * Holds every view any builder can create. Ids missing from a layout leave their fields null,
     * and several, such as avatar, status, detail and the function fields, have no builder in this
     * adapter, so they stay null.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        View parent;

        //Customize
        View click;
        View space;
        View lineView;
        View layout;
        View card;

        //Image
        ImageView icon;
        ImageView icon_;
        ImageView icon__;
        ImageView avatar;
        ImageView image;

        //Title
        TextView title;
        TextView date;
        TextView description;
        TextView status;

        //Detail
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

        /**
         * findViewById searches the itemView tree, so the lookups happen once per holder and
         * binding just reuses these references.
         */
        public Holder(View itemView) {
            super(itemView);

            // The row's root view, which setGame uses for clicks and setTransactions for the
            // striped background.
            parent = itemView;

            //Customize
            click = itemView.findViewById(CLICK);
            space = itemView.findViewById(SPACE);
            lineView = itemView.findViewById(LINE);
            layout = itemView.findViewById(LAYOUT);
            card = itemView.findViewById(CARD);

            //Image
            icon = (ImageView) itemView.findViewById(ICON);
            icon_ = (ImageView) itemView.findViewById(ICON_);
            icon__ = (ImageView) itemView.findViewById(ICON__);
            avatar = (ImageView) itemView.findViewById(AVATAR);
            image = (ImageView) itemView.findViewById(IMAGE);

            //Title
            title = (TextView) itemView.findViewById(TITLE);
            date = (TextView) itemView.findViewById(DATE);
            description = (TextView) itemView.findViewById(DESCRIPTION);
            status = (TextView) itemView.findViewById(STATUS);

            //Detail
            detail = (TextView) itemView.findViewById(DETAIL);
            label = (TextView) itemView.findViewById(LABEL);
            counter = (TextView) itemView.findViewById(COUNTER);

            address = (TextView) itemView.findViewById(ADDRESS);

            price = (TextView) itemView.findViewById(PRICE);
            time = (TextView) itemView.findViewById(TIME);

            function_1 = (TextView) itemView.findViewById(FUNCTION_1);
            function_2 = (TextView) itemView.findViewById(FUNCTION_2);
            function_3 = (TextView) itemView.findViewById(FUNCTION_3);
            function_4 = (TextView) itemView.findViewById(FUNCTION_4);
            function_5 = (TextView) itemView.findViewById(FUNCTION_5);
            function_6 = (TextView) itemView.findViewById(FUNCTION_6);

        }
    }

    /**
     * Chosen once per adapter. It fixes the builder, the binder, the item count rule and, through
     * the constructor, the span and item width.
     */
    public enum Type {
        GAME, COLLECTION, CATEGORY, COLLECTION_VERTICAL, TRANSACTION, GAME_GRID
    }
}
