/*
 * Checks the page shown after an ask is sent. A label counts down from five seconds and closes the
 * page at zero, and back presses don't close it. The home button opens the home screen, and the
 * chat button holds the countdown. Time passes only through idleFor on the main looper, so each
 * wait moves the countdown by an exact amount.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.os.Looper;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskPriceResultActivityTest {

    private static String jump(AskPriceResultActivity result) {
        // The label may hold no-break spaces; they become plain spaces before the text is
        // compared.
        return ((TextView) result.findViewById(R.id.tv_jump)).getText().toString().replace('\u00a0', ' ');
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countsDownAndCloses() {
        // Called for its effect only; the returned server is not used.
        AppTest.server();
        AskPriceResultActivity result = Robolectric.buildActivity(AskPriceResultActivity.class).setup().get();
        assertEquals("Closing in 5 seconds", jump(result));
        // Back is pressed before any wait. 1.5 s later the page is still open, and one second has
        // been counted.
        result.onBackPressed();
        wait(1500);
        assertEquals("Closing in 4 seconds", jump(result));
        assertFalse(result.isFinishing());
        wait(4000);
        // After 5.5 s in all, the count has reached zero and the page is closing.
        assertEquals("Closing in 0 seconds", jump(result));
        assertTrue(result.isFinishing());
    }

    @Test
    public void buttonsOpenTheHomeScreenOrAskForTheTrader() {
        AppTest.server();
        AskPriceResultActivity home = Robolectric.buildActivity(AskPriceResultActivity.class).setup().get();
        home.findViewById(R.id.btn_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // the trader chat opens once the server names the trader; the countdown stops meanwhile
        AskPriceResultActivity chat = Robolectric.buildActivity(AskPriceResultActivity.class).setup().get();
        wait(1000);
        chat.findViewById(R.id.btn_chat).performClick();
        // Left alone, seven seconds would have taken the count past zero. Reading 3 shows it was
        // held for most of that time after the chat click.
        wait(6000);
        assertEquals("Closing in 3 seconds", jump(chat));
    }
}
