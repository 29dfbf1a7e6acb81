/*
 * Exercises the app's handling of pushed chat traffic against ChatRig's server: storing and
 * counting messages, the notification, logging in again after a dropped push connection, and
 * unread counts after a read notice. The tests hold the server store's lock while the app reacts,
 * and they wait through rig.waitFor because the work spans network threads and the main looper.
 */
package com.eldaren.prints.partsmall.handler;

import android.app.Notification;
import android.app.NotificationManager;

import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.helper.NotificationHelper;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.module.chat.ChatRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    private ChatRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.finish();
        }
    }

    /** The chat notification, as NotificationHelper (made in an earlier test, maybe) posted it. */
    private static Notification chatNotification() {
        try {
            Field field = NotificationHelper.class.getDeclaredField("notificationManager");
            field.setAccessible(true);
            // getNotification returns null when nothing is posted under id 4107, which the waits
            // below rely on.
            return shadowOf((NotificationManager) field.get(null)).getNotification(4107);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void traderMessagesWhileNoChatIsOpenAreStoredCountedAndNotified() throws InterruptedException {
        rig = new ChatRig(false).push();
        AppPreferences prefs = AppPreferences.getInstance();
        // setVoice(false) with setShock(true) leads to the DEFAULT_VIBRATE defaults asserted
        // below; clearing the new-message flag and notification 4107 first means both checks see
        // only this test's work.
        prefs.setVoice(false);
        prefs.setShock(true);
        prefs.setHasNewMsg(false);
        NotificationHelper.getInstance().cancelNotification(4107);
        // a burst, whose notices the app takes while the server is busy: one pull, each message stored once
        rig.traderSays("your order shipped");
        rig.traderSays("tracking no. 77");
        rig.traderSays("by rail");
        rig.traderSays("arrives friday");
        synchronized (rig.server.store()) {
            // The 200 ms sleep inside the lock gives the four notices time to reach the app before
            // the server can answer, and the 500 ms pass runs the app's reaction on the looper.
            Thread.sleep(200);
            rig.pass(Duration.ofMillis(500));
        }

        rig.waitFor("stored", () -> rig.stored() == 4);
        rig.waitFor("notified", () -> chatNotification() != null);
        assertEquals(4, rig.stored());
        // The conversation's session counts all four messages as unread and shows the last one,
        // "arrives friday".
        assertEquals(4, DatabaseHelper.getInstance().getSessionDao().find(0, 1, 1, rig.gid).getUnReadCount());
        assertEquals("arrives friday", DatabaseHelper.getInstance().getSessionDao().find(0, 1, 1, rig.gid).getMsg());
        assertEquals(Notification.DEFAULT_VIBRATE, chatNotification().defaults);
        assertTrue(prefs.hasNewMsg());
    }

    @Test
    public void pushConnectionLogsInAgainAfterADropAndPullsWhatWasMissed() {
        rig = new ChatRig(false).push();
        synchronized (rig.server.store()) {
            rig.chat().drop(rig.uid);
        }
        // The message is said after the drop, so the app can only get it by logging in again and
        // pulling what it missed.
        rig.traderSays("did you see the offer?");
        rig.waitFor("logged in again", rig::online);
        rig.waitFor("missed message", () -> rig.stored() == 1);
    }

    @Test
    public void readNoticeOfASingleChatStoresTheUnreadCountsItFetches() {
        rig = new ChatRig(false).push();
        int trader = rig.chat().traderUid();
        MessageModel hello = ApiRequests.createMessage(0, 0, trader, 0, 0, "hello trader", null, -1);
        Navigator.startSendMsgService(RuntimeEnvironment.getApplication(), hello);
        Supplier<MessageModel> stored = () -> DatabaseHelper.getInstance().getMessageDao().queryMessages(trader, 0, 0, 0, 0).get(0);
        rig.waitFor("sent", () -> stored.get().getSeq() > 0);
        long seq = stored.get().getSeq();
        // Before any read notice, the sent message's stored unread count is -1.
        assertEquals(-1, stored.get().getUnReadCount());

        synchronized (rig.server.store()) {
            rig.chat().read(trader, 0, 0, rig.uid, seq, seq);
        }
        // The trader's read notice for that seq has the app fetch and store an unread count of 0.
        rig.waitFor("unread count stored", () -> stored.get().getUnReadCount() == 0);
    }
}
