/*
 * Drives the chat screen under Robolectric and checks each media path from both ends: what reaches
 * the server at StandIns.HOST and what the chat list shows. openChat logs in as PIN, starts the
 * ask flow and clicks the first group to reach the chat screen. Helpers then open the tool panel,
 * build the picked gallery or review activity by hand and feed its result back through
 * returnResult. sentImages and sentVoices filter run.standIns.store, while shown and voiceRow lay
 * the list out and inspect its visible rows. The static Pictures list feeds the gallery and is
 * cleared after every test.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.ActivityCameraReview;
import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.foreground.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.StandIns;
import standin.Store;

/**
 * The chat screen's media jobs against the stand-ins: pictures from the gallery and from the
 * camera are uploaded, sent and shown; a sent and a received image open the preview; a recording
 * is sent as a voice message and plays back. The device's parts (media store, camera, microphone,
 * external storage) are Robolectric's shadows; pictures are files the test writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChatMediaTest {
    static final String PIN = "u1";
    /**
     * Every channel is either 0x00 or 0xcc, so colour() can snap any pixel that is read back, even
     * after lossy recompression, to exactly one of these two values.
     */
    static final int RED = 0xffcc0000, BLUE = 0xff0000cc;
    ProgramRun run;
    FragmentActivity screen;
    ListView list;

    @Before
    public void openChat() throws Exception {
        run = new ProgramRun();
        // Storage is mounted before anything runs, because pictures are written under the public
        // DCIM directory and the audio checks list JDIM/audio under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the static upload address at the StandIns host, so the screen's image uploads
        // land where sentImages and storedImage read them back.
        TBitmapUploader.uploadUrl = "http://" + StandIns.HOST + "/file/uploadImg.action";
        run.login(PIN);
        // startAsk drops a launch within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JdImSdkWrapper.startAsk(run.app, PIN, 0);
        // The ask flow opens a screen of groups; find returns the first ListView that is shown in
        // its window.
        Activity skills = run.startedActivity().get();
        ListView groups = find(skills.getWindow().getDecorView(), ListView.class);
        // Fails the setup if the group list never fills within the bound given to pump.
        assertTrue(run.pump(() -> groups.getCount() > 0, 15));
        // Clicking position 0 with a null view opens the chat screen for the first group.
        groups.performItemClick(null, 0, 0);
        screen = (FragmentActivity) run.startedActivity().get();
        list = find(screen.findViewById(R.id.jd_dongdong_sdk_lv_chat), ListView.class);
        // Waits for more than two rows, so the opening messages are in place before a test counts
        // rows or adds its own.
        assertTrue(run.pump(() -> list.getCount() > 2, 10));
    }

    @After
    public void stop() {
        run.stop();
        // files is static and outlives the test instance. Without clearing, the next gallery would
        // list earlier pictures and the child count check in sendFromGallery would fail. Clearing
        // also makes add register the provider again in the next test's environment.
        Pictures.files.clear();
    }

    @Test
    public void twoPicturesFromTheGalleryAreUploadedSentAndShown() throws Exception {
        sendFromGallery(picture("red.png", RED), picture("blue.png", BLUE));

        // shown is keyed by centre colour, so both keys being present proves two distinct pictures
        // are displayed, not one picture twice.
        assertTrue(run.pump(() -> sentImages().size() == 2 && shown().keySet().containsAll(Set.of(RED, BLUE)), 15));
        Set<Integer> stored = new HashSet<>();
        for (Store.Msg m : sentImages()) {
            // Samples (5,5) inside the flat 40x30 image that the server stores, and snaps it to
            // RED or BLUE.
            stored.add(colour(storedImage(m).getRGB(5, 5)));
        }
        assertEquals(Set.of(RED, BLUE), stored);
    }

    @Test
    public void aSentPictureIsStoredAsAPicture() throws Exception {
        sendFromGallery(picture("red.png", RED));

        // stored() is read again on every poll; it is null until the newest stored message is the
        // customer's TcpUpAsk, and its text must carry the message-img marker.
        assertTrue(run.pump(() -> stored() != null && stored().body.msgtext.D.contains("message-img"), 15));
        assertEquals(VerForDBorUi.IMAGE_MESSAGE_TYPE, stored().verForDBorUi.chatMsgType);
    }

    /** The newest message the program stored, if the customer sent it. */
    static TcpUpAsk stored() {
        // The store returns a plain Object, so any other message type gives null instead of a cast
        // failure.
        Object m = ForegroundAppSetting.getInstance().getUserStore().getLastChatMsg(PIN);
        return m instanceof TcpUpAsk ? (TcpUpAsk) m : null;
    }

    @Test
    public void aCameraPictureIsReviewedSentAndShown() throws Exception {
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn).performClick();
        screen.findViewById(R.id.jd_dongdong_sdk_tool_camera_btn).performClick();
        // The first result request the chat screen makes here is the camera capture.
        Intent camera = asked();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture where it was asked to and returns no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40x30 red PNG at the path that the capture intent named.
        write(new File(output.getPath()), RED);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        // The second request, made after the camera result, is for the review screen.
        Intent asked = asked();
        // Robolectric does not start activities that are requested for a result, so the review is
        // built here with the intent the screen asked with.
        Activity review = Robolectric.buildActivity(ActivityCameraReview.class, asked).setup().get();
        assertEquals(RED, pixel(((ImageView) review.findViewById(R.id.cameraImage)).getDrawable()));
        // This tap confirms the picture; returnResult then asserts that the review finished and
        // passes its result on.
        review.findViewById(R.id.titleRightText).performClick();
        returnResult(asked, review);

        assertTrue(run.pump(() -> sentImages().size() == 1 && shown().containsKey(RED), 15));
        assertEquals(RED, colour(storedImage(sentImages().get(0)).getRGB(5, 5)));
    }

    @Test
    public void aCameraReturningAnIntentWithoutExtrasStillOpensTheReview() throws Exception {
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn).performClick();
        screen.findViewById(R.id.jd_dongdong_sdk_tool_camera_btn).performClick();
        Intent camera = asked();
        // The result is an empty Intent without extras; the only check is that the screen still
        // asks for ActivityCameraReview.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(ActivityCameraReview.class.getName(), asked().getComponent().getClassName());
    }

    @Test
    public void tappingASentImageOpensThePreview() throws Exception {
        sendFromGallery(picture("blue.png", BLUE));
        assertTrue(run.pump(() -> shown().containsKey(BLUE), 15));

        // The key BLUE maps to the image view inside the sent row; clicking it starts the preview,
        // which run.startedActivity picks up.
        shown().get(BLUE).performClick();
        Activity preview = run.startedActivity().get();
        assertEquals(ActivityImagePreview.class, preview.getClass());
        // find needs the PhotoView to be shown, so this checks the pager's visible page.
        assertEquals(BLUE, pixel(((ImageView) find(preview.findViewById(R.id.image_view_pager), uk.co.senab.photoview.PhotoView.class)).getDrawable()));
    }

    @Test
    public void aReceivedImageShowsAndOpens() throws Exception {
        // upload returns the path on the server, and the URL joins that path onto the host.
        String url = "http://" + StandIns.HOST + "/" + upload(picture("red.png", RED));
        // The waiter's HTML uses the same message-img markup as sent images, so shown() can find
        // the row by its colour.
        run.standIns.chat.waiterSays(PIN, "<a rel=\"gallery\" href=\"" + url + "\"><img class=\"message-img\" src=\"" + url + "\"/></a>");

        assertTrue(run.pump(() -> shown().containsKey(RED), 15));
        shown().get(RED).performClick();
        Activity preview = run.startedActivity().get();
        assertEquals(RED, pixel(((ImageView) find(preview.findViewById(R.id.image_view_pager), uk.co.senab.photoview.PhotoView.class)).getDrawable()));
    }

    @Test
    public void aRecordingIsSentAsVoiceWithItsDurationAndPlaysBack() throws Exception {
        record(1400);

        assertTrue(run.pump(() -> sentVoices().size() == 1, 15));
        Store.Msg voice = sentVoices().get(0);
        // A hold of 1400 ms must be reported as a duration of 1.
        assertEquals(1, voice.duration);
        VerForDBorUi sent = null;
        // Keeps the last TcpUpAsk in the adapter, which is the customer's newest sent message.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TcpUpAsk) sent = ((TcpUpAsk) list.getAdapter().getItem(i)).verForDBorUi;
        }
        // Only the path of voice.text is reused, with StandIns.HOST in front. The bytes served
        // there must equal the local recording byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(sent.localFilePath).toPath()),
                new URL("http://" + StandIns.HOST + new URL(voice.text).getPath()).openStream().readAllBytes());
        View voiceRow = voiceRow();
        // The label is the duration followed by a double quote, for example 1".
        assertEquals("1\"", ((TextView) voiceRow.findViewById(R.id.jd_dongdong_sdk_audio_play_time)).getText().toString());
        ImageView bubble = (ImageView) voiceRow.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);

        // The bubble animates from the player's start until it has played the file through.
        bubble.performClick();
        // animated records whether the bubble was ever seen running an AnimationDrawable.
        boolean animated = false;
        // At most 100 rounds of a 20 ms sleep. The loop stops early once an animation has been
        // seen and isAudioPlaying has dropped back to false. The sleeps let playback advance off
        // the main thread.
        for (int i = 0; i < 100 && !(animated && !sent.isAudioPlaying); i++) {
            Thread.sleep(20);
            // Tasks run one at a time, with a check after each. If the animation started and
            // stopped within one idle, its running state would be missed.
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                animated |= bubble.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) bubble.getDrawable()).isRunning();
            }
        }
        assertTrue(animated);
        assertFalse(sent.isAudioPlaying);
        // No toast may have appeared while recording or playing back.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aVoiceBubbleIsAsHighAsItsIconAndAPictureKeeps120dp() throws Exception {
        record(1400);
        assertTrue(run.pump(() -> sentVoices().size() == 1, 15));
        sendFromGallery(picture("red.png", RED));
        assertTrue(run.pump(() -> shown().containsKey(RED), 15));

        ImageView voice = (ImageView) voiceRow().findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        // The voice image must be exactly as high as its icon, or 50 px when the icon is shorter.
        assertEquals(Math.max(50, voice.getDrawable().getIntrinsicHeight()), voice.getHeight());
        // Converts 120 dp with the density that the qualifiers give; at a density of 2.0 that is
        // 240 px.
        int dp120 = Math.round(120 * screen.getResources().getDisplayMetrics().density);
        assertEquals(dp120, shown().get(RED).getHeight());
        // The list hands the voice row's view on to the picture row.
        View row = list.getAdapter().getView(list.getPositionForView(shown().get(RED)), rowOf(voice), list);
        // Measured the way a list measures a row: the list's exact width and an unbounded height.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(dp120, row.findViewById(R.id.jd_dongdong_sdk_iv_chatimage).getMeasuredHeight());
    }

    @Test
    public void aTooShortRecordingIsRefused() throws Exception {
        // The row count is taken before recording, so a refused recording must leave it unchanged.
        int rows = list.getCount();
        // A hold of 300 ms, which the screen must refuse with the toast checked below.
        record(300);

        assertTrue(run.pump(() -> ShadowToast.getLatestToast() != null, 5));
        assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
        // A condition that is never true makes pump simply run for its full bound, letting late
        // work finish before the counts are checked.
        run.pump(() -> false, 1);
        assertEquals(rows, list.getCount());
        assertEquals(0, sentVoices().size());
        // An empty audio directory shows that no file from the short recording was kept.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "JDIM/audio").list().length);
    }

    @Test
    public void theGalleryTakesAtMostFivePictures() throws Exception {
        // Six pictures, one more than the gallery lets the user tick.
        for (int i = 0; i < 6; i++) {
            Pictures.add(picture(i + ".png", RED));
        }
        Intent asked = openGallery();
        Activity gallery = Robolectric.buildActivity(ActivityPictureGallery.class, asked).setup().get();
        // tickAll clicks every cell, so the sixth click is what raises the limit toast.
        GridView grid = tickAll(gallery);

        // The grid still shows all six pictures; the limit applies only to ticking.
        assertEquals(6, grid.getChildCount());
        assertEquals("最多只能同时发送5张图片", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.picture_gallery_confirm).performClick();
        // The gallery returns the ticked paths in the imgInfo string list, which must be capped at
        // five.
        assertEquals(5, shadowOf(gallery).getResultIntent().getStringArrayListExtra("imgInfo").size());
    }

    @Test
    public void aFileThatIsNoPictureIsNotSent() throws Exception {
        // The file has a picture's name but text content, so only decoding can tell it apart.
        File notes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "notes.png");
        Files.write(notes.toPath(), "no picture".getBytes());
        int rows = list.getCount();
        // The provider lists the file like any other, so the gallery still ticks it and returns
        // it.
        sendFromGallery(notes);

        // (The screen's toast is built with null text, which Robolectric's Toast refuses.)
        run.pump(() -> false, 1);
        assertEquals(rows, list.getCount());
        assertEquals(0, sentImages().size());
    }

    @Test
    public void aRecordingReleasedAboveTheButtonIsDropped() throws Exception {
        int rows = list.getCount();
        // y = -300 releases the finger 300 px above the button's top edge, outside the button.
        record(1400, -300);

        run.pump(() -> false, 1);
        assertEquals(rows, list.getCount());
        assertEquals(0, sentVoices().size());
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "JDIM/audio").list().length);
    }

    /** Shows the voice button and holds it for the given time, while the microphone hears a tone. */
    void record(int millis) throws Exception {
        // y = 10 is inside the button, at the same spot as the down event.
        record(millis, 10);
    }

    /** As record(millis), releasing the finger at height y over the button. */
    void record(int millis, float y) throws Exception {
        // Every read fills the buffer with a sine at amplitude 8000 and sleeps size/8 ms, so reads
        // keep pace with real time. For example, 1600 samples sleep 200 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buf[offset + i] = (short) (8000 * Math.sin(i * 0.3));
                try {
                    Thread.sleep(size / 8);  // 8000 samples a second
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // The tool panel's mic button swaps the bottom bar to the hold-to-talk button, which must
        // then be shown.
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn).performClick();
        screen.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn).performClick();
        View button = screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        assertTrue(button.isShown());
        // The down and up events share this down time; the up event is stamped t + millis.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold is measured in wall-clock time because the recorder reads on a real thread.
        // Each round also advances the main looper by 50 ms, so the screen's timers fire.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Voice messages the stand-in chat server received from the customer. */
    List<Store.Msg> sentVoices() {
        List<Store.Msg> l = new ArrayList<>();
        for (Store.Msg m : run.standIns.store.messages(PIN)) {
            // Only the customer's messages of kind 2, the kind voice messages are stored with, are
            // counted.
            if (PIN.equals(m.from) && m.kind == 2) l.add(m);
        }
        return l;
    }

    /** The last voice row the chat list shows. */
    View voiceRow() {
        layOut();
        View row = null;
        // Scans the rows on screen; the last one with a visible play-time label wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View time = list.getChildAt(i).findViewById(R.id.jd_dongdong_sdk_audio_play_time);
            if (time != null && time.isShown()) row = list.getChildAt(i);
        }
        assertNotNull(row);
        return row;
    }

    /** Opens the gallery from the tool panel, ticks the pictures and confirms. */
    void sendFromGallery(File... pictures) {
        for (File f : pictures) {
            Pictures.add(f);
        }
        Intent asked = openGallery();
        Activity gallery = Robolectric.buildActivity(ActivityPictureGallery.class, asked).setup().get();
        // The grid must hold exactly the pictures added in this test.
        assertEquals(pictures.length, tickAll(gallery).getChildCount());
        gallery.findViewById(R.id.picture_gallery_confirm).performClick();
        returnResult(asked, gallery);
    }

    /** Taps the picture button of the tool panel; returns what the chat screen asked for. */
    Intent openGallery() {
        screen.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn).performClick();
        screen.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn).performClick();
        return asked();
    }

    static GridView tickAll(Activity gallery) {
        // Idles the main looper so the grid has loaded and laid out its cells before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) gallery.findViewById(R.id.picture_gallery_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.item_image_grid_photo).performClick();
        }
        return grid;
    }

    /** The screen the chat screen last asked for a result. */
    Intent asked() {
        // Each call removes the request from the queue, so callers must take the requests in the
        // order the screen made them.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Hands a finished screen's result back to the chat screen that started it. */
    void returnResult(Intent asked, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // The result goes back with the original intent, so the chat screen can match it to its
        // request.
        shadowOf(screen).receiveResult(asked, s.getResultCode(), s.getResultIntent());
    }

    /** Image messages the stand-in chat server received from the customer. */
    List<Store.Msg> sentImages() {
        List<Store.Msg> l = new ArrayList<>();
        for (Store.Msg m : run.standIns.store.messages(PIN)) {
            // Image messages are recognised by the message-img marker in their text.
            if (PIN.equals(m.from) && m.text != null && m.text.contains("message-img")) l.add(m);
        }
        return l;
    }

    /** The picture a sent image message points at, read back from the stand-in storage. */
    static BufferedImage storedImage(Store.Msg m) throws Exception {
        String path = m.text.replaceAll("(?s).*src=\"http://[^/]*(/[^\"]*)\".*", "$1");
        byte[] b = new URL("http://" + StandIns.HOST + path).openStream().readAllBytes();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b));
        // If the bytes do not decode, ImageIO gives null and the failure message names the path.
        assertNotNull(path, image);
        return image;
    }

    /** The pictures the chat list's rows show, by the colour at their centre. */
    Map<Integer, ImageView> shown() {
        layOut();
        Map<Integer, ImageView> m = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView v = (ImageView) list.getChildAt(i).findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            // Only bitmap drawables count, so other drawables are skipped. When two rows share a
            // colour, the later row's view is kept.
            if (v != null && v.isShown() && v.getDrawable() instanceof BitmapDrawable) {
                m.put(pixel(v.getDrawable()), v);
            }
        }
        return m;
    }

    /** Lays the chat list out, as the next frame would, so its rows show the latest messages. */
    void layOut() {
        // Remeasures and lays out with the list's current bounds; its size does not change.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The chat list row that holds the view. */
    View rowOf(View v) {
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static int pixel(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Reads the centre pixel, so edge effects from scaling do not matter.
        return colour(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /** The test colour a pixel shows, JPEG's small errors aside (each channel 0 or 0xcc). */
    static int colour(int argb) {
        int c = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            // A channel at 0x66 or above becomes 0xcc, and anything lower becomes 0; alpha is
            // always 0xff. For example, 0xffc80305 gives 0xffcc0000.
            c |= ((argb >> shift & 0xff) >= 0x66 ? 0xcc : 0) << shift;
        }
        return c;
    }

    /** A picture file on the device's storage. */
    static File picture(String name, int argb) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return write(new File(dir, name), argb);
    }

    static File write(File f, int argb) throws Exception {
        // A flat 40x30 image in the given colour, written as PNG.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, argb);
        ImageIO.write(image, "png", f);
        return f;
    }

    /** Puts a picture into the stand-in storage as the waiter's side does; returns its path there. */
    static String upload(File f) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new URL("http://" + StandIns.HOST + "/file/uploadImg.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (java.io.OutputStream o = c.getOutputStream()) {
            // A single multipart part named upload, with boundary b0, carrying the file's bytes as
            // image/png.
            o.write(("--b0\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + f.getName()
                    + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes());
            o.write(java.nio.file.Files.readAllBytes(f.toPath()));
            o.write("\r\n--b0--\r\n".getBytes());
        }
        String reply = new String(c.getInputStream().readAllBytes());
        // Extracts the "path" value from the reply; if the reply has none, the whole reply is
        // returned unchanged.
        return reply.replaceAll(".*\"path\":\"([^\"]*)\".*", "$1");
    }

    static <T extends View> T find(View v, Class<T> type) {
        // A depth-first search that returns the first match; views of the right type that are not
        // shown are skipped.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The device's media store as the gallery reads it: one row per picture, no thumbnails. */
    public static final class Pictures extends ContentProvider {
        /**
         * Shared between add and query; the order of the list gives each row's _ID.
         */
        static final List<File> files = new ArrayList<>();

        static void add(File f) {
            // Registers this provider under the media store authority on the first add after a
            // clear.
            if (files.isEmpty()) Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
            files.add(f);
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // Queries whose path mentions thumbnails end the loop at once, so they get an empty
            // cursor with the asked columns.
            for (int i = 0; i < files.size() && !uri.getPath().contains("thumbnails"); i++) {
                File f = files.get(i);
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    switch (columns[k]) {
                        // _ID is the 1-based position in files; every picture sits in bucket 7,
                        // named DCIM.
                        case MediaStore.Images.Media._ID: row[k] = i + 1; break;
                        case MediaStore.Images.Media.BUCKET_ID: row[k] = 7; break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[k] = "DCIM"; break;
                        case MediaStore.Images.Media.DATA: row[k] = f.getAbsolutePath(); break;
                        case MediaStore.Images.Media.DISPLAY_NAME: case MediaStore.Images.Media.TITLE: row[k] = f.getName(); break;
                        case MediaStore.Images.Media.SIZE: row[k] = f.length(); break;
                        // Any column that is not listed above is returned as null.
                        default: row[k] = null;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
