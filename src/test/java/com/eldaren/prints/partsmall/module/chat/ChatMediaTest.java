/*
 * Tests the chat screen's media messages against the local server and upload store. It covers
 * voice held on a button, pictures from the album and camera, a video recorded on a trader's
 * request, and playback of received pictures, voice and video. Each test opens the chat through a
 * ChatRig kept in a field. It writes by hand the file a microphone, camera or recorder would
 * produce, then waits for rows to be sent and compares the server's message and uploaded bytes.
 * tearDown closes the rig and releases the shared audio player so playback state does not carry
 * into the next test.
 */
package com.eldaren.prints.partsmall.module.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.QiniuUploader;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.media.audio.AudioPlayer;
import com.eldaren.prints.partsmall.media.audio.AudioRecorder;
import com.eldaren.prints.partsmall.media.video.RecordVideoActivity;
import com.eldaren.prints.partsmall.media.video.VideoPlayerActivity;
import com.eldaren.prints.partsmall.module.common.ImageParamObject;
import com.eldaren.prints.partsmall.module.common.ViewImageActivity1;
import com.eldaren.prints.partsmall.utils.FileUtils;
import com.eldaren.prints.partsmall.utils.ImagePickerActivity;
import com.eldaren.prints.partsmall.widget.MovieRecorderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import partsserver.UploadStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a test creates the rig, which tearDown allows for.
     */
    private ChatRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.finish();
        }
        AudioPlayer.release();
    }

    /** A logged-in user's trader chat, with the upload tokens the main screen fetches at start. */
    private ChatMsgViewActivity openChat() {
        rig = new ChatRig(false).push();
        // Clearing the tokens first makes the wait below see a fresh fetch rather than tokens left
        // from an earlier test.
        AppPreferences.getInstance().clearQiniuTokens();
        ApiRequests.refreshQiniuToken(app);
        // The chat is opened only once upload token 3 is present.
        rig.waitFor("upload tokens", () -> !AppPreferences.getInstance().getQiniuToken(3).isEmpty());
        return (ChatMsgViewActivity) rig.openTraderChat(false);
    }

    /**
     * Sends one touch event at x 1. The default y of 1 lands on the view; the voice test passes
     * -600 to slide above it.
     */
    private static void touch(View view, int action) {
        touch(view, action, 1);
    }

    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, y, 0));
    }

    /** The messages the user sent to the trader group, as the server stores them. */
    private List<JsonObject> serverMessages() {
        // Holds the store's lock while copying, so the list is read as one piece. The filter then
        // drops every message not sent by this user.
        synchronized (rig.server.store()) {
            List<JsonObject> list = new ArrayList<>();
            rig.chat().traderMessages(rig.uid).forEach(m -> list.add(m.getAsJsonObject()));
            list.removeIf(m -> m.get("from").getAsInt() != rig.uid);
            return list;
        }
    }

    private byte[] stored(String bucket, JsonObject message) {
        // The uploaded bytes kept in the given bucket under the message's key.
        return UploadStore.of(rig.server.store()).file(bucket, message.get("msg").getAsString());
    }

    private boolean allSent(Activity chat, int count) {
        // True when exactly count rows exist and all have send state 1. Rows include the trader's
        // messages, so the video test waits for 2.
        List<MessageModel> rows = ChatRig.rows(chat);
        return rows.size() == count && rows.stream().allMatch(m -> m.getSendState() == 1);
    }

    /** The row view of the message at index, scrolled into view. */
    private View row(Activity chat, int index) {
        ((ListView) chat.findViewById(R.id.chat_list)).setSelection(index + 1);
        // The list position is index + 1, and 50 ms of passed time lets the list lay out the row
        // before it is fetched.
        rig.pass(Duration.ofMillis(50));
        return ChatRig.rowView(chat, index);
    }

    /** Taps a function of the "+" panel (0 album, 1 camera); returns what it started for a result. */
    private static ShadowActivity.IntentForResult addFunction(Activity chat, int index) {
        ((CheckBox) chat.findViewById(R.id.add_iv)).setChecked(true);
        // Checking add_iv first shows the panel, and performItemClick then acts as the tap on the
        // chosen function.
        GridView funcs = chat.findViewById(R.id.add_func_gv);
        funcs.performItemClick(funcs.getChildAt(index), index, index);
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    /** Picks the pictures in the album, as the picker answers. */
    private static void pickPictures(Activity chat, File... pictures) {
        ShadowActivity.IntentForResult pick = addFunction(chat, 0);
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The request code the chat uses when it starts the album picker.
        assertEquals(4660, pick.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        Arrays.stream(pictures).forEach(p -> paths.add(p.getPath()));
        // Answers as the picker would, with the chosen file paths under "select_result".
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /**
     * Writes a solid-colour PNG of the given size to the cache and returns it. The name carries
     * the size, so pictures of different sizes are separate files.
     */
    private static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic_" + width + "x" + height + ".png");
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void heldVoiceButtonSendsTheVoiceWithItsLength() throws Exception {
        ChatMsgViewActivity chat = openChat();
        View voice = chat.findViewById(R.id.voice_send_btn);
        // Without RECORD_AUDIO, switching to voice shows the permission dialog and leaves the
        // hold-to-talk button hidden.
        chat.findViewById(R.id.left_icon_btn).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.text_open_record_audio_permission), shadowOf(refused).getMessage().toString());
        assertEquals(View.GONE, voice.getVisibility());
        refused.dismiss();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.left_icon_btn).performClick();
        assertEquals(View.VISIBLE, voice.getVisibility());
        touch(voice, MotionEvent.ACTION_DOWN);
        // A 400 ms hold is too short, and the recorder dialog says so.
        rig.pass(Duration.ofMillis(400));
        touch(voice, MotionEvent.ACTION_UP);
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.tv_recorder_dialog_label);
        assertEquals(chat.getString(R.string.text_record_too_short), label.getText().toString());
        // slid up off the button: released there, it is dropped
        touch(voice, MotionEvent.ACTION_DOWN);
        rig.pass(Duration.ofMillis(1500));
        // Moving 600 px above the button switches the dialog to release-to-cancel. Releasing there
        // closes it and sends nothing.
        touch(voice, MotionEvent.ACTION_MOVE, -600);
        label = ShadowDialog.getLatestDialog().findViewById(R.id.tv_recorder_dialog_label);
        assertEquals(chat.getString(R.string.text_release_to_cancel), label.getText().toString());
        touch(voice, MotionEvent.ACTION_UP, -600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        touch(voice, MotionEvent.ACTION_DOWN);
        // A 2500 ms hold, long enough to be sent.
        rig.pass(Duration.ofMillis(2500));
        // what the microphone would have written
        File recorded = new File(AudioRecorder.getInstance().getOutputPath());
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), "#!AMR\n voice".getBytes());
        touch(voice, MotionEvent.ACTION_UP);
        rig.waitFor("voice sent", () -> allSent(chat, 1));

        List<JsonObject> sent = serverMessages();
        assertEquals(1, sent.size());
        // Voice messages carry msgtype 5.
        assertEquals(5, sent.get(0).get("msgtype").getAsInt());
        // The length is in whole seconds, so 2500 ms held gives 2, the same 2" the row shows.
        assertEquals(2, sent.get(0).getAsJsonObject("ext").get("time").getAsInt());
        assertTrue(sent.get(0).get("msg").getAsString().contains("_audio_"));
        // The bytes in the voice bucket must equal the file written at the recorder's output path.
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), stored(UploadStore.VOICE, sent.get(0)));
        assertEquals("2\"", ((TextView) row(chat, 0).findViewById(R.id.recorder_time)).getText().toString());
    }

    @Test
    public void pickedAndTakenPicturesAreSentWithTheirSize() throws Exception {
        ChatMsgViewActivity chat = openChat();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Two album pictures, 40×30 and 20×50, are sent in that order.
        pickPictures(chat, picture(40, 30), picture(20, 50));
        rig.waitFor("picked sent", () -> allSent(chat, 2));

        ShadowActivity.IntentForResult camera = addFunction(chat, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera function starts image capture with a content uri where the photo is to be
        // written.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the file that the app's FileProvider uri names
        assertEquals("content://com.eldaren.prints.partsmall.fileprovider/photos/", photo.toString().replaceAll("[^/]*$", ""));
        // The file is put under external storage in prints_parts_mall with the uri's last segment,
        // where the provider's photos path leads. The camera's result itself carries no data.
        Files.copy(picture(24, 24).toPath(), new File(Environment.getExternalStorageDirectory(), "prints_parts_mall/" + photo.getLastPathSegment()).toPath());
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        rig.waitFor("photo sent", () -> allSent(chat, 3));

        List<JsonObject> sent = serverMessages();
        // Expected width and height of each message in send order, with the camera photo last.
        int[][] sizes = {{40, 30}, {20, 50}, {24, 24}};
        for (int i = 0; i < 3; i++) {
            JsonObject m = sent.get(i);
            assertEquals(1, m.get("msgtype").getAsInt());
            assertEquals(sizes[i][0], m.get("w").getAsInt());
            assertEquals(sizes[i][1], m.get("h").getAsInt());
            assertTrue(m.get("msg").getAsString().contains("_image_"));
            assertTrue(stored(UploadStore.PIC, m).length > 0);
            View bubble = row(chat, i).findViewById(R.id.msg_img_container);
            assertEquals(View.VISIBLE, bubble.getVisibility());
        }

        // an upload the storage refuses leaves the picture failed and unsent
        String[] token = AppPreferences.getInstance().getQiniuToken(1).split(":");
        // The middle part is replaced with a made-up value, and the result is set for all three
        // token kinds, so the storage refuses the upload.
        String forged = token[0] + ":" + Base64.getUrlEncoder().encodeToString(new byte[20]) + ":" + token[2];
        AppPreferences.getInstance().setQiniuTokens(forged, forged, forged);
        pickPictures(chat, picture(10, 10));
        // The fourth row ends with send state 0, that is, failed.
        rig.waitFor("failed", () -> ChatRig.rows(chat).size() == 4 && ChatRig.rows(chat).get(3).getSendState() == 0);
        AppPreferences.getInstance().clearQiniuTokens();
        // The server still holds only the first three pictures.
        assertEquals(3, serverMessages().size());
    }

    @Test
    public void traderVideoRequestRecordsAndSendsTheVideo() throws Exception {
        ChatMsgViewActivity chat = openChat();
        // The trader's type-7 message carries code 6 and a button label. Tapping that row's action
        // button asks for a recording.
        rig.traderSends(7, "Please film the fault", JsonParser.parseString("{code: 6, btn: 'Record a video'}").getAsJsonObject());
        rig.waitFor("request", () -> ChatRig.rows(chat).size() == 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ChatRig.rowView(chat, 0).findViewById(R.id.action_btn).performClick();
        ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        // The recorder is started for a result with request code 2.
        assertEquals(2, record.requestCode);
        RecordVideoActivity recorder = rig.open(RecordVideoActivity.class, record.intent);
        View button = recorder.findViewById(R.id.record_btn);

        touch(button, MotionEvent.ACTION_DOWN);
        rig.pass(Duration.ofMillis(1500));
        // A 1.5 s hold is refused as too short, and the recorder stays open.
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(recorder.getString(R.string.text_record_time_to_short), ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());

        touch(button, MotionEvent.ACTION_DOWN);
        // A 3.2 s hold, long enough to be kept.
        rig.pass(Duration.ofMillis(3200));
        // what the camera would have written
        File video = ((MovieRecorderView) recorder.findViewById(R.id.my_record_video_view)).getRecordFile();
        Files.write(video.toPath(), "....ftypmp42 video".getBytes());
        touch(button, MotionEvent.ACTION_UP);
        // Releasing after a long enough hold finishes the recorder with a result that is handed
        // back to the chat.
        assertTrue(recorder.isFinishing());
        shadowOf(chat).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // Two rows: the trader's request and the sent video.
        rig.waitFor("video sent", () -> allSent(chat, 2));

        List<JsonObject> sent = serverMessages();
        assertEquals(1, sent.size());
        assertEquals(6, sent.get(0).get("msgtype").getAsInt());
        assertTrue(sent.get(0).get("msg").getAsString().contains("_video_"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), stored(UploadStore.VIDEO, sent.get(0)));
    }

    @Test
    public void tapsOpenThePictureListPlayTheVoiceAndTheVideo() throws Exception {
        ChatMsgViewActivity chat = openChat();
        // as on a device, bytes that are no picture decode to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(app.getCacheDir(), "clip.mp4");
        byte[] clip = "....ftypmp42 a clip".getBytes();
        Files.write(file.toPath(), clip);
        String[] video = new String[1];
        // Uploads a clip to bucket 3 directly, keeping its key, or an empty key on failure, so a
        // trader message can point at real stored bytes.
        QiniuUploader.getInstance().uploadFile(file.getPath(), 3, (key, info, response) -> video[0] = info.isOK() ? key : "");
        rig.waitFor("video uploaded", () -> video[0] != null);
        // The trader sends two pictures, a 3 s voice and the video; they become rows 0 to 3 in
        // that order.
        rig.traderSends(1, "pic-a", null);
        rig.traderSends(5, "voice-a", JsonParser.parseString("{time: 3}").getAsJsonObject());
        rig.traderSends(1, "pic-b", null);
        rig.traderSends(6, video[0], null);
        rig.waitFor("media", () -> ChatRig.rows(chat).size() == 4);

        row(chat, 2).findViewById(R.id.msg_img_msg_iv).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewImageActivity1.class.getName(), viewer.getComponent().getClassName());
        // Tapping pic-b, row 2, opens the viewer at position 1. The list holds only the two
        // pictures, so the position counts pictures, not rows.
        assertEquals(1, viewer.getIntExtra("extra_image_pos", -1));
        @SuppressWarnings("unchecked")
        List<ImageParamObject> images = (List<ImageParamObject>) viewer.getSerializableExtra("extra_image_array");
        assertEquals(AppConstants.PIC_URL + "pic-b", images.get(1).getUrl());
        assertEquals(2, images.size());

        List<String> played = new ArrayList<>();
        // Every source the media player opens is recorded and reported as 3000 ms long with a 50
        // ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(3000, 50);
        });
        View bubble = row(chat, 1).findViewById(R.id.voice_layout);
        bubble.performClick();
        // 200 ms covers the 50 ms preparation, so playback has started.
        rig.pass(Duration.ofMillis(200));
        assertTrue(AudioPlayer.isPlaying());
        assertEquals(Arrays.asList(DataSource.toDataSource(AppConstants.VOICE_URL + "voice-a").toString()), played);
        // A second tap on the same bubble stops playback.
        bubble.performClick();
        assertFalse(AudioPlayer.isPlaying());

        ImageView thumb = row(chat, 3).findViewById(R.id.msg_img_msg_iv);
        // the video's frame, as the file host answers the frame query: a picture (faded in over the placeholder)
        rig.waitFor("video frame", () -> thumb.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) thumb.getDrawable()).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);
        thumb.performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        // The player is given the file host's URL plus the uploaded key.
        assertEquals(AppConstants.VIDEO_URL + video[0], play.getStringExtra("extra_play_path"));
        VideoPlayerActivity player = rig.open(VideoPlayerActivity.class, play);
        VideoView view = player.findViewById(R.id.play_video_view);
        File cached = new File(FileUtils.getVideoCacheDir(), video[0] + ".mp4");
        // The player plays the copy it cached under the key. The wait ends once the view's path is
        // that file, whose bytes must equal the uploaded clip.
        rig.waitFor("playing", () -> cached.getPath().equals(shadowOf(view).getVideoPath()));
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void videoTheFileHostLacksShowsTheFailureAndIsNotCached() {
        // A rig with nothing pushed, since only the player page is needed.
        rig = new ChatRig(false);
        // A key that was never uploaded to the file host.
        Intent play = new Intent(app, VideoPlayerActivity.class)
                .putExtra("extra_play_path", AppConstants.VIDEO_URL + "lost-clip").putExtra("extra_cache_key", "lost-clip");
        VideoPlayerActivity player = rig.open(VideoPlayerActivity.class, play);
        rig.waitFor("failure shown", () -> player.getString(R.string.text_video_play_failed).equals(ShadowToast.getTextOfLatestToast()));
        // One more second passes before the page has closed itself after the failure.
        rig.pass(Duration.ofSeconds(1));
        assertTrue(player.isFinishing());
        // so the next open downloads it again
        assertFalse(new File(FileUtils.getVideoCacheDir(), "lost-clip.mp4").exists());
    }
}
