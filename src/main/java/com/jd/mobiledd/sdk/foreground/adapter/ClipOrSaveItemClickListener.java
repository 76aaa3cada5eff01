/*
 * Handles a pick in a dialog list for one file path. In copy mode it puts the path on the
 * clipboard as plain text. Otherwise it copies the file into StorageUtils.getCopyDir(), asks the
 * media scanner to index the copy and shows its path. Either branch ends by dismissing the dialog.
 * The constructor sets isCopyMode to true.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class ClipOrSaveItemClickListener implements AdapterView.OnItemClickListener {
    final boolean isCopyMode;
    final String filePath;
    final Dialog dialog;
    final HistoryMessageAdapter adapter;

    ClipOrSaveItemClickListener(HistoryMessageAdapter adapter, String filePath, Dialog dialog) {
        this.adapter = adapter;
        this.isCopyMode = true;
        this.filePath = filePath;
        this.dialog = dialog;
    }

    @Override
    @SuppressLint(value={"NewApi"})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.isCopyMode) {
            try {
                // API 11 added android.content.ClipboardManager and ClipData. Older releases only
                // have the text ClipboardManager. Both come from the "clipboard" system service.
                if (Build.VERSION.SDK_INT >= 11) {
                    ClipboardManager clipboard = (ClipboardManager)this.adapter.activity.getSystemService("clipboard");
                    // "data" is the clip's label; the content is the path string itself.
                    clipboard.setPrimaryClip(ClipData.newPlainText("data", this.filePath));
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.adapter.activity.getSystemService("clipboard");
                    clipboard.setText(this.filePath);
                }
            }
            catch (Exception e) {}

            // The catch above drops any clipboard exception, so the dialog closes whether or not
            // the copy succeeded.
            this.dialog.dismiss();
        } else {
            File fileSrc = new File(this.filePath);
            // The name is the part after the last separator. For example, "/a/b/voice.amr" gives
            // "voice.amr", which is appended straight to getCopyDir(). With no separator,
            // lastIndexOf gives -1 and the whole path is used.
            File fileDst = new File(StorageUtils.getCopyDir() + this.filePath.substring(this.filePath.lastIndexOf(File.separator) + 1));

            // If the source is missing or the target name already exists, nothing is copied,
            // scanned or shown, and the dialog still closes.
            if (fileSrc.exists() && !fileDst.exists()) {
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    inputStream = new FileInputStream(fileSrc);
                    outputStream = new FileOutputStream(fileDst);
                    byte[] buffer = new byte[1024];

                    int bytesRead;
                    // read returns -1 at end of stream. Each pass writes only the bytesRead bytes
                    // just filled, not the whole 1024-byte buffer.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether or not the copy threw.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The scan broadcast asks the media scanner to index the new file so other apps
                // can list it.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(fileDst));
                this.adapter.activity.sendBroadcast(intent);
                Toast.makeText(this.adapter.activity, "保存文件路径：" + fileDst.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }

            this.dialog.dismiss();
        }
    }
}
