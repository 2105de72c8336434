/*
 * Builds a message bar: the setters only store the message, duration, position and a colour
 * resource id, and show adds a plain white-text TextView to the activity's decor view and posts
 * its removal on the main looper after the duration, with no slide animation, unlike the library.
 */
package org.aviran.cookiebar2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the CookieBar library (org.aviran.cookiebar2), which no registry serves here. Only
 * what the app calls: a message bar laid over the bottom of the activity for the given duration.
 */
public class CookieBar {

    public static final int BOTTOM = Gravity.BOTTOM;

    private final Activity activity;
    private String message;
    private long duration = 2000;
    private int position = BOTTOM;
    private int backgroundColor = android.R.color.black;

    private CookieBar(Activity activity) {
        this.activity = activity;
    }

    public static CookieBar build(Activity activity) {
        return new CookieBar(activity);
    }

    public CookieBar setMessage(String message) {
        this.message = message;
        return this;
    }

    public CookieBar setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public CookieBar setCookiePosition(int position) {
        this.position = position;
        return this;
    }

    /** Takes a colour resource id. */
    public CookieBar setBackgroundColor(int colorRes) {
        this.backgroundColor = colorRes;
        return this;
    }

    public CookieBar show() {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final TextView bar = new TextView(activity);
        bar.setText(message);
        bar.setTextColor(0xFFFFFFFF);
        bar.setPadding(32, 32, 32, 32);
        bar.setBackgroundColor(activity.getResources().getColor(backgroundColor));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, position));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(bar);
            }
        }, duration);
        return this;
    }
}
