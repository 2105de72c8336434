/*
 * Turns a finished fling into a left or right callback on a SwipeHandler. onFling measures
 * start-minus-end travel and horizontal speed, and rejects gestures that drift too far vertically.
 * It calls the handler only when both distance and speed clear fixed pixel thresholds. setHandler
 * stores the detector next to the handler, and onTouch reports every touch as unhandled.
 */
package br.gov.sp.der.mobile.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    private SwipeHandler handler;
    private GestureDetector gestureDetector;
    
    public SwipeHandler getHandler() {
        return handler;
    }

    
    public void setHandler(GestureDetector gestureDetector, SwipeHandler handler) {
        this.handler = handler;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Deltas are start minus end, so a positive diffX means the finger moved left: x going
        // from 400 to 250 gives 150, which is above 120, and with enough horizontal speed onLeft
        // runs.
        float diffY = e1.getY() - e2.getY();
        float diffX = e1.getX() - e2.getX();
        if (Math.abs(diffY) > SWIPE_MAX_OFF_PATH)
            return false;
        
        // right to left swipe
        if(diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (handler != null) {
                handler.onLeft();
                return true;
            }
        }  else if (diffX < -SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (handler != null) {
                handler.onRight();
                return true;
            }
        }
        // Reached when no threshold matched or no handler is set; the base listener then reports
        // the fling as not consumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    
    public static abstract class SwipeHandler {
        public abstract void onLeft();
        
        public abstract void onRight();
    }
}
