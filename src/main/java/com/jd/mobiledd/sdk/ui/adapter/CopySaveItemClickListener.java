/*
 * Handles a tap in the copy/save list dialog. With isCopy set, the text goes to the system
 * clipboard: through ClipData on SDK 11 and later, or through the older text clipboard before
 * that. Otherwise the text is treated as a file path, and the file is copied into the save
 * directory under its own name, after which a media scan broadcast is sent for the copy. The
 * dialog is dismissed on both branches.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.jd.mobiledd.sdk.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class CopySaveItemClickListener implements AdapterView.OnItemClickListener {
    final MessageAdapter adapter;
    final boolean isCopy;
    final String text;
    final Dialog dialog;

    CopySaveItemClickListener(MessageAdapter messageAdapter, String str, Dialog dialog2) {
        this.adapter = messageAdapter;
        // This constructor always sets isCopy to true, so clicks from instances built here take
        // the clipboard branch.
        this.isCopy = true;
        this.text = str;
        this.dialog = dialog2;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.isCopy) {
            try {
                if (Build.VERSION.SDK_INT >= 11) {
                    ((ClipboardManager) this.adapter.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("data", this.text));
                } else {
                    ((android.text.ClipboardManager) this.adapter.activity.getSystemService("clipboard")).setText(this.text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissal sits in finally, so the dialog closes even when the clipboard call
                // throws.
                this.dialog.dismiss();
            }
        } else {
            File file = new File(this.text);
            String saveDir = FileUtils2.getSaveDir();
            // The destination is the save directory plus the last path segment: "/a/b/voice.amr"
            // gives saveDir + "voice.amr". No separator is added, so saveDir must already end with
            // one.
            String str = saveDir + this.text.substring(this.text.lastIndexOf(File.separator) + 1);
            File file2 = new File(str);
            // The copy runs only when the source exists and nothing is at the destination yet, so
            // an already saved file is not overwritten.
            if (file.exists() && !file2.exists()) {
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    fileOutputStream = new FileOutputStream(file2);
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        // A non-positive count, which is -1 at end of stream, ends the copy loop.
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                } finally {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                // let the media scanner pick up the copied file
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file2));
                this.adapter.activity.sendBroadcast(intent);
            }
            // The dialog closes whether or not a copy happened, including when the source is
            // missing or the destination already exists.
            this.dialog.dismiss();
        }
    }
}
