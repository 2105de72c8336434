/*
 * Shows the splash layout without a title bar, then after 2000 ms opens MainLayoutActivity and
 * finishes itself. onResume, onPause and finish all apply the same open_next/close_actual
 * transition, so every enter and leave of this screen uses that animation.
 */
package br.gov.sp.der.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import br.gov.sp.der.mobile.R;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable()  
        {
            @Override  
            public void run()
            {
                // Back during the delay has finished the splash: the main screen is not opened.
                if (isFinishing()) return;
                Intent mainIntent = new Intent(SplashActivity.this, MainLayoutActivity.class);
                // CLEAR_TOP removes any activities above an existing MainLayoutActivity in the
                // task instead of stacking another copy on top of them.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                // Finishing here keeps back on the main screen from returning to the splash.
                finish();
            }  
        }, 2000);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        overridePendingTransition(R.anim.open_next, R.anim.close_actual);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        overridePendingTransition(R.anim.open_next, R.anim.close_actual);
    }

    @Override
    public void finish()
    {
        super.finish();

        overridePendingTransition(R.anim.open_next, R.anim.close_actual);
    }  
}
