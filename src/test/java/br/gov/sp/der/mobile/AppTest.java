package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.activity.SplashActivity;
import br.gov.sp.der.mobile.adapter.ItemMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DerStubServer;

/**
 * Runs the app from its launcher activity against the server stand-in, started in-process and
 * pointed at by the "der.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static DerStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Retrofit delivers its callbacks on the main looper, as on a device
        System.setProperty("java.vm.name", "Dalvik");
        server = DerStubServer.start();
        System.setProperty("der.server", server.url());
        // the Retrofit clients are singletons that keep the first URL they saw: each class has its own server
        for (Class<?> client : new Class<?>[]{br.gov.sp.der.mobile.server.RetrofitServer.class,
                br.gov.sp.der.mobile.server.RetrofitImageServer.class}) {
            java.lang.reflect.Field instance = client.getDeclaredField("retrofitServer");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Splash, its 2 s, then the main screen it opens. */
    protected MainLayoutActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        forgetFileProviderRoots();
        // as on a device, the app's external files dir lies under the external storage (FileProvider's external-path)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        assertTrue(splash.isFinishing());
        MainLayoutActivity main = Robolectric.buildActivity(MainLayoutActivity.class, next).setup().visible().get();
        idle();
        return main;
    }

    /** FileProvider caches its roots statically, while each test has storage directories of its own. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background calls post their results to it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a drawer entry: list left_menu_list (pesquisa) or left_menu_list_cadastrar (novo). */
    protected static void drawer(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ItemMenu) list.getAdapter().getItem(i)).getText().equals(text)) {
                list.setSelection(i);
                idle();
                View layout = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.menu_layout);
                long t = SystemClock.uptimeMillis();
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + text);
    }

    /** The fragment now shown in content_frame. */
    protected static android.app.Fragment screen(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The texts of the visible TextViews under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks a button of the dialog now showing. */
    protected static void dialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void assertShown(View view, String text) {
        assertTrue(text + " not in " + texts(view), texts(view).contains(text));
    }

    protected static void assertScreen(Activity activity, Class<?> type) {
        assertEquals(type, screen(activity).getClass());
    }
}
