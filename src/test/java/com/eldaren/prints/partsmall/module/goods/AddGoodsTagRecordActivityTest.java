/*
 * A Robolectric test of the tag-record screen reached from a part's detail. A tag record is stored
 * for part 9, a touch on the detail's tag list opens the records screen, and its rows show model,
 * contributor and time. The test then checks that the toolbar's New action starts the add-tag
 * screen for the same part and brand and finishes the records screen, and that a guest gets no New
 * action.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import partsserver.DetailTags;

import static com.eldaren.prints.partsmall.module.goods.GoodsDetailActivityTest.column;
import static com.eldaren.prints.partsmall.module.goods.GoodsDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddGoodsTagRecordActivityTest {

    @Test
    public void aTapOnTheDetailsTagsShowsWhoTaggedWhichModelsAndNewOpensTheAddTagScreen() {
        GoodsDetailActivityTest.login(100001);
        // The record is stored before the detail opens, so the detail's load already sees it; 9 is
        // the part the detail opens next.
        DetailTags.of(AppTest.server().store()).add(9, 302, "Wang Fang", "2024-05-01 10:00");
        GoodsDetailActivity detail = GoodsDetailActivityTest.open(9);
        View tags = detail.findViewById(R.id.scope_tag_rv);
        long t = SystemClock.uptimeMillis();
        // The tap goes to the list as raw down and up events at one point near its top-left
        // corner, 50 ms apart, so the list's own touch handling runs as it would for a finger.
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 10, 0));
        Intent intent = GoodsListActivityTest.ipc(shadowOf(detail).getNextStartedActivity());
        AddGoodsTagRecordActivity records = Robolectric.buildActivity(AddGoodsTagRecordActivity.class, intent).setup().get();

        assertEquals("Tag records", text(records, R.id.tv_tb_main_title));
        RecyclerView rows = records.findViewById(R.id.rv_record);
        AppTest.waitUntil("the records", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("L805"), column(rows, R.id.tv_model));
        assertEquals(List.of("Wang Fang"), column(rows, R.id.tv_contributor));
        assertEquals(List.of("2024-05-01 10:00"), column(rows, R.id.tv_time));

        // "New" opens the add-tag screen for the same part and brand, in place of this one
        records.findViewById(R.id.tv_tb_next).performClick();
        Intent add = shadowOf(records).getNextStartedActivity();
        assertEquals(AddGoodsTagActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(9, add.getIntExtra("extra_part_id", 0));
        // The test never passes brand 3; the value comes from the part's data as it reached the
        // records screen.
        assertEquals(3, add.getIntExtra("extra_brand_id", 0));
        assertTrue(records.isFinishing());

        // guests may only look
        AppPreferences.getInstance().setLogin(false);
        // The same intent is reused after the logout, so only the login state differs between the
        // two screens.
        AddGoodsTagRecordActivity guest = Robolectric.buildActivity(AddGoodsTagRecordActivity.class, intent).setup().get();
        assertFalse(guest.findViewById(R.id.tv_tb_next).isShown());
    }
}
