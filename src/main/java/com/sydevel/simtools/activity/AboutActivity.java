/*
 * Shows the "About" screen on top of BaseActivity's title bar. onCreate passes the body layout to
 * setBodyLayout, which calls initViews and then initData. Views are therefore looked up before the
 * title, back icon and version text are filled in. A tap on the left bar area closes the screen,
 * and a tap on the check-version row starts a Bugly Beta upgrade check.
 */
package com.sydevel.simtools.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevel.simtools.R;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity {
    
    private TextView versionText;
    private TextView checkVersionText;
    private RelativeLayout checkVersionLayout;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.activity_about);


    }

    @Override
    public void initViews() {
        checkVersionLayout = findViewById(R.id.rl_checkversion);
        // The row reports to this activity's onClick, the same handler that BaseActivity already
        // wires to the bar's rl_left and rl_right areas.
        checkVersionLayout.setOnClickListener(this);
        versionText = findViewById(R.id.tv_app_version);
        checkVersionText = findViewById(R.id.tv_check_version);
    }

    @Override
    public void initData() {
        setBarTitle("关于");
        setLeftIcon(R.drawable.back_left);

        try {
            // Looks up this app's own package with flag 0, so no extra package data is requested.
            // A versionName of "1.2" is shown as "v1.2". If the lookup fails, the text keeps
            // whatever the layout defines.
            PackageInfo pi=getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0);
            versionText.setText(String.format("v%s", pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_left:
              finish();
                break;
            case R.id.rl_checkversion:
                Beta.checkUpgrade(true,false);
                break;
        }
    }
}
