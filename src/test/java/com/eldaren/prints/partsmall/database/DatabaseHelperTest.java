/*
 * Checks that chat messages are kept in the database, both across a simulated process restart and
 * per conversation. The restart helper closes and drops the DatabaseHelper singleton by
 * reflection. ChatRig supplies the server side, the user's uid and the conversation's gid, and
 * tearDown finishes it after each test.
 */
package com.eldaren.prints.partsmall.database;

import android.app.Activity;
import android.content.Intent;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.chat.ChatMsgViewActivity;
import com.eldaren.prints.partsmall.module.chat.ChatRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private ChatRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.finish();
        }
    }

    /** As a new process would: the open helper goes, the next one opens the database file again. */
    private static void restart() throws ReflectiveOperationException {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) instance.get(null);
        // The field is null when no helper has been made yet in this sandbox, so there is nothing
        // to close.
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    @Test
    public void conversationIsKeptAcrossARestart() throws ReflectiveOperationException {
        restart();
        rig = new ChatRig(false).push();
        rig.traderSays("first");
        rig.traderSays("second");
        rig.waitFor("stored", () -> rig.stored() == 2);

        rig.finish();
        restart();
        // The chat screen is reopened the way the app opens it, through Navigator from a bare host
        // activity, and must list both messages in the order they were said.
        Activity host = rig.open(Activity.class, new Intent());
        Navigator.openChat(host, 0, 1, 1, rig.gid, "Trader");
        ChatMsgViewActivity chat = rig.started(host, ChatMsgViewActivity.class);
        // The 100 ms pass lets the screen load its messages before they are read.
        rig.pass(Duration.ofMillis(100));
        assertEquals(Arrays.asList("first", "second"), ChatRig.texts(chat));
    }

    @Test
    public void singleChatsKeepTheirOwnKeysAndReadStates() {
        rig = new ChatRig(false);
        MessageDao dao = DatabaseHelper.getInstance().getMessageDao();
        // each conversation numbers its own messages: the first ones sent to two peers can share a key
        assertTrue(dao.saveMessage(new MessageModel(1, 0, 0, rig.uid, 701, 0, 0, 0, "to the first", null, -1, 1000, 1, 2, 0)));
        assertTrue(dao.saveMessage(new MessageModel(1, 0, 0, rig.uid, 702, 0, 0, 0, "to the second", null, -1, 1001, 1, 2, 0)));
        // Both saves return true, and the query for peer 702 returns its own message, not the one
        // stored first for 701.
        assertEquals("to the second", dao.queryMessages(702, 0, 0, 0, 0).get(0).getMsg());

        // and seqs: reading one peer's message reads no other's
        dao.insertMessage(new MessageModel(2, 5, 0, 701, rig.uid, 0, 0, 0, "from the first", null, -1, 1002, 0, 1, 1));
        dao.insertMessage(new MessageModel(2, 5, 0, 702, rig.uid, 0, 0, 0, "from the second", null, -1, 1003, 0, 1, 1));
        dao.markRead(701, 0, 0, 0, 5);
        // After marking only peer 701's message read, it reads as 1 while peer 702's stays at 0.
        assertEquals(1, dao.queryMessages(701, 0, 0, 0, 0).get(0).isRead());
        assertEquals(0, dao.queryMessages(702, 0, 0, 0, 0).get(0).isRead());
    }
}
