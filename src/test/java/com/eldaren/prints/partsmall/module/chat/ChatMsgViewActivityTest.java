/*
 * Robolectric tests that drive the full-screen chat against the stub server through a ChatRig. A
 * test builds the rig, calls push() so the app's push connection is logged in, and lets the trader
 * post over its own connection. It then opens the chat and waits with the clock running until rows
 * appear. The tests cover paging, sending and failure, withdrawing, read reports, card and mention
 * handling, and closing on a bad intent. tearDown hands every activity, service and connection
 * back through finish(), so each test starts from a logged-out app with no socket open.
 */
package com.eldaren.prints.partsmall.module.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.common.AppState;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.utils.WebSocketManager;
import com.eldaren.prints.partsmall.web.WebViewActivity;
import com.eldaren.prints.partsmall.widget.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgViewActivityTest {
    /**
     * Set by each test as its first step; still null if the ChatRig constructor threw, which is
     * why tearDown checks before finishing.
     */
    private ChatRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.finish();
        }
    }

    /**
     * Opens the full-screen variant (half = false) from a plain host screen and casts the started
     * activity.
     */
    private ChatMsgViewActivity openChat() {
        return (ChatMsgViewActivity) rig.openTraderChat(false);
    }

    @Test
    public void goodsDetailMessageIconOpensTheTraderChatOldestFirst() {
        rig = new ChatRig(false).push();
        rig.traderSays("welcome");
        rig.traderSays("how can I help");
        // The goods page needs a part id in its intent; 1 is the id this test passes.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("extra_part_id", 1);
        GoodsDetailActivity goods = rig.open(GoodsDetailActivity.class, detail);
        goods.findViewById(R.id.iv_tb_next_main).performClick();
        ChatMsgViewActivity chat = rig.started(goods, ChatMsgViewActivity.class);

        // History loads after the activity is set up, so the rows are polled rather than read at
        // once.
        rig.waitFor("conversation", () -> ChatRig.rows(chat).size() == 2);
        assertEquals(Arrays.asList("welcome", "how can I help"), ChatRig.texts(chat));
        assertEquals(chat.getString(R.string.text_trader), ((TextView) chat.findViewById(R.id.tv_tb_main_title)).getText().toString());
    }

    @Test
    public void pullingDownLoadsTheOlderPageAboveTheLoadedOnes() {
        rig = new ChatRig(false).push();
        List<String> said = new ArrayList<>();
        // Thirteen lines are pushed while no chat is open, so they reach the chat only through the
        // local store.
        for (int i = 1; i <= 13; i++) {
            said.add("line " + i);
            rig.traderSays("line " + i);
        }
        rig.waitFor("all pushed messages stored", () -> rig.stored() == 13);
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("latest page", () -> ChatRig.rows(chat).size() == 10);
        assertEquals(said.subList(3, 13), ChatRig.texts(chat));

        XListView list = chat.findViewById(R.id.chat_list);
        // The pull gesture only acts when the list is scrolled to its top, and the 100 ms pass
        // lets the selection settle.
        list.setSelection(0);
        rig.pass(Duration.ofMillis(100));
        // One DOWN at y 50, then twelve MOVEs in 50-pixel steps to y 650, a 600-pixel drag with x
        // fixed at 10.
        for (int y = 50; y <= 650; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 10, 650, 0));
        rig.waitFor("older page", () -> ChatRig.rows(chat).size() == 13);
        assertEquals(said, ChatRig.texts(chat));
        assertEquals(13, rig.stored());
    }

    @Test
    public void sentTextShowsSendingThenSentWithItsSeq() {
        rig = new ChatRig(false).push();
        rig.traderSays("good morning");
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 1);

        EditText input = chat.findViewById(R.id.msg_send_content);
        // Blank input is refused with a toast and no row is added, so row 1 below is the first
        // sent message.
        input.setText("   ");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(chat.getString(R.string.text_msg_send_empty), ShadowToast.getTextOfLatestToast());

        input.setText("two filters please");
        // The test holds the store's monitor, so the server cannot answer until this block ends.
        synchronized (rig.server.store()) {
            // the server waits: the bubble is there, sending
            chat.findViewById(R.id.send_btn).performClick();
            rig.pass(Duration.ZERO);
            // While the server is held, the new row has send state 2 and seq 0.
            assertEquals(2, ChatRig.rows(chat).get(1).getSendState());
            assertEquals(0, ChatRig.rows(chat).get(1).getSeq());
        }
        // Once the lock is released, the server's answer moves the row to state 1.
        rig.waitFor("ack", () -> ChatRig.rows(chat).get(1).getSendState() == 1);
        List<MessageModel> rows = ChatRig.rows(chat);
        assertEquals(Arrays.asList("good morning", "two filters please"), ChatRig.texts(chat));
        long seq = rows.get(1).getSeq();
        // The seq comes from the server. It must be higher than the trader's earlier message and
        // match the highest seq the local DAO holds for the trader group.
        assertTrue(seq > rows.get(0).getSeq());
        assertEquals(seq, DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(rig.gid, 1, 1, rig.gid));
    }

    @Test
    public void traderMessagesShowInTheOpenChatInOrderAndAreStored() {
        rig = new ChatRig(false).push();
        ChatMsgViewActivity chat = openChat();
        // Half a second lets the chat finish loading its empty history before the trader speaks.
        rig.pass(Duration.ofMillis(500));
        rig.traderSays("your parts are packed");
        rig.traderSays("they ship today");
        rig.waitFor("shown", () -> ChatRig.texts(chat).equals(Arrays.asList("your parts are packed", "they ship today")));
        assertEquals(2, rig.stored());
        // The messages arrived while the chat was open, so the stored session keeps an unread
        // count of 0.
        assertEquals(0, DatabaseHelper.getInstance().getSessionDao().find(0, 1, 1, rig.gid).getUnReadCount());
    }

    @Test
    public void longPressMenuCopiesAndWithdrawsOnlyOwnMessages() {
        rig = new ChatRig(false).push();
        rig.traderSays("model HP-12 fits");
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 1);
        ChatRig.send(chat, "great, thanks");
        rig.waitFor("sent", () -> ChatRig.rows(chat).size() == 2 && ChatRig.rows(chat).get(1).getSendState() == 1);
        String copy = chat.getString(R.string.text_copy);
        String forward = chat.getString(R.string.text_forwarding);
        String withdraw = chat.getString(R.string.text_withdraw);

        // The trader's row offers copy and forward only, and picking copy puts its text on the
        // clipboard.
        ChatRig.longPressAndPick(chat, 0, copy, forward, copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("model HP-12 fits", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The user's own row adds withdraw; withdraw is the picked item.
        ChatRig.longPressAndPick(chat, 1, copy, forward, withdraw, withdraw);
        long seq = ChatRig.rows(chat).get(1).getSeq();
        rig.waitFor("withdrawn in the chat", () -> ChatRig.rows(chat).get(1).getMsgtype() == 17);
        // Withdrawing changes the row's msgtype to 17 in place and keeps its seq, and the menu
        // view is gone.
        assertEquals(seq, ChatRig.rows(chat).get(1).getSeq());
        assertNull(chat.findViewById(R.id.plus_dialog_list));
        // The change reaches the trader's connection, and the server's record of the conversation
        // shows it too. Index 1 there is the user's message, after the trader's.
        rig.waitFor("withdrawn for the trader", () -> rig.traderReceived().get(0).get("msgtype").getAsInt() == 17);
        synchronized (rig.server.store()) {
            assertEquals(17, rig.chat().traderMessages(rig.uid).get(1).getAsJsonObject().get("msgtype").getAsInt());
        }
    }

    @Test
    public void fullChatReportsWhatWasReadAndShowsWhoHasNotReadOwnMessages() {
        rig = new ChatRig(false).push();
        long hi = rig.traderSays("hi");
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 1);
        ChatRig.send(chat, "do you ship to Tianjin?");
        rig.waitFor("sent", () -> ChatRig.rows(chat).size() == 2 && ChatRig.rows(chat).get(1).getSendState() == 1);

        // Pausing and resuming the chat makes it report what was read and fetch unread counts for
        // its own messages.
        rig.again(chat);
        // One member, the trader, has not read the user's message yet.
        rig.waitFor("unread label", () -> chat.getString(R.string.text_msg_unread_count, "1").equals(ChatRig.label(chat)));
        // The trader asks the server about "hi", and the count is 0 because the app's read report
        // already reached the server.
        assertEquals(0, rig.unread(rig.chat().traderUid(), hi));
    }

    @Test
    public void failedMessageIsSentAgainFromItsResendButton() {
        rig = new ChatRig(false).push();
        ChatMsgViewActivity chat = openChat();
        rig.pass(Duration.ofMillis(500));
        // With the socket closed, the send cannot be acknowledged.
        WebSocketManager.getInstance().disconnect();
        ChatRig.send(chat, "open on sunday?");
        // The clock runs on 31 seconds so the app's delayed handling of the unanswered send can
        // happen, and the row then drops to state 0.
        rig.pass(Duration.ofSeconds(31));
        rig.waitFor("failed", () -> ChatRig.rows(chat).size() == 1 && ChatRig.rows(chat).get(0).getSendState() == 0);
        // The push connection comes back before the withdraw and resend, so they run against a
        // live server.
        rig.waitFor("connected again", rig::online);
        // a message the server does not hold can't be withdrawn
        ChatRig.longPressAndPick(chat, 0, chat.getString(R.string.text_copy), chat.getString(R.string.text_forwarding),
                chat.getString(R.string.text_withdraw), chat.getString(R.string.text_withdraw));
        rig.waitFor("refused", () -> chat.getString(R.string.text_msg_can_not_withdraw).equals(ShadowToast.getTextOfLatestToast()));

        // The resend button asks for confirmation in a dialog before it sends.
        ChatRig.rowView(chat, 0).findViewById(R.id.resend_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        rig.waitFor("sent", () -> ChatRig.rows(chat).get(0).getSendState() == 1);
        // Resending reuses the failed row: there is still one row, one stored message and one
        // message on the server.
        assertEquals(1, ChatRig.rows(chat).size());
        assertEquals(1, rig.stored());
        synchronized (rig.server.store()) {
            assertEquals(1, rig.chat().traderMessages(rig.uid).size());
        }
    }

    @Test
    public void cardOpensItsPage() {
        rig = new ChatRig(false).push();
        // The trader sends msgtype 8 with an ext carrying link, desc, img and share.
        rig.traderSends(8, "Drum unit", JsonParser.parseString("{code: 8, link: 'http://h5.app.parts-shop.example/goods/7.html',"
                + " desc: 'Drum unit DR-7', img: 'goods/7.png', share: 0}").getAsJsonObject());
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("card", () -> ChatRig.rows(chat).size() == 1);

        // Tapping the card's container starts the web screen with the ext's link.
        ChatRig.rowView(chat, 0).findViewById(R.id.msg_content_container).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.app.parts-shop.example/goods/7.html", page.getStringExtra("extra_url"));
        // The ext's share is 0, yet the test expects extra_share true.
        assertTrue(page.getBooleanExtra("extra_share", false));
    }

    @Test
    public void rowsHandedOnToAnotherMessageActOnItOnly() {
        rig = new ChatRig(false).push();
        // Row 0 is a msgtype 6 message and row 1 a msgtype 4 message with an image in its ext.
        rig.traderSends(6, "clip-1", null);
        rig.traderSends(4, "Spring offer", JsonParser.parseString("{img: 'http://qiniu-items-pic.parts-shop.example/offer.png'}").getAsJsonObject());
        ChatMsgViewActivity chat = openChat();
        rig.waitFor("history", () -> ChatRig.rows(chat).size() == 2);
        ChatRig.send(chat, "thanks");
        // Sends a second own message through the send service directly rather than the input box,
        // so rows 2 and 3 are both the user's.
        Navigator.startSendMsgService(chat, ApiRequests.createMessage(1, 2, rig.gid, 1, rig.gid, "order 7 placed", null, -1));
        rig.waitFor("own messages", () -> ChatRig.rows(chat).size() == 4);
        ListView list = chat.findViewById(R.id.chat_list);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // as the list recycles: the video's row shows the news, the own text's row the own card
        View news = adapter.getView(1, adapter.getView(0, null, list), list);
        // The play icon left visible by row 0 must be hidden for row 1, and tapping the image must
        // start nothing.
        assertEquals(View.GONE, news.findViewById(R.id.play_iv).getVisibility());
        news.findViewById(R.id.msg_img_msg_iv).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Row 2's view is reused for row 3, and a long press on its container must open no menu.
        View card = adapter.getView(3, adapter.getView(2, null, list), list);
        card.findViewById(R.id.msg_content_container).performLongClick();
        assertNull(chat.findViewById(R.id.plus_dialog_list));
    }

    @Test
    public void newIntentWithoutAChatClosesTheScreen() {
        // No push() here: the screen is closed before any history or connection matters.
        rig = new ChatRig(false);
        Activity host = rig.open(Activity.class, new Intent());
        Navigator.openChat(host, 0, 1, 1, rig.gid, "Trader");
        // The rig does not track this controller, so the test destroys it itself at the end.
        ActivityController<ChatMsgViewActivity> chat = Robolectric.buildActivity(ChatMsgViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // A new intent with no chat extras makes the screen show the extra-error toast and finish.
        chat.pause().newIntent(new Intent()).resume();
        assertEquals(chat.get().getString(R.string.text_extra_error), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy();
    }

    @Test
    public void mentionOfMeShowsABannerThatJumpsToIt() {
        rig = new ChatRig(false).push();
        // The stored user info supplies the name the app matches against the mention that opens
        // the trader's message.
        MineInfo me = new MineInfo();
        me.setName("Li Lei");
        DatabaseHelper.getInstance().getUserInfoDao().save(me);
        // The mention and the message text are joined with AppState.fieldSeparator; the seq is
        // kept to compare with the session later.
        long mention = rig.traderSays("@Li Lei" + AppState.fieldSeparator + "your quote is ready");
        rig.traderSays("it is valid for a week");
        rig.waitFor("stored", () -> rig.stored() == 2);

        ChatMsgViewActivity chat = openChat();
        // The banner is set up while the chat opens, and 100 ms lets that work run.
        rig.pass(Duration.ofMillis(100));
        View banner = chat.findViewById(R.id.at_you_tv);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the banner hides it and clears the session's pending mention records. The
        // session then keeps the mention's seq as its at-me key.
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(DatabaseHelper.getInstance().getAtMsgDao().findBySession(1, rig.gid).isEmpty());
        assertEquals(mention, DatabaseHelper.getInstance().getSessionDao().find(0, 1, 1, rig.gid).getAtMeMsgKey());
    }
}
