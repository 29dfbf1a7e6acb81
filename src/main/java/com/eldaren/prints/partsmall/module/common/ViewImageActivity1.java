/*
 * Full-screen viewer for a list of image parameter objects passed as a serializable extra. It
 * finishes at once when the list is missing or empty. A pager keeps one ImageFragment per image,
 * all kept alive, and each fragment reports exit requests back to this activity. Both the back key
 * and a fragment's exit request run the current image's zoom-out transform, and the activity
 * finishes only when that transform reports its out state. onPause then turns off the default
 * closing animation.
 */
package com.eldaren.prints.partsmall.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看Activity
 */
public class ViewImageActivity1 extends FragmentActivity implements ImageFragment.Listener {
    private HackyViewPager         pager;
    private TextView               indicator;
    private ArrayList<ImageParamObject> images;
    private boolean                canSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image1);
        int pagerPosition = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must hold an ArrayList of ImageParamObject, because this cast is
            // unchecked.
            images = (ArrayList<ImageParamObject>) intent.getSerializableExtra("extra_image_array");
            pagerPosition = intent.getIntExtra("extra_image_pos", 0);
            canSave = intent.getBooleanExtra("extra_can_save", true);
        }
        // Returning here skips all view setup, so no pager exists once finish has been called.
        if (images == null || images.size() == 0) {
            finish();
            return;
        }

        pager = findViewById(R.id.pager);
        ImageFragmentAdapter imageFragmentAdapter = new ImageFragmentAdapter(getSupportFragmentManager(), images, this, canSave);
        // A limit equal to the image count keeps every fragment created, so exitWithTransition can
        // get the current page's fragment with its image view.
        pager.setOffscreenPageLimit(images.size());
        pager.setAdapter(imageFragmentAdapter);
        indicator = findViewById(R.id.indicator);
        // Starts at page 1; the listener below rewrites it with position + 1, so index 0 shows 1.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }
        });

        // A saved page wins over the intent's start index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }
        // The listener is already registered, so moving to a page other than 0 fires
        // onPageSelected, which rewrites the indicator for that page.
        pager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page being shown, so onCreate can reopen at it when the activity is recreated.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. It waits for the zoom-out to end.
        exitWithTransition();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // The closing zoom has already run, so the window's own exit animation is turned off.
            overridePendingTransition(0, 0);
        }
    }

    private void exitWithTransition() {
        int position = pager.getCurrentItem();
        // instantiateItem gives back the fragment the adapter already holds for this position,
        // rather than a new one.
        ImageFragment fragment = (ImageFragment) pager.getAdapter().instantiateItem(pager, position);
        SmoothImageView smoothImageView = fragment.getImageView();
        if (smoothImageView != null) {
            // The listener is attached before transformOut so the out status reaches
            // onTransformStatus.
            smoothImageView.setOnTransformListener(status -> onTransformStatus(status));
            smoothImageView.transformOut();
        }
    }

    void onTransformStatus(int status) {
        // Only the end of the zoom-out finishes the activity; any other status is ignored.
        if (status == SmoothImageView.STATE_TRANSFORM_OUT) {
            finish();
        }
    }

    @Override
    public void onTransformExit() {
        exitWithTransition();
    }

    /**
     * ImageFragment适配器
     */
    private class ImageFragmentAdapter extends FragmentStatePagerAdapter {
        private ImageFragment.Listener listener;
        private List<ImageParamObject>       images;
        private boolean                canSave;

        public ImageFragmentAdapter(FragmentManager fm, List<ImageParamObject> images, ImageFragment.Listener listener, boolean canSave) {
            super(fm);
            this.images = images;
            this.listener = listener;
            this.canSave = canSave;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets its image, the shared save flag and its position as a string.
            ImageFragment imgFragment = ImageFragment.newInstance(images.get(position), canSave, String.valueOf(position));
            // Every fragment reports to the activity, which was passed in as the listener.
            imgFragment.setListener(listener);
            return imgFragment;
        }

    }
}
