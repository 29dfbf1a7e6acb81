/*
 * Shared setup and helpers for the chat screen tests. The constructor makes a fresh account or
 * guest on the stub server and writes the login state into AppPreferences. push() starts the push
 * service and waits until the server lists the user online. All waiting goes through waitFor and
 * pass, which start any services the app asked for and advance the main looper's clock, so delayed
 * posts and socket callbacks run. The trader's connection, activity controllers and service
 * controllers are kept here so finish() can end them. Static helpers read rows and labels from a
 * chat screen's views.
 */
package com.eldaren.prints.partsmall.module.chat;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.MessageOperationModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.utils.WebSocketManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import partsserver.Accounts;
import partsserver.ChatState;
import partsserver.StubServer;
import partsserver.TraderClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat tests share: a new user (or guest) set up as the app's login leaves it, with its
 * trader group on the server; the services the app starts, run as Android runs them; the trader's
 * own connection; waiting with the clock running, so the app's delayed work happens.
 */
public final class ChatRig {
    /**
     * Counts accounts made in this JVM, so each one gets a new login name: the first ends in 1001,
     * the next in 1002.
     */
    private static int users;

    /**
     * One stub server for all tests; reads and writes of its store are made while holding the
     * store's monitor.
     */
    public final StubServer server = AppTest.server();
    public final int uid;
    public final int gid;
    /**
     * One controller per service class, reused for later starts the way Android reuses a running
     * service.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private TraderClient trader;
    /**
     * Grows with every start across all services, so it always equals the id of the latest start.
     */
    private int startId;

    public ChatRig(boolean guest) {
        // a reply still on its way from the test before would store its session over this one's
        AppTest.settle();
        WebSocketManager.getInstance().disconnect();
        AppPreferences prefs = AppPreferences.getInstance();
        // The app is logged out while the account and its trader group are made; login, uid and
        // token are written only after.
        prefs.setLogin(false);
        synchronized (server.store()) {
            uid = guest ? server.store().newGuestUid("chat-device")
                    : Accounts.of(server.store()).add("1370000" + (1000 + ++users), "pw").get("uid").getAsInt();
            gid = chat().traderGroup(uid);
        }
        prefs.setLogin(!guest);
        prefs.setUid(uid);
        // A guest keeps an empty token; a user gets a session opened on the server.
        prefs.setToken(guest ? "" : server.store().openSession(uid));
    }

    /**
     * A view over the store. Callers that read or change it hold the store's monitor, as online()
     * and unread() do.
     */
    public ChatState chat() {
        return ChatState.of(server.store());
    }

    /** Starts the push connection as the app does and waits for its login on the server. */
    public ChatRig push() {
        // Waiting for online keeps tests from sending before the push login is done.
        ApiRequests.startPushService();
        waitFor("push login", this::online);
        return this;
    }

    /**
     * True once the server counts this uid among its online connections.
     */
    public boolean online() {
        synchronized (server.store()) {
            return chat().online().contains(uid);
        }
    }

    public long traderSays(String text) {
        // Plain text uses msgtype 0 and no ext.
        return traderSends(0, text, null);
    }

