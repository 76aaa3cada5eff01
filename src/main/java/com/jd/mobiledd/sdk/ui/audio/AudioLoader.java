/*
 * Downloads an audio file from a URL into the app's audio cache directory on an AsyncTask, and
 * reports start, success, failure or cancellation to a LoadListener along with the ImageView the
 * load was started for. Each load cancels the task started before it, which is held in a static
 * field shared by every loader, and then runs a new DownloadTask. The local file name comes from
 * the last segment of the URL. A file already in the cache under that name is returned without any
 * network access. Otherwise the data is copied to a ".tmp" sibling and renamed into place once the
 * stream ends.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioLoader
{
    private static final String TAG = AudioLoader.class.getName();

    /**
     * Resolved once when the loader is created; every target path is built under this directory
     * and checked against its canonical form.
     */
    private final File cacheDir = FileUtils2.getAudioDir();

    private LoadListener listener = null;
    /**
     * Static, so it is shared by all loaders: a load on any instance cancels the task last started
     * by any other, and that task's callbacks still go to the listener of the loader that created
     * it.
     */
    private static DownloadTask currentTask = null;

    /**
     * The listener is read each time a callback runs, so it can be set after load and still
     * receive that task's events.
     */
    public void setListener(LoadListener listener)
    {
        this.listener = listener;
    }

    public AudioLoader()
    {

    }

    /**
     * Cancelling with interruption stops the previous download where it can; a cancelled AsyncTask
     * gets onCancelled instead of onPostExecute, so its listener sees onLoadCancelled rather than
     * success or failure.
     */
    public void load(String url, ImageView imageView)
    {
        if (currentTask != null)
        {
            currentTask.cancel(true);
        }
        currentTask = new DownloadTask(imageView);
        currentTask.execute(url);
    }

    public interface LoadListener
    {
        void onLoadStart(ImageView view);

        void onLoadSuccess(String localPath, ImageView view);

        void onLoadFailed(ImageView view);

        void onLoadCancelled(ImageView view);
    }

    /**
     * Takes the URL as its single parameter and yields the local file path, or null on failure,
     * which onPostExecute turns into a success or failure callback.
     */
    final class DownloadTask extends AsyncTask<String, Void, String>
    {
        private ImageView imageView = null;
        private final WeakReference<ImageView> imageRef;

        private DownloadTask(ImageView imageView)
        {
            this.imageView = imageView;
            imageRef = new WeakReference<ImageView>(imageView);
        }

        /**
         * 被取消的方法
         */
        @Override
        protected void onCancelled()
        {
            // Called on the main thread once the task is cancelled, in place of onPostExecute.
            Logger.e("hh-取消", "onCancelled 被取消了");
            if (listener != null)
            {
                listener.onLoadCancelled(imageView);
            }
            super.onCancelled();
        }


        @Override
        protected String doInBackground(String... params)
        {
            String url = params[0];
            return downloadFile(url);
        }

        /**
         * A null path covers an empty URL, a path outside the cache, a malformed URL and an I/O
         * error, and each of these ends in onLoadFailed.
         */
        @Override
        protected void onPostExecute(String filePath)
        {
            Logger.d("hh", "onPostExecute --->");
            if (listener != null)
            {
                if (filePath != null)
                {
                    listener.onLoadSuccess(filePath, imageView);
                }
                else
                {
                    listener.onLoadFailed(imageView);
                }
            }
        }

        /**
         * Used only as a start signal: downloadFile publishes once, just before going to the
         * network, so a file already in the cache never triggers onLoadStart.
         */
        @Override
        protected void onProgressUpdate(Void... values)
        {
            if (listener != null)
            {
                listener.onLoadStart(imageView);
            }
            super.onProgressUpdate(values);
        }

        /**
         * Canonical paths resolve ".." and links before the prefix test, and the separator is
         * appended so a sibling such as /x/audio2 does not pass as inside /x/audio; if either path
         * can't be resolved the file is rejected.
         */
        private boolean isInsideCacheDir(File file)
        {
            try
            {
                String base = cacheDir.getCanonicalPath();
                String target = file.getCanonicalPath();
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            }
            catch (IOException e)
            {
                return false;
            }
        }

        /**
         * 下载音频
         */
        private String downloadFile(String urlStr)
        {
            // Stays null for a null or empty URL, which is returned as a failure.
            String filePath = null;
            if (!TextUtils.isEmpty(urlStr))
            {


                int urllastin = urlStr.lastIndexOf('/');
                filePath = cacheDir.getAbsolutePath() + File.separator + urlStr.substring(urllastin + 1);
                Logger.d("hh-download-filePath", filePath);
                File file = new File(filePath);
                // A name of ".." resolves to the cache dir's parent, and a URL ending in '/' gives
                // an empty name that resolves to the cache dir itself; neither starts with the dir
                // plus a separator, so both return null.
                if (!isInsideCacheDir(file))
                {
                    Logger.e("hh", "downloadAudio: file path outside cache dir");
                    return null;
                }
                // An existing file is returned as it is, with no size check; in this class a file
                // only gets its final name through the rename after a complete copy.
                if (file.exists())
                {
                    Logger.d("hh", "file exists filePath=" + file.getAbsolutePath() + "  file length=" + file.length());
                    return filePath;
                }
                // Triggers onProgressUpdate on the main thread, which reports onLoadStart.
                publishProgress();
                // 获取到url
                URL url = null;
                Logger.d("hh", "downloadAudio --->:" + urlStr);
                try
                {
                    url = new URL(urlStr);
                }
                catch (MalformedURLException e)
                {
                    Logger.e("hh", "downloadAudio: new URL(url) e");
                    e.printStackTrace();
                    return null;
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream output = null;
                try
                {
                    Logger.d("hh", "downloadAudio: HttpURLConnection conn...... ");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();

                    Logger.d("hh", file.getAbsolutePath());

                    // 保存成临时文件
                    final File tempFile = new File(file.getAbsolutePath() + ".tmp");
                    // Data goes to a ".tmp" sibling first, so an interrupted download does not sit
                    // under the name that the existence check above accepts.
                    output = new FileOutputStream(tempFile);

                    byte buffer[] = new byte[4 * 1024];
                    int currentRead = 0;
                    // read returns -1 at end of stream; each chunk of up to 4 KB is written as it
                    // arrives.
                    while ((currentRead = is.read(buffer, 0, buffer.length)) > 0)
                    {
                        output.write(buffer, 0, currentRead);
                        output.flush();
                    }
                    output.flush();
                    output.close();
                    is.close();

                    // 保存完成之后，将下的文件移到cache里
                    tempFile.renameTo(file);
                    Logger.d("hh", "downloadAudio: HttpURLConnection conn, success....");
                }
                catch (IOException e)
                {
                    // Any I/O failure while connecting or copying clears the path so that the
                    // caller reports failure.
                    filePath = null;
                    Logger.e("hh", "downloadAudio: HttpURLConnection conn, fail....");
                    e.printStackTrace();
                }
                finally
                {
                    // Runs on every path out of the try; close errors are ignored so they cannot
                    // change the returned path.
                    if (output != null)
                    {
                        try
                        {
                            output.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }
            }
            return filePath;
        }
    }
}
