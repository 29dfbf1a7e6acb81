package com.eldaren.prints.partsmall.module.home;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.askprice.AskPriceActivity;
import com.eldaren.prints.partsmall.widget.MainNavigateTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchBetweenHomeAndMineAndTheRaisedButtonAsksAPrice() {
        AppTest.server();
        // as the splash leaves them for a guest
        AppPreferences.getInstance().setLogin(false);
        AppPreferences.getInstance().setDeviceId("main-activity-test");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainNavigateTabBar tabs = activity.findViewById(R.id.mainTabBar);
        assertEquals(3, tabs.getChildCount());
        Fragment home = shown(activity).get(0);
        assertTrue(home instanceof MainFragment);
        assertEquals(1, shown(activity).size());

        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getCurrentSelectedTab());
        assertTrue(shown(activity).get(0) instanceof MineFragment);
        assertEquals(1, shown(activity).size());

        // the middle tab is a placeholder: the shown page stays
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getCurrentSelectedTab());
        assertTrue(shown(activity).get(0) instanceof MineFragment);

        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(home, shown(activity).get(0));
        assertEquals(1, shown(activity).size());

        activity.findViewById(R.id.iv_main_home_enquiry).performClick();
        assertEquals(AskPriceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.toast_exit_2), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The tab fragments whose pages are shown. */
    private static List<Fragment> shown(MainActivity activity) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().getParent() instanceof ViewGroup) {
                list.add(f);
            }
        }
        return list;
    }
}
