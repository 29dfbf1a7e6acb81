/*
 * Registers two commands on the shared server, one answering with the ret given in the request's
 * want_ret and one with an empty object, then posts to them through HttpHelper. Each test checks
 * one rule: session codes send the user to login and clear the uid without calling back; three
 * server error codes toast their own text and fail; a reply without ret fails; and a good reply's
 * sid becomes the stored token. One more test builds a JsonRequest directly to see where headers
 * and params go.
 */
package com.eldaren.prints.partsmall.http;

import android.app.Application;
import android.content.Intent;

import com.eldaren.okhttp.request.JsonRequest;
import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.login.LoginActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import okhttp3.Request;
import partsserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The requests HttpHelper sends, and its rules for the server's reply codes, against commands
 * that answer a chosen reply.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private static final int ANSWER_RET = 7001;
    private static final int ANSWER_NO_RET = 7002;

    @BeforeClass
    public static void commands() {
        // request.integer("want_ret", 0) echoes the requested code back as the reply's ret, 0 when
        // the field is absent.
        AppTest.server().command(ANSWER_RET, request -> Reply.error(request.integer("want_ret", 0), "chosen"));
        AppTest.server().command(ANSWER_NO_RET, request -> new com.google.gson.JsonObject());
    }

    private static ApiRequestsTest.Reply post(int cmd, int wantRet, String sid) throws Exception {
        // The head carries cmd, the fixed pid "p" and the given sid; want_ret sits beside it and
        // picks the reply code.
        JSONObject body = new JSONObject()
                .put("head", new JSONObject().put("cmd", cmd).put("pid", "p").put("sid", sid))
                .put("want_ret", wantRet);
        ApiRequestsTest.Reply reply = new ApiRequestsTest.Reply();
        HttpHelper.getInstance().postRequest(RuntimeEnvironment.getApplication(), AppConstants.HTTP_URL, body, true, reply);
        return reply;
    }

    /** Waits until the reply's toast or callback has had time to arrive. */
    private static void settle(ApiRequestsTest.Reply reply, Application app) {
        // A session code calls no listener, so the wait also ends on a toast or a started
        // activity.
        AppTest.waitUntil("reply handled", () -> reply.done() || ShadowToast.getLatestToast() != null
                || shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void aRequestCarriesItsHeadersAsHeadersAndNotItsParams() {
        Request request = new JsonRequest(AppConstants.HTTP_URL, null, Collections.singletonMap("Content-Encoding", "gzip"),
                Collections.singletonMap("page", "2"), "{}".getBytes(), null).newCall().execute(null).request();
        // The gzip entry from the header map must arrive as a header, while the page param must
        // not become one.
        assertEquals("gzip", request.header("Content-Encoding"));
        assertNull(request.header("page"));
    }

    @Test
    public void sessionCodesEndTheSessionAndCallNoListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Five codes, -10000 down to -10004; the uid is set to 123 each time so that clearing it
        // to 0 shows for every code.
        for (int ret = -10000; ret >= -10004; ret--) {
            AppPreferences.getInstance().setUid(123);
            ShadowToast.reset();
            ApiRequestsTest.Reply reply = post(ANSWER_RET, ret, "s");
            settle(reply, app);
            Intent login = shadowOf(app).getNextStartedActivity();
            assertEquals("ret " + ret, LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(0, AppPreferences.getInstance().getUid());
            assertFalse(reply.done());
        }
        // Checked once after the loop, on the toast of the last code.
        assertEquals(app.getString(R.string.text_login_on_other_side), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorCodesToastAndFail() throws Exception {
        int[] texts = {R.string.text_error_server_db_error, R.string.text_error_no_qual, R.string.text_extra_error};
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            // i = 0, 1 and 2 post -10006, -10007 and -10008, matched in order to the three string
            // resources in texts.
            ApiRequestsTest.Reply reply = post(ANSWER_RET, -10006 - i, "s");
            AppTest.waitUntil("failure", reply::done);
            assertTrue(reply.failed);
            assertNull(reply.json);
            assertEquals(RuntimeEnvironment.getApplication().getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void replyWithoutRetFailsAndReplySidBecomesTheToken() throws Exception {
        ApiRequestsTest.Reply noRet = post(ANSWER_NO_RET, 0, "sid-a");
        AppTest.waitUntil("failure", noRet::done);
        assertTrue(noRet.failed);

        ApiRequestsTest.Reply ok = post(ANSWER_RET, 0, "sid-b");
        AppTest.waitUntil("reply", ok::done);
        assertEquals(0, ok.ret);
        assertEquals("p", ok.pid);
        // The sid of this reply, sid-b, must now be the stored token, replacing whatever an
        // earlier request left.
        assertEquals("sid-b", AppPreferences.getInstance().getToken());
    }
}
