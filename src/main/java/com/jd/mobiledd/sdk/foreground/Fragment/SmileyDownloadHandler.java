/*
 * Handles the server's list of smiley downloads for ChatFragment. Nothing happens unless the
 * fragment's activity exists and is not finishing and the response carries a body. For each entry
 * with a URL, a download task is submitted to SingleThreadRunnerB: zip packs containing
 * base_smiley.zip, big_smiley.zip or joy_smiley.zip are saved under that name, other zip URLs are
 * skipped, and single images are saved under their smiley text when the parser knows the name.
 * Only the single-image tasks receive the text view, image view and message body.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoDownloadSmiley;
import com.jd.mobiledd.sdk.message.iep.receive.IepDownLoadSmiley;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SingleThreadRunnerB;
import com.jd.mobiledd.sdk.utils.SmileyParser;

import java.util.HashMap;

final class SmileyDownloadHandler implements HttpTaskRunner.ResponseCallback {
    final ChatFragment fragment;
    final TBoDownloadSmiley smiley;
    final TextView textView;
    final ImageView imageView;
    final TcpUpAsk.Body body;

    SmileyDownloadHandler(ChatFragment chatFragment, TBoDownloadSmiley tBoDownloadSmiley, TextView textView, ImageView imageView, TcpUpAsk.Body body) {
        this.fragment = chatFragment;
        this.smiley = tBoDownloadSmiley;
        this.textView = textView;
        this.imageView = imageView;
        this.body = body;
    }

    @Override
    public final void onFinished(Message msg) {
        // This check makes a callback that arrives after the screen has closed do nothing.
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing() && (msg.obj instanceof TBoDownloadSmiley) && this.smiley.mdownLoadSmiley != null && this.smiley.mdownLoadSmiley.body != null) {
            Logger.d("chatfragment -- mTBodownloadSmiley.mdownLoadSmiley = ", this.smiley.mdownLoadSmiley.toString());
            for (IepDownLoadSmiley.Body downLoadSmiley : this.smiley.mdownLoadSmiley.body) {
                if (!TextUtils.isEmpty(downLoadSmiley.url)) {
                    // URLs are matched by substring, so any URL containing base_smiley.zip is
                    // saved under that file name.
                    if (downLoadSmiley.url.contains(".zip")) {
                        if (downLoadSmiley.url.contains("base_smiley.zip")) {
                            SingleThreadRunnerB.submitTask(this.fragment.createSmileyDownloadTask(downLoadSmiley.url, "base_smiley.zip", null, null, null));
                        } else if (downLoadSmiley.url.contains("big_smiley.zip")) {
                            SingleThreadRunnerB.submitTask(this.fragment.createSmileyDownloadTask(downLoadSmiley.url, "big_smiley.zip", null, null, null));
                        } else if (downLoadSmiley.url.contains("joy_smiley.zip")) {
                            SingleThreadRunnerB.submitTask(this.fragment.createSmileyDownloadTask(downLoadSmiley.url, "joy_smiley.zip", null, null, null));
                        }
                    } else {
                        // The SmileyParser instance is fetched on first use and kept on the
                        // fragment.
                        if (this.fragment.sp == null) {
                            this.fragment.sp = SmileyParser.getInstance();
                        }
                        // The map is keyed by image file name; for example, a name of smile is
                        // looked up as smile.png.
                        HashMap<String, String> reverse = this.fragment.sp.getBaseNamesToTexts();
                        if (reverse != null) {
                            String replace = "";
                            if (!TextUtils.isEmpty(downLoadSmiley.name)) {
                                replace = reverse.get(downLoadSmiley.name.concat(".png"));
                            }
                            // When the lookup returns nothing, the raw name is used as the file
                            // name.
                            SingleThreadRunnerB.submitTask(this.fragment.createSmileyDownloadTask(downLoadSmiley.url, TextUtils.isEmpty(replace) ? downLoadSmiley.name : replace, this.textView, this.imageView, this.body));
                        } else {
                            // A null map ends the whole callback, so no later entries are
                            // downloaded.
                            return;
                        }
                    }
                }
            }
        }
    }
}