    /** The trader sends to this user's group over its own connection; returns the seq. */
    public long traderSends(int msgtype, String text, JsonObject ext) {
        try {
            // The trader connection is made and logged in on first use and reused for the rest of
            // the test.
            if (trader == null) {
                trader = new TraderClient(server.store());
                assertTrue("trader login", trader.login());
            }
            long seq = trader.send(gid, msgtype, text, ext);
            // A seq of 0 or less means the server did not store the message, so the test stops
            // here.
            assertTrue("trader message stored", seq > 0);
            return seq;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the trader's connection holds of this user's messages, oldest first. */
    public List<JsonObject> traderReceived() {
        // Precondition: traderSends has run, so trader exists. The copy is filtered to messages
        // sent to this user's group.
        List<JsonObject> received = new ArrayList<>(trader.received);
        received.removeIf(m -> m.get("to").getAsInt() != gid);
        return received;
    }

    /** Runs the services the app asked to start, one instance per class, as Android does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void runServices() {
        Intent intent;
        // Drains every start the app queued, including ones queued by a service's own start.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                }
                // startCommand runs with flags 0 and the next start id.
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        services.values().removeIf(s -> {
            // A service is destroyed only if it stopped itself with the latest start id, as
            // Android's stopSelf(int) does. For example, after starts 3 and 4, stopSelf(3) leaves
            // it running.
            boolean stopped = shadowOf(s.get()).isStoppedBySelf() && shadowOf(s.get()).getStopSelfId() == startId;
            if (stopped) {
                s.destroy();
            }
            return stopped;
        });
    }

    /** Waits for the condition, running started services and the main looper with its clock. */
    public void waitFor(String what, BooleanSupplier condition) {
        AppTest.waitUntil(what, () -> {
            // Each poll moves the clock 20 ms before checking, so timed work keeps running while
            // the test waits.
            pass(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Lets the clock run on for the duration. */
    public void pass(Duration duration) {
        // Services are run both before and after the looper idles, so a start requested during the
        // idle runs in the same pass.
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        runServices();
    }

    /** Opens the trader chat (half or full screen) from a plain screen, as the app's screens do. */
    public Activity openTraderChat(boolean half) {
        // A bare Activity is the host; Navigator decides which screen to start, and the test
        // checks it is the expected one.
        Activity host = open(Activity.class, new Intent());
        Navigator.openTraderChat(host, half, false);
        return half ? started(host, ChatMsgViewHalfActivity.class) : started(host, ChatMsgViewActivity.class);
    }

    /** Waits for the activity the screen starts and opens it from its intent. */
    public <T extends Activity> T started(Activity from, Class<T> type) {
        // peek leaves the intent queued while waiting; getNextStartedActivity then takes it.
        waitFor("started " + type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // again() and finish().
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Pauses and resumes the activity, as leaving it for a moment does. */
    public void again(Activity activity) {
        // Only controllers made by open() are found, so activities built elsewhere are not
        // touched.
        activities.stream().filter(c -> c.get() == activity).forEach(c -> c.pause().resume());
    }

    /** How many members have not read the message at seq of the trader group, as uid asks the server. */
    public int unread(int uid, long seq) {
        synchronized (server.store()) {
            // Asks for the range from seq to seq, so the reply's list holds one entry, and its
            // number field is read.
            return chat().unreadCounts(uid, 1, 1, gid, seq, seq).getAsJsonArray("list").get(0).getAsJsonObject().get("number").getAsInt();
        }
    }

    /** How many messages of the trader group the app has stored. */
    public int stored() {
        // Counts the messages the app's database holds for the trader group, whether or not they
        // are shown.
        return DatabaseHelper.getInstance().getMessageDao().countMessages(gid, 1, 1, gid);
    }

    /** Types the text and taps send. */
    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_send_content)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    /** The messages the chat list shows, top to bottom. */
    public static List<MessageModel> rows(Activity chat) {
        ListView list = chat.findViewById(R.id.chat_list);
        // The XListView wraps the chat adapter with its header, so the inner adapter is read to
        // get only message rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<MessageModel> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((MessageModel) adapter.getItem(i));
        }
        return rows;
    }

    public static List<String> texts(Activity chat) {
        List<String> texts = new ArrayList<>();
        rows(chat).forEach(m -> texts.add(m.getMsg()));
        return texts;
    }

    /** Long-presses the text of the row, checks the menu's items (all but the last argument) and picks the last argument. */
    public static void longPressAndPick(Activity chat, int row, String... expected) {
        // Only the text view's long press opens the menu; idling shows it before it is read.
        rowView(chat, row).findViewById(R.id.msg_text_msg_tv).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = chat.findViewById(R.id.plus_dialog_list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            items.add(chat.getString(((MessageOperationModel) menu.getItemAtPosition(i)).getDescId()));
        }
        // Every argument but the last must match the menu's items in order; the last names the
        // item to click.
        assertEquals(Arrays.asList(expected).subList(0, expected.length - 1), items);
        int pick = items.indexOf(expected[expected.length - 1]);
        menu.performItemClick(menu.getChildAt(pick), pick, pick);
        // The menu closes with an animation; it ends before the next long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The unread/read label of the chat's own rows (the first one found), or null. */
    public static String label(Activity chat) {
        // Null when no own row is on screen, because findViewById then finds no label.
        TextView label = chat.findViewById(R.id.unread_count_tv);
        return label == null ? null : label.getText().toString();
    }

    /** The row view of the message at index (the list's header is its first child). */
    public static View rowView(Activity chat, int index) {
        ListView list = chat.findViewById(R.id.chat_list);
        // Child indexes count only visible rows, and the header sits at adapter position 0. With
        // the list at its top, message 1 is therefore child 2. Only rows on screen can be reached.
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    /** Ends what the test started: activities, services, the connections. */
    public void finish() {
        // Activities already destroyed by a test are skipped so they are not destroyed twice.
        activities.stream().filter(c -> !c.get().isDestroyed()).forEach(c -> c.pause().stop().destroy());
        activities.clear();
        services.values().forEach(ServiceController::destroy);
        services.clear();
        // The socket is closed and the trader logged out, so the next test's push login starts
        // clean.
        WebSocketManager.getInstance().disconnect();
        if (trader != null) {
            trader.close();
            trader = null;
        }
    }
}
