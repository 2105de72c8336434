/*
 * Extends the support DrawerLayout so a drawer can slide partly open to a given pixel offset (a
 * peek), not only fully open or closed. Construction looks up DrawerLayout's private left and
 * right ViewDragHelper fields by reflection, and the getters read and cache them on first use.
 * openDrawerToOffset stores the offset and drawer, then posts the shared Peeker, which calls
 * peekDrawer to pick a helper by the drawer's absolute gravity and animate it. openDrawer and
 * closeDrawer remove any pending Peeker before handing off to the base class.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class SlideableDrawerLayout extends DrawerLayout {

    /**
     * Cached helpers read from the superclass fields by the getters; null until first requested.
     */
    ViewDragHelper mLeftDragger;
    ViewDragHelper mRightDragger;

    private Field mLeftDraggerField;
    private Field mRightDraggerField;

    /**
     * Pending peek request: offset in pixels and the drawer view, written by openDrawerToOffset
     * and read only when peeker runs.
     */
    float slideOffset;
    View child;

    /**
     * One shared Runnable, so removeCallbacks can cancel it; two calls before it runs post it
     * twice, and both runs read the latest stored values.
     */
    Peeker peeker = new Peeker();

    WindowManager windowManager;

    public SlideableDrawerLayout(Context context) {
        super(context);
        init();
    }

    public SlideableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init(){
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The drag helpers are private in DrawerLayout, so they are reached through reflection
        try {
            // A missing field ends in a RuntimeException, so constructing the layout fails rather
            // than failing later on a null field.
            mLeftDraggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            mLeftDraggerField.setAccessible(true);
            mRightDraggerField = DrawerLayout.class.getDeclaredField("mRightDragger");
            mRightDraggerField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("unfortunate and unforeseen problem manipulating ", "", e);
            throw new RuntimeException(e);
        }
    }

    public void openDrawerToOffset(float slideOffset, View child) {

        this.slideOffset = slideOffset;
        this.child = child;

        // Posting defers the slide to a later pass of the UI thread's message queue and gives
        // openDrawer and closeDrawer a pending callback to cancel.
        postDelayed(peeker, 0);
    }

    @Override
    public void openDrawer(View drawerView) {
        removeCallbacks(peeker); // Cancel any peeking
        super.openDrawer(drawerView);
    }

    @Override
    public void closeDrawer(View drawerView) {
        removeCallbacks(peeker); // Cancel any peeking
        super.closeDrawer(drawerView);
    }

    private void peekDrawer(final float slideOffset, View child) {
        final ViewDragHelper helper;

        // This check runs before the range check, so a non-drawer view throws even when the offset
        // would have been ignored.
        if (!isDrawerView(child)) {
            throw new IllegalArgumentException("View " + child
                    + " is not a sliding drawer");
        }

        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final int childWidth = child.getWidth();

        final int absoluteGravity = GravityCompat.getAbsoluteGravity(
                lp.gravity, ViewCompat.getLayoutDirection(this));

        // Offsets outside 0 to the drawer width are ignored silently; with width 300, offset 350
        // does nothing.
        if (slideOffset > childWidth || slideOffset < 0){
            return;
        }

        if (absoluteGravity == Gravity.LEFT) {
            helper = getLeftDragger();
            // The left edge goes to offset minus width: width 300, offset 100 gives -200, leaving
            // 100 px of the drawer on screen.
            helper.smoothSlideViewTo(child, (int) (slideOffset - child.getWidth()), child.getTop());
        } else {
            helper = getRightDragger();
            // Measured from this layout's width, e.g. 1080 - 100 = 980.
            helper.smoothSlideViewTo(child, (int) (getWidth() - slideOffset), child.getTop());
        }

        // Schedules a draw; DrawerLayout's computeScroll then continues the helper's settling
        // animation frame by frame.
        invalidate();
    }

    public int getDisplayWidth(){
        int width;

        Display display = windowManager.getDefaultDisplay();
        // Display.getSize is used from API 13; older devices fall back to Display.getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else{
            width = display.getWidth();
        }

        return width;
    }

    public ViewDragHelper getLeftDragger(){
        // Read once and cached; an IllegalAccessException is wrapped in a RuntimeException.
        if (mLeftDragger == null) {
            try {
                mLeftDragger = (ViewDragHelper) mLeftDraggerField.get(this);
            } catch (IllegalAccessException e) {
                Log.e("unfortunate and unforeseen problem manipulating ", "", e);
                throw new RuntimeException(e);
            }
        }

        return mLeftDragger;
    }

    public ViewDragHelper getRightDragger() {
        if (mRightDragger == null) {
            try {
                mRightDragger = (ViewDragHelper) mRightDraggerField.get(this);
            } catch (IllegalAccessException e) {
                Log.e("unfortunate and unforeseen problem manipulating ", "", e);
                throw new RuntimeException(e);
            }
        }

        return mRightDragger;
    }

    class Peeker implements Runnable {

        @Override
        public void run() {
            peekDrawer(slideOffset, child);
        }
    }
}
