/*
 * Checks QiniuUploader against the shared server's upload endpoint: a block upload of a large
 * video, a small voice upload, a failed token request and a refused forged token. upload waits for
 * the handler's info, and download fetches what was stored from the file type's host. Tokens are
 * fetched through refreshQiniuToken first and cleared again at the end.
 */
package com.eldaren.prints.partsmall.helper;

import android.app.Application;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QiniuUploaderTest {

    /** Uploads through the app's uploader; returns what its handler got: key, info, response. */
    private static Object[] upload(File file, int type) {
        // Slot 0 holds the key, 1 the info and 2 the response; info is written last so that, once
        // the wait sees it, key and response are already set.
        Object[] done = new Object[3];
        QiniuUploader.getInstance().uploadFile(file.getPath(), type, (key, info, response) -> {
            done[0] = key;
            done[2] = response;
            done[1] = info;
        });
        AppTest.waitUntil("the upload", () -> done[1] != null);
        return done;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void filesGoUpUnderTheirKeyAndComeBackFromTheirHost() throws Exception {
        AppTest.server();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.clearQiniuTokens();
        ApiRequests.refreshQiniuToken(app);
        AppTest.waitUntil("upload tokens", () -> !prefs.getQiniuToken(3).isEmpty());

        // a video larger than the form upload's 512 KiB goes up in blocks
        byte[] video = new byte[600 * 1024];
        // The fixed seed 7 gives the same 600 KiB, 614400 bytes, on every run, above the 512 KiB
        // (524288 bytes) limit.
        new Random(7).nextBytes(video);
        File file = new File(app.getCacheDir(), "upload.bin");
        Files.write(file.toPath(), video);
        Object[] done = upload(file, 3);
        assertTrue(((ResponseInfo) done[1]).isOK());
        String key = (String) done[0];
        // For uid 123 the key must read "123_video_", then 13 digits, "_" and 6 lowercase letters
        // or digits.
        assertTrue(key, key.matches(prefs.getUid() + "_video_\\d{13}_[a-z0-9]{6}"));
        assertEquals(key, ((JSONObject) done[2]).getString("key"));
        assertArrayEquals(video, download(AppConstants.VIDEO_URL + key));

        // a voice file goes up with a token for its own key
        Files.write(file.toPath(), "voice".getBytes());
        done = upload(file, 2);
        assertTrue(((ResponseInfo) done[1]).isOK());
        assertArrayEquals("voice".getBytes(), download(AppConstants.VOICE_URL + done[0]));

        // a voice file whose token request fails (the connection drops) is reported failed
        Object[] failed = new Object[1];
        // The request is cancelled while the store lock is held, so it is still running when
        // cancelAll drops it, and the handler must then get a failing info.
        synchronized (AppTest.server().store()) {
            QiniuUploader.getInstance().uploadFile(file.getPath(), 2, (k, info, response) -> failed[0] = info);
            HttpClientManager.getInstance().getOkHttpClient().dispatcher().cancelAll();
            AppTest.waitUntil("the failed upload", () -> failed[0] != null);
        }
        assertFalse(((ResponseInfo) failed[0]).isOK());

        // a token that the server did not sign is refused
        String[] token = prefs.getQiniuToken(1).split(":");
        // Keeps the first and third colon-separated parts and replaces the middle one, so the
        // token is well formed but is not one the server produced.
        String forged = token[0] + ":" + Base64.getUrlEncoder().encodeToString(new byte[20]) + ":" + token[2];
        prefs.setQiniuTokens(forged, forged, forged);
        done = upload(file, 1);
        // Cleared right after the upload and before the assert, so a failing assert leaves no
        // forged tokens behind.
        prefs.clearQiniuTokens();
        assertEquals(401, ((ResponseInfo) done[1]).statusCode);
    }
}
