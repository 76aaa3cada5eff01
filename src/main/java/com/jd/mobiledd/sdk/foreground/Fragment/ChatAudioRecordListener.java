/*
 * Mirrors AudioButton recording events on the chat fragment's record panel. Start and cancel-state
 * changes toggle the mic animation and hint text, time ticks drive a clock and a countdown near 60
 * seconds, and stop or finish hide the panel; finish also passes an existing file to sendVoice or
 * deletes it, depending on the flag.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.audio.AudioButton;

import java.io.File;

final class ChatAudioRecordListener implements AudioButton.RecordCallback
{
	
	final ChatFragment fragment;
	
	ChatAudioRecordListener(ChatFragment pFragment)
	{
		fragment = pFragment;
	}
	
	@Override
	public final void onRecordStart()
	{
		fragment.recordButton.setText("松开结束录音");
		fragment.recordPanel.setVisibility(View.VISIBLE);
		fragment.recordMicImage.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
		fragment.recordHint.setBackgroundDrawable(null);
		fragment.recordHint.setText("手指上滑，取消发送");
		ChatFragment.startMicAnimation(fragment.recordMicImage);
		fragment.recordTime.setText("0:00");
	}
	
	@Override
	public final void onRecordFinish(int duration, String fileName, boolean isSend)
	{
		fragment.recordPanel.setVisibility(View.GONE);
		ChatFragment.stopMicAnimation(fragment.recordMicImage);
		File file = new File(fileName);
		
		// A path with no file on disk is ignored.
		if (file.exists())
		{
			if (isSend)
			{
				file.delete();
			} else
			{
				fragment.sendVoice(duration, fileName);
			}
		}
	}
	
	@Override
	public final void onRecordStop()
	{
		fragment.recordButton.setText("长按说话");
		fragment.recordPanel.setVisibility(View.GONE);
		ChatFragment.stopMicAnimation(fragment.recordMicImage);
	}
	
	@Override
	public final void onCancelStateChanged(boolean isSend)
	{
		// True swaps the animated mic for a static stop icon; false restores the first mic frame
		// and restarts the animation.
		if (isSend)
		{
			ChatFragment.stopMicAnimation(fragment.recordMicImage);
			fragment.recordMicImage.setImageResource(R.drawable.jd_dongdong_sdk_record_middle_stop);
			fragment.recordHint.setBackgroundDrawable(null);
			fragment.recordHint.setText("松开手指，取消发送");
		} else
		{
			fragment.recordMicImage.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
			fragment.recordHint.setBackgroundDrawable(null);
			ChatFragment.startMicAnimation(fragment.recordMicImage);
			fragment.recordHint.setText("手指上滑，取消发送");
		}
	}
	
	@Override
	public final void onRecordTimeChanged(int duration)
	{
		String text = "0:";
		if (duration < 10)
		{
			// Single digits get a zero pad: 7 becomes "0:07", while 42 stays "0:42".
			text = "0:0";
		}
		// Values outside 0 to 59 leave the clock as it was.
		if (duration >= 0 && duration < 60)
		{
			fragment.recordTime.setText(text + duration);
		}
		// From 50 seconds on, the hint counts down to 60, so 55 shows 5 seconds left.
		if (duration >= 50)
		{
			fragment.recordHint.setBackgroundDrawable(null);
			fragment.recordHint.setText("你还可以说" + (60 - duration) + "秒");
		}
	}
	
}
