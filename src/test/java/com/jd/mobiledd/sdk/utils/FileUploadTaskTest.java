package com.jd.mobiledd.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import standin.Store;

/**
 * Each test creates and stops its own ProgramRun, with the stop in finally, so a failed wait still
 * releases it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTaskTest {

    /** A voice message as the chat screen sends it: uploaded to the storage the auth reply names, then its link is sent. */
    @Test
    public void uploadedVoiceIsServedAtTheSentLink() throws Exception {
        ProgramRun run = new ProgramRun();
        try {
            run.login("u1");
            File voice = new File(run.app.getCacheDir(), "voice.amr");
            byte[] bytes = "#!AMR voice bytes".getBytes("UTF-8");
            Files.write(voice.toPath(), bytes);
            // Sent to jdserver.com with kind 2 and the file path as text; the store must later
            // hold kind 2 and, in place of the path, the uploaded file's link.
            TcpUpAsk ask = (TcpUpAsk) MessageFactory.createTcpUpAsk("jdserver.com", 3, 2, voice.getPath());
            // chatMsgType 3 marks the ask as voice, and 1 below marks a picture.
            ask.verForDBorUi.chatMsgType = 3;

            new FileUploadTask(new ForegroundPacketListenerBroadcast()).execute(ask);
            assertTrue("voice message sent", run.pump(() -> !run.standIns.store.messages("u1").isEmpty(), 10));

            List<Store.Msg> sent = run.standIns.store.messages("u1");
            assertEquals(2, sent.get(0).kind);
            // Fetching the link and comparing every byte shows the upload reached the storage
            // named in the auth reply and is served unchanged.
            HttpURLConnection get = (HttpURLConnection) new URL(sent.get(0).text).openConnection();
            assertEquals(200, get.getResponseCode());
            try (InputStream in = get.getInputStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
        } finally {
            run.stop();
        }
    }

    /** A gallery picture whose file name has no extension is uploaded, and its link sent. */
    @Test
    public void pictureWithoutExtensionIsSent() throws Exception {
        ProgramRun run = new ProgramRun();
        try {
            run.login("u1");
            // The name has no extension, so the upload cannot take the file's type from it.
            File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001");
            // The DCIM directory may not exist yet in the test's file system.
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A 4 by 4 PNG gives real image content despite the bare name.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            TcpUpAsk ask = (TcpUpAsk) MessageFactory.createTcpUpAsk("jdserver.com", 0, 1, picture.getPath());
            ask.verForDBorUi.chatMsgType = 1;

            new FileUploadTask(new ForegroundPacketListenerBroadcast()).execute(ask);
            assertTrue("picture sent", run.pump(() -> !run.standIns.store.messages("u1").isEmpty(), 10));
            // A picture's link is expected to contain message-img.
            assertTrue(run.standIns.store.messages("u1").get(0).text.contains("message-img"));
        } finally {
            run.stop();
        }
    }
}
