/*
 * A splash screen with no layout of its own. It posts a delayed message, and 2000 ms later it
 * opens MainActivity and finishes, so back does not return to it.
 */
package com.sydevel.simtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Skips the launch if the splash was closed during the delay.
                if (isFinishing()) return false;
                startActivity(new Intent(SplashActivity.this,MainActivity.class));
                finish();
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0,2000);
    }
}
