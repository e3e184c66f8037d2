package com.velnovo.bazili.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.activity.ImageSliderActivity;
import com.velnovo.bazili.adaptor.GridAdapter;
import com.velnovo.bazili.instance.AppInstance;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.model.Banner;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Shows the banners held in AppInstance full screen, one page each, opening on the selected one,
 * with a strip of thumbnails along the bottom that marks the page on screen.
 */
@SuppressLint("ViewConstructor")
public class ImageSliderView extends BaseView<ImageSliderActivity> {
    private ArrayList<Banner> banners;
    private ViewPager pager;
    private RecyclerView recyclerView;
    private GridAdapter adapter;

    public ImageSliderView(ImageSliderActivity context) {
        super(context);
        banners = AppInstance.getInstance().getBannerList();
        setBackgroundColor(Color.BLACK);

        addView(pager());
        // Added after the pager, so the thumbnails lie over the bottom of the picture.
        addView(thumbnails());

        setMode(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        showImage(AppInstance.getInstance().getBanner());
    }

    private View pager() {
        pager = new ViewPager(context);
        pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                image.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                context.loadImage(banners.get(position).getLink(), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The thumbnails show a new selection only once rebound.
                adapter.setSelectedItem(position);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(position);
            }
        });
        return pager;
    }

    private View thumbnails() {
        adapter = new GridAdapter(context, banners);
        // Fixed-size cells in one scrolling row.
        adapter.setChildSize(-1);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, medium}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * In landscape the picture has the whole screen; the thumbnails come back in portrait.
     */
    public void setMode(boolean landscape) {
        recyclerView.setVisibility(landscape ? GONE : VISIBLE);
    }

    /**
     * Turns to the page of this banner; the thumbnails follow through onPageSelected.
     */
    public void showImage(Banner banner) {
        pager.setCurrentItem(banners.indexOf(banner));
    }
}
