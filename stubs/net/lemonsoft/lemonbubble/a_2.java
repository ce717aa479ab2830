package net.lemonsoft.lemonbubble;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for LemonBubble (not served): one bubble at a time over the activity.
 */
public class a_2 {
    private static final Handler hider = new Handler(Looper.getMainLooper());
    private static TextView showing;

    /** A success bubble. */
    public static c a() {
        return new c(0xff43a047);
    }

    /** An error bubble. */
    public static c b() {
        return new c(0xffe53935);
    }

    /** A loading bubble. */
    public static c c() {
        return new c(0xff1e88e5);
    }

    /** Shows the bubble until the next one. */
    public static void a(Context context, c bubble) {
        hider.removeCallbacksAndMessages(null);
        hide(showing);
        float density = context.getResources().getDisplayMetrics().density;
        showing = new TextView(context);
        showing.setText(bubble.title);
        showing.setBackgroundColor(bubble.iconColor);
        showing.setGravity(Gravity.CENTER);
        ((Activity) context).addContentView(showing, new FrameLayout.LayoutParams(
                (int) (bubble.width * density), (int) (bubble.height * density), Gravity.CENTER));
    }

    /** Shows the bubble and hides it after ms. */
    public static void a(Context context, c bubble, int ms) {
        a(context, bubble);
        final View shown = showing;
        hider.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(shown);
            }
        }, ms);
    }

    private static void hide(View bubble) {
        if (bubble != null && bubble.getParent() != null) {
            ((ViewGroup) bubble.getParent()).removeView(bubble);
        }
    }
}
