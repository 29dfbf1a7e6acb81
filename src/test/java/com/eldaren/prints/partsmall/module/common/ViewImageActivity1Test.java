/*
 * Robolectric tests of the full-screen image viewer as Navigator.openViewImageList starts it.
 * open() takes the intent a plain caller activity records and builds the viewer from it. page()
 * and indicator() read a pager page's image view and the position text. The tests check the
 * starting page and indicator, that back lets the zoom-out run before the viewer finishes, that a
 * tap on a page closes it, and that an empty list finishes it at once.
 */
package com.eldaren.prints.partsmall.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivity1Test {

    /** An image as chat and the profile pass it: its url, and its thumbnail's bounds when it was on screen. */
    private static ImageParamObject image(String key, int left, int top, int size) {
        // Width and height both take size, so the bounds are square; in the tests only the image
        // the viewer opens at gets non-zero bounds.
        ImageParamObject image = new ImageParamObject();
        image.setUrl("http://qiniu-items-pic.parts-shop.example/" + key);
        image.setLeft(left);
        image.setTop(top);
        image.setWidth(size);
        image.setHeight(size);
        return image;
    }

    /** The viewer as Navigator.openViewImageList starts it from a screen. */
    private static ViewImageActivity1 open(ArrayList<ImageParamObject> images, int position) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openViewImageList(caller, "View image", images, position, true);
        // The viewer is built from the intent the caller recorded, so its extras are exactly those
        // Navigator wrote.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ViewImageActivity1.class, intent).setup().get();
    }

    private static SmoothImageView page(ViewImageActivity1 viewer, int position) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The cast assumes each page fragment's root view is the SmoothImageView itself.
        return (SmoothImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String indicator(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.indicator)).getText().toString();
    }

    @Test
    public void chatImagesOpenAtTheTappedOneAndBackZoomsOutBeforeClosing() {
        AppTest.server();
        ArrayList<ImageParamObject> images = new ArrayList<>();
        images.add(image("goods_1_1.png", 0, 0, 0));
        images.add(image("goods_2_1.png", 0, 0, 0));
        images.add(image("goods_3_1.png", 40, 300, 120));
        ViewImageActivity1 viewer = open(images, 2);

        // The position is zero-based and the indicator one-based: item 2 of three images reads 2 +
        // 1 over 3.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("3/3", indicator(viewer));
        SmoothImageView shown = page(viewer, 2);
        // The zoom and back steps are only timed once the loader has put a bitmap drawable in the
        // shown page.
        AppTest.waitUntil("the picture", () -> shown.getDrawable() instanceof GlideBitmapDrawable);
        // the zoom-in from the thumbnail, then back: the zoom-out runs before the viewer closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The close must come at least 300 ms after the press, which shows it waited for the
        // zoom-out instead of happening on the press.
        long back = SystemClock.uptimeMillis();
        viewer.onBackPressed();
        // Right after the press the viewer is still running; it only finishes when the zoom-out
        // ends.
        assertFalse(viewer.isFinishing());
        AppTest.waitUntil("closed", viewer::isFinishing);
        assertTrue(SystemClock.uptimeMillis() - back >= 300);
    }

    @Test
    public void aTapLeavesAndAnEmptyListClosesAtOnce() {
        AppTest.server();
        ArrayList<ImageParamObject> images = new ArrayList<>();
        images.add(image("goods_5_1.png", 0, 0, 0));
        images.add(image("goods_5_2.png", 0, 0, 0));
        ViewImageActivity1 viewer = open(images, 0);
        assertEquals("1/2", indicator(viewer));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", indicator(viewer));
        // A click on the shown page's view leaves the viewer once the work posted to the main
        // looper runs, hence idle() before the check.
        page(viewer, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());

        // With no images the viewer finishes during setup, before any page is shown.
        assertTrue(open(new ArrayList<>(), 0).isFinishing());
    }
}
