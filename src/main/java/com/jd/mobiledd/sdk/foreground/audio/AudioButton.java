/*
 * Records audio while the button is held. A press starts a Recorder, a release far enough above
 * the button marks the recording as cancelled, and a release posts a ButtonStopRunnable a few
 * milliseconds later. Listener callbacks report the press, the release and each crossing of the
 * cancel line. RecordHandler, RecordListenerAdapter and RecordTimerTask each get this button at
 * construction, and the static helpers likewise take a button and change its state. recordingDone
 * is cleared on every press and set by markRecordingDone, after which a release posts no stop.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.Timer;

public class AudioButton extends Button {

	Context context = null;
    private final int minSeconds = 1;
    private final int maxRecordSeconds = 60;
    private final long pressDelay = 5; //连点间隔，单位毫秒
    /**
     * Static, so the 10 ms repeat-press check spans all instances.
     */
    private static long lastTouchTime = 0; //上次按下时间
    /**
     * Y of the previous event, relative to this view, used to detect when a move crosses
     * cancelThreshold.
     */
    private float lastY = 0;  //上次坐标
    boolean cancelled = false;  //是否取消
    private boolean slidingUp = false; //是否向上滑动
    /**
     * 200 pixels above the button's top edge, in view coordinates.
     */
    private final float cancelThreshold = -200; //取消的临界值
    Timer timer = null;
	boolean recordingDone = false; //防止onTouchEvent多次调用onRelease方法
    int elapsedSeconds = 0;  //录音的秒数
    int duration = 0;
    int touchCount = 0;
    Recorder recorder = null; //录音的封装类
    private final int stepSeconds = 1;
    private final int idleState = 0;
    private final int invalidPointer = -1;
    private final int holdLimit = 5;
    
    /**
     * 录音监听
     */
    public static interface OnRecordListener {
        
    	void onPress();
    	    	
    	/**
    	 * 录音完毕时调用
    	 * @param seconds  录音的秒数
    	 * @param filePath  录音的文件地址
    	 * @param canceled  是否取消了录音
    	 */
    	void onFinish(int seconds, String filePath, boolean canceled);
    	
    	/**
    	 * 录音过程中调用
    	 * @param seconds 录音的秒数
    	 */
    	void onProgress(int seconds);
    	
    	     	
    	void onRelease();
    	
    	/**
    	 * 当滑动状态发生改变时调用，触发cancel功能
    	 * @param slidingUp  true 代表向上取消录音，false代表取消取消录音
    	 */
    	void onSlideChanged(boolean slidingUp);
    }
    
    /**
     * 内部handler消息
     */
    final Handler handler = new RecordHandler(this);
    
    /**
     * 录音完成一次后的回调
     */
    private final Recorder.RecordListener recordCallback = new RecordListenerAdapter(this);	

	/**
	 * 重新开始每秒一次的录音计时
	 */
	static void startTimer(AudioButton button) {
		// Cancelling any running timer first keeps two tasks from counting at once, and stopTimer
		// also zeroes elapsedSeconds; the first tick comes after one second, then once a second.
		button.stopTimer();
		button.timer = new Timer();
		button.timer.scheduleAtFixedRate(new RecordTimerTask(button), 1000L, 1000L);
	}

	/**
	 * Marks the gesture finished so a later ACTION_UP or ACTION_CANCEL skips posting another stop;
	 * always returns true.
	 */
	static boolean markRecordingDone(AudioButton button) {
		button.recordingDone = true;
		return true;
	}

	/**
	 * Zeroes the second counter and returns the new value, 0.
	 */
	static int resetElapsedSeconds(AudioButton button) {
		button.elapsedSeconds = 0;
		return 0;
	}

	public AudioButton(Context context) {
		super(context);
		this.context = context;

	}

	public AudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AudioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 防止一次录音手势被多次调用
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			lastY = 0;
			cancelled = false;
			recordingDone = false;
			if( listener != null ){
				listener.onPress();
			}
			
			// A press within 10 ms of the previous one only refreshes the timestamp and skips
			// recording, leaving lastY at 0.
			if( System.currentTimeMillis() < lastTouchTime+10){
				lastTouchTime = System.currentTimeMillis();
				break;
			}
			
			Player.resetPlayback();
			// A new recorder is created only when none exists, so a press while one is still held
			// starts nothing; stopRecording sets the field back to null.
			if( recorder == null ){
				recorder = new Recorder();
				recorder.setCallback(recordCallback);
				recorder.toggleRecording();
				lastTouchTime = System.currentTimeMillis();
			}
			
			lastY = event.getY();
		} 
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			slidingUp = false;
			if( listener != null ){
				listener.onRelease();
			}
			
			if( !recordingDone ){
				// The release position decides cancellation: lifting at Y = -250 cancels, while
				// lifting at -150 does not.
				if( event.getY() <= cancelThreshold ){
					cancelled = true;
				}else{
					cancelled = false;
				}
				lastY = event.getY();
				
				// The stop is posted to a new Handler to run after 5 ms instead of running inline.
				new Handler().postDelayed(new ButtonStopRunnable(this), 5L); 
			}
		} 
			break;
		case MotionEvent.ACTION_MOVE:
		{			
			// The listener hears only crossings: moving from above -200 to at or below it reports
			// true, moving back reports false, and staying on one side reports nothing.
			if( event.getY() <= cancelThreshold ){
				if( lastY > cancelThreshold){
					slidingUp = true;
					if( listener != null ){
						listener.onSlideChanged(slidingUp);
					}
				}
			}else {
				if( lastY <= cancelThreshold){
					slidingUp = false;
					if( listener != null ){
						listener.onSlideChanged(slidingUp);
					}
				}
			}
		
			lastY = event.getY();
		}
			break;
		default:
			break;
		}

		// Passing the event on keeps the Button's normal press and click handling.
		return super.onTouchEvent(event);
	}
	
	/**
	 * 停止计时器
	 */
	final void stopTimer( ){
		// The null check means a second call does nothing; elapsedSeconds resets only when a timer
		// was running.
		if( timer != null ){
        	timer.cancel();
        	elapsedSeconds = 0;
        	timer = null;
        }
	}
	
	OnRecordListener listener = null;
	
	public final void setListener( OnRecordListener l ){
		listener = l;
	}

	/**
	 * 停止录音并释放录音器
	 */
	static void stopRecording(AudioButton button) {
		// Clearing the field lets the next press create a fresh Recorder.
		if (button.recorder != null) {
			Recorder recorder = button.recorder;
			Logger.d("hh--end", "stopRecord");
			recorder.setRecording(false);
			button.recorder = null;
		}
	}

}
