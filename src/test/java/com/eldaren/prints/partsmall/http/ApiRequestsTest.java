/*
 * Tests ApiRequests.requestTempUid against the shared server, with Reply collecting what the
 * callback gets. setUp starts or reuses the server before each test, and HttpHelperTest uses Reply
 * as well.
 */
package com.eldaren.prints.partsmall.http;

import android.content.Context;


import com.eldaren.prints.partsmall.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private Context context;

    @Before
    public void setUp() {
        AppTest.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Collects one reply of a request. */
    static class Reply implements ResultCallback {
        JSONObject json;
        /**
         * Integer.MIN_VALUE marks that no reply has come, so a test asserting ret 0 cannot pass on
         * an untouched field.
         */
        int ret = Integer.MIN_VALUE;
        String pid;
        boolean failed;

        @Override
        public void onFailure() {
            failed = true;
        }

        @Override
        public void onResponse(JSONObject response, int resCode, String errMsg, String pid) {
            this.json = response;
            this.ret = resCode;
            this.pid = pid;
        }

        boolean done() {
            // Either a failure or a JSON reply ends the waits that poll this.
            return failed || json != null;
        }
    }

    @Test
    public void guestUidRequestGetsANewUidFromTheServerEachTime() {
        Reply first = new Reply();
        Reply second = new Reply();
        ApiRequests.requestTempUid(context, "device-1", "get_temp_uid", first);
        AppTest.waitUntil("first uid", first::done);
        // The second request is sent only after the first has finished, so the two uids come from
        // separate server calls and must differ.
        ApiRequests.requestTempUid(context, "device-1", "get_temp_uid", second);
        AppTest.waitUntil("second uid", second::done);

        assertEquals(0, first.ret);
        assertEquals("get_temp_uid", first.pid);
        assertTrue(first.json.optInt("uid") > 0);
        assertEquals(0, second.ret);
        assertNotEquals(first.json.optInt("uid"), second.json.optInt("uid"));
    }
}
