package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.activity.SplashActivity;
import br.gov.sp.der.mobile.adapter.ItemMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

    /** Goes to the start screen and taps its item at that position, which offers Pesquisar and Cadastrar in a dialog. */
    protected static void startScreenItem(Activity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.action_home);
        idle();
        RecyclerView items = activity.findViewById(R.id.recycler_menu_inicial);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The fragment now shown in content_frame. */
    protected static android.app.Fragment screen(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until content_frame shows a screen of that class, and returns its view. */
    protected static View waitForScreen(Activity activity, Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(activity)));
        return screen(activity).getView();
    }

    /** Types into an EditText of the screen now shown. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) screen(activity).getView().findViewById(id)).setText(text);
    }

    /** Clicks a view of the screen now shown. */
    protected static void click(Activity activity, int id) {
        screen(activity).getView().findViewById(id).performClick();
        idle();
    }

    /** The text of a TextView of the screen now shown. */
    protected static String text(Activity activity, int id) {
        return ((TextView) screen(activity).getView().findViewById(id)).getText().toString();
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

    /** The message of the alert dialog now showing, or null when none shows. */
    protected static String alertMessage() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** Waits for an alert dialog, closes it and returns its message. */
    protected static String waitForAlertMessage() {
        waitFor("an alert", () -> alertMessage() != null);
        String message = alertMessage();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        return message;
    }

    /** The activity goes to the background (onPause), as when the user leaves the app; its fragments pause too. */
    protected static void pause(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
    }

    /** The activity comes back to the foreground (onResume), its fragments too. */
    protected static void resume(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "test"));
        idle();
    }

    protected static void pauseAndResume(Activity activity) {
        pause(activity);
        resume(activity);
    }

    /** Scrolls a list to its last row (the loading footer, where a list has one). */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
    }

    protected static void assertShown(View view, String text) {
        assertTrue(text + " not in " + texts(view), texts(view).contains(text));
    }

    /** As assertShown, with the texts shown trimmed of their padding. */
    protected static void assertShownTrimmed(View view, String text) {
        assertTrue(text + " not in " + texts(view), texts(view).stream().anyMatch(t -> t.trim().equals(text)));
    }

    protected static void assertScreen(Activity activity, Class<?> type) {
        assertEquals(type, screen(activity).getClass());
    }

    /** The last mainframe message the stand-in received for a transaction. */
    protected static String lastReceived(String transaction) {
        List<String> messages = server.received.get(transaction);
        return messages.get(messages.size() - 1);
    }

    /** How many messages (transaction code) or paths (REST prefix) the stand-in received under that key. */
    protected static int receivedCount(String key) {
        return server.received.getOrDefault(key, List.of()).size();
    }

    /** Waits for the next activity the app starts, which must be a viewer (ACTION_VIEW), and returns its intent. */
    protected static Intent waitForViewer(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("ACTION_VIEW", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    /** Waits for the viewer of the PDF the app wrote under DER/ on the external storage, and returns its text. */
    protected static String pdfShown(Activity activity, String name) throws IOException {
        Intent view = waitForViewer(activity);
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/DER/" + name));
        return pdfText(new File(Environment.getExternalStorageDirectory(), "DER/" + name));
    }

    /** The text of a PDF file the app wrote. */
    protected static String pdfText(File file) throws IOException {
        assertTrue(file + " written", file.isFile());
        try (PDDocument document = Loader.loadPDF(file)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /**
     * The camera: with a camera app installed, taps the photo slot and "camera" in its dialog, and answers the
     * capture with a JPEG written to the Uri the app gave (EXTRA_OUTPUT).
     */
    protected static void photoFromCamera(Activity activity, int slotId) throws IOException {
        PackageManager packageManager = activity.getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        click(activity, slotId);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCamera).performClick();
        idle();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            writePicture(out, Bitmap.CompressFormat.JPEG);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * The gallery: taps the photo slot and "gallery" in its dialog, and answers the chooser with a file:// Uri of a
     * picture of that name in the cache directory (PNG for a .png name, JPEG otherwise).
     */
    protected static void photoFromGallery(Activity activity, int slotId, String fileName) throws IOException {
        click(activity, slotId);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGaleria).performClick();
        idle();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File file = new File(activity.getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            writePicture(out, fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * On a photo screen with two empty slots: no camera app, a capture that can't be read, Substituir followed by a
     * cancelled camera, and a gallery file that is not a picture each leave their slot as it was.
     */
    protected static void failedPicturesLeaveTheirSlotsAsTheyWere(Activity main, int first, int second) throws IOException {
        // as on a device, what is not a picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        click(main, first);
        cameraWithoutApp(main);
        assertEquals("Não foi possível abrir a câmera!", waitForAlertMessage());
        assertFalse(slotHoldsPhoto(main, first));
        click(main, first);
        cameraAnswers(main, Activity.RESULT_OK);
        waitForAlertMessage();
        assertFalse(slotHoldsPhoto(main, first));
        photoFromCamera(main, first);
        replacePhoto(main, first);
        cameraAnswers(main, Activity.RESULT_CANCELED);
        assertTrue(slotHoldsPhoto(main, first));
        notAPictureFromGallery(main, second, "nota.jpg");
        waitForAlertMessage();
        assertFalse(slotHoldsPhoto(main, second));
    }

    /**
     * The camera, from the camera/gallery dialog now showing: taps "camera", and the camera app answers the capture
     * with that result and nothing written to the Uri the app gave (RESULT_CANCELED: the user backed out of it;
     * RESULT_OK: a capture that can't be read back).
     */
    protected static void cameraAnswers(Activity activity, int resultCode) {
        PackageManager packageManager = activity.getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCamera).performClick();
        idle();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(activity).receiveResult(capture.intent, resultCode, null);
        idle();
    }

    /** Taps "camera" in the camera/gallery dialog now showing, on a device with a camera but no camera app. */
    protected static void cameraWithoutApp(Activity activity) {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCamera).performClick();
        idle();
    }

    /** As photoFromGallery, but the file picked holds text, not a picture. */
    protected static void notAPictureFromGallery(Activity activity, int slotId, String fileName) throws IOException {
        click(activity, slotId);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGaleria).performClick();
        idle();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(activity.getCacheDir(), fileName);
        java.nio.file.Files.writeString(file.toPath(), "not a picture");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Taps a photo slot that holds a picture and "Substituir" in its menu, which offers camera and gallery. */
    protected static void replacePhoto(Activity activity, int slotId) {
        click(activity, slotId);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_menu_image);
        assertNotNull("the slot holds a picture", menu);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /**
     * Taps a photo slot and closes the dialog it opens: true when that is the Substituir/Excluir menu of a slot
     * that holds a picture, false when it offers camera and gallery for an empty one.
     */
    protected static boolean slotHoldsPhoto(Activity activity, int slotId) {
        click(activity, slotId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean menu = dialog.findViewById(R.id.recycler_menu_image) != null;
        dialog.dismiss();
        idle();
        return menu;
    }

    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.android.camera";
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Camera";
        return info;
    }

    /** A small picture of a page, as a camera or a gallery would hand it back. */
    private static void writePicture(OutputStream out, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.compress(format, 90, out);
    }
}
