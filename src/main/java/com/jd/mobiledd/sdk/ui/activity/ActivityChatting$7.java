/*
 * Listener that drives the voice-recording overlay from the recording events of the bottom input
 * fragment. Starting shows the overlay with the mic image, the frame animation and 0:00. Touch
 * changes switch between a cancel state and the recording state, and countdown ticks update the
 * time text and, from 50 on, a remaining-seconds prompt. The end hides the overlay and either
 * deletes the recorded file or sends it.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentChatBottom;

import java.io.File;

class ActivityChatting$7 implements FragmentChatBottom.UiStateListener {
    final ActivityChatting activity;

    ActivityChatting$7(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public void onStarted() {
        activity.mRecordIndicatorRl.setVisibility(View.VISIBLE);
        activity.mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
        activity.mRecordTv.setBackgroundDrawable(null);
        activity.mRecordTv.setText("\u624B\u6307\u4E0A\u6ED1\uFF0C\u53D6\u6D88\u53D1\u9001");
        // The frame animation runs on the same image view whose resource was just set.
        activity.startFrameAnim(activity.mRecordMiddleIv);
        activity.mRecordTimeTv.setText("0:00");
    }

    public void onChangeUi() {
        activity.mRecordIndicatorRl.setVisibility(View.GONE);
        activity.stopFrameAnim(activity.mRecordMiddleIv);
    }

    public void onTouchChange(boolean cancle) {
        if(cancle)
        {
            // In the cancel state the animation stops and a stop image replaces the mic.
            activity.stopFrameAnim(activity.mRecordMiddleIv);
            activity.mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_record_middle_stop);
            activity.mRecordTv.setBackgroundDrawable(null);
            activity.mRecordTv.setText("\u677E\u5F00\u624B\u6307\uFF0C\u53D6\u6D88\u53D1\u9001");
        } else
        {
            // Leaving the cancel state restores the mic image, restarts the animation and shows
            // the same prompt text used at start.
            activity.mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
            activity.mRecordTv.setBackgroundDrawable(null);
            activity.startFrameAnim(activity.mRecordMiddleIv);
            activity.mRecordTv.setText("\u624B\u6307\u4E0A\u6ED1\uFF0C\u53D6\u6D88\u53D1\u9001");
        }
    }

    public void onShowCountDown(int countDown) {
        String prex = "0:";
        // One-digit values get an extra zero, so 5 shows as 0:05 and 42 as 0:42.
        if(countDown < 10)
            prex = "0:0";
        // Values outside 0 to 59 leave the time text unchanged.
        if(countDown >= 0 && countDown < 60)
            activity.mRecordTimeTv.setText(prex + countDown);
        // From 50 on, the prompt shows 60 minus countDown, so 55 shows 5.
        if(countDown < 50)
        {
            return;
        } else
        {
            activity.mRecordTv.setBackgroundDrawable(null);
            activity.mRecordTv.setText("\u4F60\u8FD8\u53EF\u4EE5\u8BF4"+ (60 - countDown)  +"\u79D2");
            return;
        }
    }

    public void onEnded(int second, String path, boolean cancle) {
        activity.mRecordIndicatorRl.setVisibility(View.GONE);
        activity.stopFrameAnim(activity.mRecordMiddleIv);
        File f = new File(path);
        // A missing file ends the call here with nothing sent or deleted, though the overlay is
        // already hidden.
        if(!f.exists())
            return;
        if(cancle)
        {
            f.delete();
        } else
        {
            // The recorded seconds, the path and false go to sendFile under type "voice".
            activity.sendFile(second, "voice", path, false);
        }
    }
}
