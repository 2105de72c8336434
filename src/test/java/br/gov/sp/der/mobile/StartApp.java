package br.gov.sp.der.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the server stand-in, launches
 * SplashActivity, lets the splash pass to the main screen, prints what it shows and saves a PNG
 * of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void mainScreen() throws Exception {
        MainLayoutActivity main = start();
        View root = main.getWindow().getDecorView();
        System.out.println("Server stand-in: " + server.url());
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Main screen: " + texts(main.findViewById(R.id.content_frame)));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }
}
