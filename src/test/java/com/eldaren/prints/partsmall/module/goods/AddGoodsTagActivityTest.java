/*
 * Robolectric tests of the two-step screen that adds applicable-model tags to a part. Step one
 * picks device types from a list. Step two takes model names through an AutoCompleteTextView whose
 * suggestions come from the server, and each picked model becomes a removable tag row. device()
 * and find() locate a device by its text in the first step's list, and waitForTags polls the bound
 * tag column. The tests also check the stored tag records after an add and a removal, back
 * navigation between the steps, and that the part's detail shows the new tags when it resumes.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

import partsserver.DetailTags;

import static com.eldaren.prints.partsmall.module.goods.GoodsDetailActivityTest.column;
import static com.eldaren.prints.partsmall.module.goods.GoodsDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddGoodsTagActivityTest {

    /** The shown device tag with this name on the first step. */
    private static View device(Activity tag, String name) {
        // The device list fills asynchronously, so the lookup is polled until the named view
        // exists and is then run once more to return it.
        AppTest.waitUntil("device " + name, () -> find(tag.findViewById(R.id.rv_machine_type), name) != null);
        return find(tag.findViewById(R.id.rv_machine_type), name);
    }

    /**
     * Depth-first search of the view tree for a tv_filter_text_info view whose text equals name
     * exactly; returns the first match in child order, or null when none matches.
     */
    private static View find(View root, String name) {
        // The id is checked before the cast, so only that view is treated as a TextView.
        if (root.getId() == R.id.tv_filter_text_info && ((TextView) root).getText().toString().equals(name)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitForTags(Activity tag, List<String> names) {
        RecyclerView tags = tag.findViewById(R.id.rv_machine_model);
        // column binds every adapter position, so the comparison sees all tags in adapter order,
        // including rows not laid out on screen.
        AppTest.waitUntil("tags " + names, () -> column(tags, R.id.tv_goods_scope_tag).equals(names));
    }

    @Test
    public void aModelTagIsAddedInTwoStepsAndOneRemovedAndTheDetailShowsThem() {
        GoodsDetailActivityTest.login(100001);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller is kept so the detail can be paused and stopped while the tag screen is
        // in front, and restarted and resumed at the end, as it would be in the back stack.
        ActivityController<GoodsDetailActivity> detailController = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(caller, GoodsDetailActivity.class).putExtra("extra_part_id", 6)).setup();
        GoodsDetailActivity detail = detailController.get();
        AppTest.waitUntil("the detail", () -> text(detail, R.id.goods_name_tv).length() > 0);
        assertEquals(List.of("LBP2900"), column(detail.findViewById(R.id.scope_tag_rv), R.id.goods_scope_tag_tv));
        detail.findViewById(R.id.add_tag_tv).performClick();
        // The click only records the start intent; the tag screen is built from it below.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        detailController.pause().stop();
        // the screen in front has the window focus, as the suggestions need
        AddGoodsTagActivity tag = Robolectric.buildActivity(AddGoodsTagActivity.class,
                GoodsListActivityTest.ipc(intent)).setup().windowFocusChanged(true).get();

        // step 1: no device chosen yet, so no next step; then the inkjet printer after the laser one
        assertEquals("Add tag (1/2)", text(tag, R.id.tv_tb_main_title));
        // Next with no device chosen keeps the title on step 1; the looper is idled so any
        // reaction posted by the click has run before the check.
        tag.findViewById(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add tag (1/2)", text(tag, R.id.tv_tb_main_title));
        device(tag, "Laser printer").performClick();
        device(tag, "Inkjet printer").performClick();
        tag.findViewById(R.id.btn_next_step).performClick();
        assertEquals("Add tag (2/2)", text(tag, R.id.tv_tb_main_title));
        // Step 2 already lists the tag the detail showed, so the screen starts from the part's
        // existing tags.
        waitForTags(tag, List.of("LBP2900"));

        // step 2: the models of that device and the part's brand (Canon) holding the typed text
        AutoCompleteTextView box = tag.findViewById(R.id.aet_search_model);
        box.requestFocus();
        // Setting text in the focused box starts the suggestion lookup, and the wait polls until
        // the answer leaves a single match in the adapter.
        box.setText("1800");
        AppTest.waitUntil("suggestions", () -> box.getAdapter().getCount() == 1);
        assertEquals("PIXMA G1800", box.getAdapter().getItem(0));
        // (Robolectric's windows never count as visible, so the drop-down is shown here) a tap on the suggestion
        box.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        AppTest.waitUntil("the drop-down", () -> suggestions.getChildCount() == 1);
        // performItemClick goes through the list's item-click listener as a tap would; afterwards
        // the box is cleared and the picked model follows the existing tag.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("", box.getText().toString());
        waitForTags(tag, List.of("LBP2900", "PIXMA G1800"));

        RecyclerView tags = tag.findViewById(R.id.rv_machine_model);
        // getChildCount counts laid-out rows, unlike column, so the test waits for both rows to
        // exist before tapping the first row's delete icon.
        AppTest.waitUntil("tag rows", () -> tags.getChildCount() == 2);
        View row = tags.getChildAt(0);
        assertEquals("LBP2900", ((TextView) row.findViewById(R.id.tv_goods_scope_tag)).getText().toString());
        // Deleting the first row removes its tag from the list, while the store keeps the removal
        // as a record of its own.
        row.findViewById(R.id.iv_delete).performClick();
        waitForTags(tag, List.of("PIXMA G1800"));
        // records(6) reads part 6's tag history from the store: the newest entry comes first, and
        // the removed tag stays listed with a removed marker and the name of the user who added
        // it.
        List<DetailTags.Record> records = DetailTags.of(AppTest.server().store()).records(6);
        assertEquals("PIXMA G1800 Li Ming", records.get(0).name + " " + records.get(0).addName);
        assertEquals("LBP2900 (removed) Li Ming", records.get(1).name + " " + records.get(1).addName);

        // back on step 2 goes to step 1; the done button closes, and the detail shows the tags now
        tag.onBackPressed();
        assertEquals("Add tag (1/2)", text(tag, R.id.tv_tb_main_title));
        // Next re-enters step 2, the step on which the done button finishes the screen.
        tag.findViewById(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tag.findViewById(R.id.btn_add_tag).performClick();
        assertTrue(tag.isFinishing());
        // After a restart and resume the detail's tag list drops the removed model.
        detailController.restart().resume();
        AppTest.waitUntil("the detail again", () -> column(detail.findViewById(R.id.scope_tag_rv),
                R.id.goods_scope_tag_tv).equals(List.of("PIXMA G1800")));
    }

    @Test
    public void suggestionsNarrowedByTheTypedTextShowAndTagTheirOwnModels() {
        GoodsDetailActivityTest.login(100001);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The tag screen is opened straight through Navigator here, with no detail screen behind
        // it.
        Navigator.openAddGoodsTag(caller, 2, 1, false, 0);
        AddGoodsTagActivity tag = Robolectric.buildActivity(AddGoodsTagActivity.class,
                GoodsListActivityTest.ipc(shadowOf(caller).getNextStartedActivity())).setup().windowFocusChanged(true).get();
        device(tag, "Laser printer").performClick();
        tag.findViewById(R.id.btn_next_step).performClick();
        // Step 2 starts from the one tag this part already carries.
        waitForTags(tag, List.of("LaserJet P1108"));

        AutoCompleteTextView box = tag.findViewById(R.id.aet_search_model);
        box.requestFocus();
        box.setText("LaserJet");
        // The first text matches two models before any narrowing.
        AppTest.waitUntil("suggestions", () -> box.getAdapter().getCount() == 2);
        // as a next letter typed narrows the suggestions shown until the server answers it
        ((Filterable) box.getAdapter()).getFilter().filter("LaserJet M");
        AppTest.waitUntil("narrowed", () -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        AppTest.waitUntil("the drop-down", () -> suggestions.getChildCount() == 1);
        // Each drop-down row shows its model in title_tv.
        assertEquals("LaserJet M1136", ((TextView) suggestions.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        // The picked model is added after the part's existing tag.
        waitForTags(tag, List.of("LaserJet P1108", "LaserJet M1136"));
    }
}
