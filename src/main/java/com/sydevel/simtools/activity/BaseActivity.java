/*
 * Base class for screens that share a title bar. onCreate inflates the bar container, caches its
 * title, side-text, icon and side-area views, and routes clicks on both side areas to the
 * subclass's onClick. A subclass must call setBodyLayout after super.onCreate. That method appends
 * the subclass layout below the bar, makes the whole container the content view, and then calls
 * initViews and initData in that order. Each bar setter also makes its element visible.
 */
package com.sydevel.simtools.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevel.simtools.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView titleView;
    private TextView rightTitle;
    private TextView leftTitle;
    private ImageView leftIcon;
    private ImageView rightIcon;

    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private LayoutInflater inflater;
    private LinearLayout contentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater =LayoutInflater.from(this);
        // Inflated without a parent because the container itself later becomes the content view in
        // setBodyLayout.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.activity_base,null);
        titleView = contentLayout.findViewById(R.id.tv_bar_title);
        leftTitle = contentLayout.findViewById(R.id.tv_left);
        rightTitle = contentLayout.findViewById(R.id.tv_right);
        leftIcon = contentLayout.findViewById(R.id.iv_left);
        rightIcon = contentLayout.findViewById(R.id.iv_right);
        leftLayout = contentLayout.findViewById(R.id.rl_left);
        rightLayout = contentLayout.findViewById(R.id.rl_right);

        // Subclass onClick handlers must switch on rl_left and rl_right to react to the bar.
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }


    /**
     * The body is attached to contentLayout, so it stacks under the bar inside the LinearLayout.
     * initViews runs only after setContentView, so subclass findViewById calls can already find
     * body views and bar setters in initData can already be used.
     */
    public void setBodyLayout(int layout){
        inflater.inflate(layout,contentLayout,true);
        setContentView(contentLayout);

        initViews();
        initData();
    }

    public  void setBarTitle(String title){
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setRightTitle(String title){
        rightTitle.setText(title);
        rightTitle.setVisibility(View.VISIBLE);
    }

    public void setLeftIcon(int rid){
        // Decodes the drawable into a fresh Bitmap on every call instead of reusing a cached
        // image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),rid);
        leftIcon.setImageBitmap(bitmap);
        leftIcon.setVisibility(View.VISIBLE);
    }



    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the whole side area, which hides or
     * shows its icon, text and click target together.
     */
    public void setLeftVisibility(int visibility){
        leftLayout.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility){
        rightLayout.setVisibility(visibility);
    }
    public abstract void initViews();
    public abstract void initData();
}
