/*
 * Keeps a list of ImageView pages, an adapter that serves them to an internal ViewPager, and a row
 * of dots. buildPages rebuilds all three together whenever the images or the default image change.
 * Automatic paging is a runnable posted on this view every four seconds. startAutoPlay and
 * stopAutoPlay set the playing flag, touches pause the timer, and attach and detach restart or
 * cancel it. Page selection updates the dots through the page change listener.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldaren.prints.partsmall.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: one page per image address, loaded with the default image as placeholder, dots
 * at the bottom, and automatic paging while playing. Page clicks report a 1-based position.
 */
public class PrintsAutoPlay extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * Milliseconds between automatic page changes.
     */
    private static final long PLAY_INTERVAL = 4000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final BannerAdapter adapter = new BannerAdapter();
    /**
     * The views the adapter serves, by position; replaced as a whole in buildPages.
     */
    private final List<ImageView> pages = new ArrayList<>();

    private String[] imagesUrl;
    private int defaultImage;
    private OnPageClickListener listener;
    /**
     * Whether autoplay is wanted, apart from whether a task is posted right now. Touch handling
     * and attach use it to decide on a restart.
     */
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Wraps from the last page to the first: with 3 pages, position 2 goes to (2 + 1)
                // % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
            }
            // Reposts itself even with a single page, so paging begins if more pages arrive later.
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public PrintsAutoPlay(Context context) {
        this(context, null);
    }

    public PrintsAutoPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);

        // Builds one blank page at once so the pager is never empty; defaultImage is still 0 here,
        // so it shows no image.
        buildPages();
    }

    /**
     * Image shown while a page loads, when it fails, and as the only page when there are no images.
     */
    public void setDefaultImage(int drawableRes) {
        defaultImage = drawableRes;
        // Rebuilds so every page picks up the new placeholder; each call reloads all images.
        buildPages();
    }

    /**
     * Replaces the pages, one per address, and goes back to the first page.
     */
    public void setImagesUrl(String[] urls) {
        imagesUrl = urls;
        buildPages();
    }

    public void setPrintsOnClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public void startAutoPlay() {
        playing = true;
        // Removing first keeps a single pending task when start is called twice.
        removeCallbacks(playTask);
        postDelayed(playTask, PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No automatic paging while a finger is on the banner.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(playTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (playing) {
                    removeCallbacks(playTask);
                    // Lifting the finger restarts the full four-second wait, but only when
                    // autoplay is on.
                    postDelayed(playTask, PLAY_INTERVAL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brings back the timer that onDetachedFromWindow removed.
        if (playing) {
            removeCallbacks(playTask);
            postDelayed(playTask, PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    private void buildPages() {
        // Old page views are dropped; getItemPosition returning POSITION_NONE makes the pager
        // discard them.
        pages.clear();
        if (imagesUrl != null && imagesUrl.length > 0) {
            for (int i = 0; i < imagesUrl.length; i++) {
                ImageView imageView = newPage();
                // The default image serves as both the loading placeholder and the error image.
                ImageLoader.getInstance().loadImageWithPlaceholder(imagesUrl[i], imageView, defaultImage, defaultImage);
                // Positions reported to the listener start at 1: the first image reports 1.
                final int position = i + 1;
                imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onPageClick(v, position);
                    }
                });
                pages.add(imageView);
            }
        } else {
            ImageView imageView = newPage();
            if (defaultImage != 0) {
                imageView.setImageResource(defaultImage);
            }
            pages.add(imageView);
        }
        adapter.notifyDataSetChanged();
        // Jumps back to the first page without animation.
        viewPager.setCurrentItem(0, false);

        indicator.removeAllViews();
        // A single page gets no dots, so updateIndicator has nothing to paint.
        if (pages.size() > 1) {
            for (int i = 0; i < pages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                indicator.addView(dot, params);
            }
        }
        updateIndicator(0);
    }

    private ImageView newPage() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private void updateIndicator(int current) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white; the others use the same white at alpha 0x80.
            dot.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels; e.g. 6 dp at density 2.75 is 16.5, which rounds to 17.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt as new views, so every old one is dropped on a data change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = pages.get(position);
            // Pages are built once in buildPages and only attached here, so a page view is reused
            // across visits.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
