/*
 * A FrameLayout that sorts touch streams into a tap or a single swipe (up, down, left or right)
 * and reports it to one GestureListener. It has two modes, switched by setGestureLocked. When
 * unlocked, dispatchTouchEvent watches every event on its way to the children without consuming
 * it. When locked, onInterceptTouchEvent takes the stream away from the children and onTouchEvent
 * does the same sorting. Both paths share the down point and the swiped flag, so only one of them
 * should feed a given gesture.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 手势监测View
 */

public class GestureDetectView extends FrameLayout {

    public interface GestureListener {
        void onSwipeUp(View view);

        void onSwipeDown(View view);

        void onSwipeLeft(View view);

        void onSwipeRight();

        void onTap(View view);
    }

    /**
     * Static, so every instance shares the value, and each constructor overwrites it from its own
     * context's ViewConfiguration. A move must go past this distance in pixels to count as a
     * swipe.
     */
    private static int touchSlop = 0;

    private float downX = 0;
    private float downY = 0;

    /**
     * Set by the first swipe in a gesture and cleared on ACTION_DOWN and ACTION_UP. This keeps a
     * gesture to at most one swipe callback and stops a tap after a swipe.
     */
    private boolean swiped = false;
    private boolean gestureLocked = false;

    private GestureListener listener;


    public GestureDetectView(Context context) {
        this(context, null);
    }

    public GestureDetectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureDetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In locked mode the sorting is left to onTouchEvent, which gets the events because
        // onInterceptTouchEvent claims them.
        if (gestureLocked) {
            return super.dispatchTouchEvent(event);
        }

        float y = -1;
        float x = -1;
        x = event.getX();
        y = event.getY();

        float distY = 0;
        float distX = 0;
        // getAction is compared without masking, so pointer-down and pointer-up actions for extra
        // fingers match no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                swiped = false;
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!swiped) {
                    distX = Math.abs(x - downX);
                    distY = Math.abs(y - downY);// 需要考虑X轴的偏移
                    // Both axes must stay under the slop for a tap. With a slop of 16, a press at
                    // (100,100) released at (105,108) gives 5 and 8, so onTap fires.
                    if (distX < touchSlop && distY < touchSlop) {
                        notifyClick();
                    }
                }
                swiped = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                distY = y - downY;
                distX = x - downX;
                // Vertical is tested first and wins when both axes pass the slop. With a slop of
                // 16, moving from (100,100) to (110,130) gives dy=30, so this is a swipe down even
                // though dx is 10.
                if (Math.abs(distY) > touchSlop && !swiped) {
                    swiped = true;

                    if (distY > 0) {
                        notifySwipeDown();
                    } else {
                        notifySwipeUp();
                    }
                } else if (Math.abs(distX) > touchSlop && !swiped) {
                    swiped = true;

                    if (distX > 0) {
                        notifySwipeRight();
                    } else {
                        notifySwipeLeft();
                    }
                }
                break;
            }
        }

        // The event always continues to the children, so they still get taps and scrolls while
        // swipes are being reported.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming every event while locked routes the rest of the stream to this view's
        // onTouchEvent.
        if (gestureLocked) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When unlocked, returning true without sorting lets this view keep receiving the stream
        // if no child takes ACTION_DOWN. The sorting already happened in dispatchTouchEvent.
        if (!gestureLocked) {
            return true;
        }

        float y = -1;
        float x = -1;
        x = event.getX();
        y = event.getY();

        float distY = 0;
        float distX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                swiped = false;
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!swiped) {
                    distX = Math.abs(x - downX);
                    distY = Math.abs(y - downY);// 需要考虑X轴的偏移
                    if (distX < touchSlop && distY < touchSlop) {
                        notifyClick();
                    }
                }
                swiped = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                distY = y - downY;
                distX = x - downX;
                if (Math.abs(distY) > touchSlop && !swiped) {
                    swiped = true;

                    if (distY > 0) {
                        notifySwipeDown();
                    } else {
                        notifySwipeUp();
                    }
                } else if (Math.abs(distX) > touchSlop && !swiped) {
                    swiped = true;

                    if (distX > 0) {
                        notifySwipeRight();
                    } else {
                        notifySwipeLeft();
                    }
                }
                break;
            }
        }
        // Always consumes in locked mode, so touches never reach views behind this one.
        return true;
    }


    public final void setGestureLocked(boolean locked) {
        gestureLocked = locked;
    }

    private void notifySwipeLeft() {
        if (null != listener) {
            listener.onSwipeLeft(this);
        }
    }

    private void notifySwipeRight() {
        if (null != listener) {
            // onSwipeRight is the only callback that gets no view argument.
            listener.onSwipeRight();
        }
    }

    private void notifySwipeUp() {
        if (null != listener) {
            listener.onSwipeUp(this);
        }
    }

    private void notifySwipeDown() {
        if (null != listener) {
            listener.onSwipeDown(this);
        }
    }

    private void notifyClick() {
        if (null != listener) {
            listener.onTap(this);
        }
    }

    public final void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }
}
