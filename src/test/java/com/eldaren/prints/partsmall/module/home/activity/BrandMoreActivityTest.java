/*
 * Checks the brand list screen two ways in one test against one stub server. Built without extras,
 * it shows the extra-error toast and never gets an adapter. Built with a device type and a title,
 * it shows the title and loads that type's brands behind a loading dialog that is dismissed by the
 * time rows appear. A tapped row then starts the goods list with that brand's id and name.
 */
package com.eldaren.prints.partsmall.module.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.Touch;
import com.eldaren.prints.partsmall.module.goods.GoodsListActivity;
import com.eldaren.prints.partsmall.widget.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandMoreActivityTest {

    @Test
    public void brandsOfTheDeviceTypeOpenTheirGoodsAndWithoutExtrasNothingLoads() {
        AppTest.server();
        BrandMoreActivity bare = Robolectric.buildActivity(BrandMoreActivity.class).setup().get();
        // Idling runs the work posted during setup, so the toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(bare.getString(R.string.text_extra_error), ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) bare.findViewById(R.id.recyclerview)).getAdapter());

        Bundle extras = new Bundle();
        extras.putInt("key_device_type", 3);
        extras.putString("key_type_top_name", "Copier");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandMoreActivity.class).putExtras(extras);
        BrandMoreActivity activity = Robolectric.buildActivity(BrandMoreActivity.class, intent).setup().get();
        assertEquals("Copier", ((TextView) activity.findViewById(R.id.tv_tb_main_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        AppTest.waitUntil("brands", () -> list.getChildCount() == 3);
        // The latest dialog is the one shown during the request; once the rows are there it must
        // no longer be showing.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof LoadingDialog);
        assertFalse(waiting.isShowing());
        assertEquals("Canon", name(list, 0));
        assertEquals("Ricoh", name(list, 1));
        assertEquals("Kyocera", name(list, 2));

        // The third row is brand id 6 in the stub data, and its name is passed along with the id.
        Touch.tap(list.getChildAt(2));
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(6, goods.getIntExtra("extra_brand_id", 0));
        assertEquals("Kyocera", goods.getStringExtra("extra_brand_name"));
        // A null next start shows the tap started exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * row indexes laid-out child views of the list.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_brand_name)).getText().toString();
    }
}
