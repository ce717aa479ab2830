/*
 * Static helpers that show loading, success and error bubbles through the lemonbubble library.
 * Each kind of bubble is created on first use, sized to 100 by 100 and kept in a static field.
 * Later calls only replace its message before showing it again. Success and error bubbles are
 * shown with bubbleDuration; loading bubbles are shown without a duration argument.
 */
package com.sydevel.simtools.ui;

import android.content.Context;

import net.lemonsoft.lemonbubble.a_2;
import net.lemonsoft.lemonbubble.c;

public class Toaster
{
    /**
     * These are static and shared by every activity. Because each bubble object is reused, the
     * sizing and color applied on the first call persist for the whole process.
     */
    private static c loadingBubble;
    private static c successBubble;
    private static c errorBubble;
    private static int bubbleSize = 100;
    private static int bubbleDuration = 1500;

    public static void showLoading(Context context, String msg)
    {
        if(loadingBubble == null)
        {
            loadingBubble = a_2.c();
            loadingBubble.a(bubbleSize, bubbleSize);
            loadingBubble.e(0xffffb552);
        }
        loadingBubble.a(msg);
        a_2.a(context, loadingBubble);
    }

    public static void showSuccess(Context context, String msg)
    {
        if(successBubble == null)
        {
            successBubble = a_2.a();
            successBubble.a(bubbleSize, bubbleSize);
        }
        successBubble.a(msg);
        a_2.a(context, successBubble,bubbleDuration);
    }

    public static void showError(Context context, String msg)
    {
        if(errorBubble == null)
        {
            errorBubble = a_2.b();
            errorBubble.a(bubbleSize, bubbleSize);
        }
        errorBubble.a(msg);
        a_2.a(context, errorBubble,bubbleDuration);
    }
}
