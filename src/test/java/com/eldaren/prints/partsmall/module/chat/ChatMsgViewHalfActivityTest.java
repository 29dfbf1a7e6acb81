/*
 * Robolectric tests for the half-screen chat, run on a 360 by 800 dp screen, using the same
 * ChatRig as the full-screen tests. They cover opening from the goods page as a guest, withdrawing
 * an own message, and the unread and all-read labels as the trader reads. They also check that the
 * screen closes on an intent without chat extras. tearDown calls finish() so activities, services
 * and sockets do not outlive a test.
 */
package com.eldaren.prints.partsmall.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChatMsgViewHalfActivityTest {
    /**
     * Assigned first in each test; stays null only if the ChatRig constructor fails.
     */
    private ChatRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.finish();
        }
    }

    @Test
    public void goodsDetailAssistantOpensTheHalfChatOfAGuest() {
        // A guest rig has no login token, yet the assistant entry still opens a half chat with the
        // trader's history.
        rig = new ChatRig(true).push();
        rig.traderSays("hello guest");
        rig.traderSays("what do you need?");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("extra_part_id", 1);
        GoodsDetailActivity goods = rig.open(GoodsDetailActivity.class, detail);
        goods.findViewById(R.id.apply_assistant_tv).performClick();
        ChatMsgViewHalfActivity chat = rig.started(goods, ChatMsgViewHalfActivity.class);

        rig.waitFor("conversation", () -> ChatRig.rows(chat).size() == 2);
        assertEquals(Arrays.asList("hello guest", "what do you need?"), ChatRig.texts(chat));
        assertEquals(chat.getString(R.string.text_trader), ((TextView) chat.findViewById(R.id.tv_tb_main_title)).getText().toString());
        // Tapping the empty area around the half panel finishes the screen.
        chat.findViewById(R.id.empty_view).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void ownMessageWithdrawnFromTheHalfChatIsWithdrawnForTheTraderToo() {
        rig = new ChatRig(false).push();
        rig.traderSays("hi");
        ChatMsgViewHalfActivity chat = (ChatMsgViewHalfActivity) rig.openTraderChat(true);
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 1);
        ChatRig.send(chat, "wrong part number");
        // The withdraw is only tried after the trader's connection holds the message, so the later
        // update of that same message can be checked.
        rig.waitFor("trader has it", () -> rig.traderReceived().size() == 1);
        String withdraw = chat.getString(R.string.text_withdraw);

        // An own row's menu offers copy, forward and withdraw, and withdraw is picked.
        ChatRig.longPressAndPick(chat, 1, chat.getString(R.string.text_copy), chat.getString(R.string.text_forwarding), withdraw, withdraw);
        // The row's msgtype becomes 17 locally first, then on the trader's connection and in the
        // server's record, at index 1 after the trader's "hi".
        rig.waitFor("withdrawn in the chat", () -> ChatRig.rows(chat).get(1).getMsgtype() == 17);
        rig.waitFor("withdrawn for the trader", () -> rig.traderReceived().get(0).get("msgtype").getAsInt() == 17);
        synchronized (rig.server.store()) {
            assertEquals(17, rig.chat().traderMessages(rig.uid).get(1).getAsJsonObject().get("msgtype").getAsInt());
        }
    }

    @Test
    public void halfChatReportsWhatWasReadAndShowsWhoHasNotReadOwnMessages() {
        rig = new ChatRig(false).push();
        long hi = rig.traderSays("hi");
        ChatMsgViewHalfActivity chat = (ChatMsgViewHalfActivity) rig.openTraderChat(true);
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 1);
        ChatRig.send(chat, "is part 7 in stock?");
        rig.waitFor("sent", () -> ChatRig.rows(chat).size() == 2 && ChatRig.rows(chat).get(1).getSendState() == 1);
        long mine = ChatRig.rows(chat).get(1).getSeq();

        // Resuming reports the user's reads and fetches the counts, so the label shows one member
        // yet to read.
        rig.again(chat);
        rig.waitFor("unread label", () -> chat.getString(R.string.text_msg_unread_count, "1").equals(ChatRig.label(chat)));
        // Under the store's lock, the test checks that the trader sees "hi" as fully read. It then
        // marks the trader as having read the range from mine to mine.
        synchronized (rig.server.store()) {
            assertEquals(0, rig.unread(rig.chat().traderUid(), hi));
            rig.chat().read(rig.chat().traderUid(), 1, 1, rig.gid, mine, mine);
        }
        // A second resume fetches counts again, and with no reader left the label switches to the
        // all-read text.
        rig.again(chat);
        rig.waitFor("read label", () -> chat.getString(R.string.text_msg_readed_all).equals(ChatRig.label(chat)));
    }

    @Test
    public void newIntentWithoutAChatClosesTheHalfChat() {
        rig = new ChatRig(false);
        Activity host = rig.open(Activity.class, new Intent());
        Navigator.openChatHalf(host, 0, 1, 1, rig.gid, "Trader");
        ActivityController<ChatMsgViewHalfActivity> chat = Robolectric.buildActivity(ChatMsgViewHalfActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // With no chat extras in the new intent, resuming shows the extra-error toast and finishes
        // the screen.
        chat.pause().newIntent(new Intent()).resume();
        assertEquals(chat.get().getString(R.string.text_extra_error), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy();
    }

}
