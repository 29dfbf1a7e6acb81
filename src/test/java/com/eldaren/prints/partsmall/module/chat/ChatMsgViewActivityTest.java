package com.eldaren.prints.partsmall.module.chat;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void goodsDetailMessageIconOpensTheTraderChatOldestFirst() {
        rig = new ChatRig(false).push();
        rig.traderSays("welcome");
        rig.traderSays("how can I help");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("extra_part_id", 1);
        GoodsDetailActivity goods = rig.open(GoodsDetailActivity.class, detail);
        goods.findViewById(R.id.iv_tb_next_main).performClick();
        rig.waitFor("chat started", () -> shadowOf(goods).peekNextStartedActivity() != null);
        ChatMsgViewActivity chat = rig.open(ChatMsgViewActivity.class, shadowOf(goods).getNextStartedActivity());

        rig.waitFor("conversation", () -> ChatRig.rows(chat).size() == 2);
        assertEquals(Arrays.asList("welcome", "how can I help"), ChatRig.texts(chat));
        assertEquals(chat.getString(R.string.text_trader), ((TextView) chat.findViewById(R.id.tv_tb_main_title)).getText().toString());
    }

    @Test
    public void pullingDownLoadsTheOlderPageAboveTheLoadedOnes() {
        rig = new ChatRig(false).push();
        List<String> said = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            said.add("line " + i);
            rig.traderSays("line " + i);
        }
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("latest page", () -> ChatRig.rows(chat).size() == 10);
        assertEquals(said.subList(3, 13), ChatRig.texts(chat));

        XListView list = chat.findViewById(R.id.chat_list);
        list.setSelection(0);
        rig.pass(Duration.ofMillis(100));
        for (int y = 50; y <= 650; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 10, 650, 0));
        rig.waitFor("older page", () -> ChatRig.rows(chat).size() == 13);
        assertEquals(said, ChatRig.texts(chat));
        assertEquals(13, DatabaseHelper.getInstance().getMessageDao().countMessages(rig.gid, 1, 1, rig.gid));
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
            rig.pass(Duration.ZERO);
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
