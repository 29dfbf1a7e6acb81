/*
 * Shows a set of image URLs in a swipeable pager, with a page indicator under it. initData reads
 * the URL array, the start index and a save flag from the intent extras, and a saved position
 * overrides the start index. initViews then builds the pager, so it depends on initData having run
 * first. Each page is a PhotoFragment created from one URL and the shared save flag. The indicator
 * text is set once at start-up and then again on every page change.
 */
package com.eldaren.prints.partsmall.module.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.widget.HackyViewPager;

public class ViewImageActivity extends BaseActivity {

    /**
     * Stays null when the intent has no extras, and the pager then has no pages.
     */
    private String[] imageUrls = null;
    private HackyViewPager pager;
    private int position;
    /**
     * Defaults to true when the extra is absent.
     */
    private boolean canSave;
    private TextView indicator;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_view_image;
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_view_image);
        setCommonBack();
        // imageUrls, canSave and position must already be filled by initData at this point.
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls, canSave);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The listener is not registered yet, so this jump does not call onPageSelected.
        pager.setCurrentItem(position);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The index is zero-based, so the third of five images formats with 3 and 5; getCount()
                // here is the URL count.
                String indStr = getString(R.string.text_viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicator.setText(indStr);
            }
        });

        // The listener above reads indicator only when it is called, so assigning the field after
        // registering it works. It was added after setCurrentItem, so the first text counts from
        // position itself.
        CharSequence text = getString(R.string.text_viewpager_indicator, position + 1, pager.getAdapter().getCount());
        indicator = findViewById(R.id.indicator);
        indicator.setText(text);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The three extras supply the URLs, the zero-based start index (0 by default) and the save
        // flag (true by default).
        if (null != getIntent()) {
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                imageUrls = extras.getStringArray("extra_image_array");
                position = extras.getInt("extra_image_pos", 0);
                canSave = extras.getBoolean("extra_can_save", true);
            }
        }
        // After a restart, the page saved by onSaveInstanceState replaces the start index from the
        // intent.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("STATE_POSITION");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page being shown, so initData can reopen at it when the activity is recreated.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    /**
     * Creates one PhotoFragment per URL; getItem(position) needs a position below getCount().
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private String[] imageUrls;
        private boolean  canSave;

        /**
         * Receives the same array and flag the activity read from its intent.
         */
        public ImagePagerAdapter(FragmentManager fm, String[] imageUrls, boolean canSave) {
            super(fm);
            this.imageUrls = imageUrls;
            this.canSave = canSave;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A position of getCount() or more would index past the array.
            return PhotoFragment.newInstance(imageUrls[position], canSave);
        }

    }
}
