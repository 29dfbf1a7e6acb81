package com.eldaren.prints.partsmall.module.chat;

import android.view.View;
import android.widget.EditText;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.helper.Navigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgViewActivityTest {
    private ChatRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.finish();
        }
    }

    private ChatMsgViewActivity openChat() {
        return (ChatMsgViewActivity) rig.openTraderChat(false);
    }

    @Test
    public void sentTextShowsSendingThenSentWithItsSeq() {
        rig = new ChatRig(false).push();
        rig.traderSays("good morning");
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 1);

        EditText input = chat.findViewById(R.id.msg_send_content);
        input.setText("   ");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(chat.getString(R.string.text_msg_send_empty), ShadowToast.getTextOfLatestToast());

        input.setText("two filters please");
        MessageModel sending;
        synchronized (rig.server.store()) {
            // the server waits: the bubble is there, sending
            chat.findViewById(R.id.send_btn).performClick();
            rig.pass(java.time.Duration.ZERO);
            sending = ChatRig.rows(chat).get(1);
            assertEquals(2, sending.getSendState());
            assertEquals(0, sending.getSeq());
            assertEquals("", input.getText().toString());
        }
        rig.waitFor("ack", () -> ChatRig.rows(chat).get(1).getSendState() == 1);
        List<MessageModel> rows = ChatRig.rows(chat);
        assertEquals(Arrays.asList("good morning", "two filters please"), ChatRig.texts(chat));
        long seq = rows.get(1).getSeq();
        assertTrue(seq > rows.get(0).getSeq());
        assertEquals(seq, DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(rig.gid, 1, 1, rig.gid));
        assertEquals(View.GONE, chat.findViewById(R.id.resend_btn).getVisibility());
    }
}
