package com.eldaren.prints.partsmall.database;

import android.app.Activity;
import android.content.Intent;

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
        Activity host = rig.open(Activity.class, new Intent());
        Navigator.openChat(host, 0, 1, 1, rig.gid, "Trader");
        ChatMsgViewActivity chat = rig.started(host, ChatMsgViewActivity.class);
        rig.pass(Duration.ofMillis(100));
        assertEquals(Arrays.asList("first", "second"), ChatRig.texts(chat));
    }
}
