/*
 * Finds the SIM card's ICCID and shows that card's data-usage page from a signed remote query in
 * an AdvancedWebView. detectSim first compares a cached ICCID from Prefs with both slots and loads
 * the query at once on a match. Otherwise it schedules SlotChecker runnables on slotHandler: first
 * for slot one, then, through onSimSlotResult, for slot two. Handler messages 0 to 3 show a
 * failure tip and a retry link. The web callbacks record the first finished page, swap the bar
 * between back and "About", show toasts and set the title; the back button relies on that first
 * page.
 */
package com.sydevel.simtools.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevel.simtools.R;
import com.sydevel.simtools.task.SlotChecker;
import com.sydevel.simtools.ui.Toaster;
import com.sydevel.simtools.utils.Prefs;
import com.sydevel.simtools.utils.SignUtil;
import com.sydevel.simtools.utils.SimInfo;

import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SlotChecker.PageListener,
        AdvancedWebView.a {

    private AdvancedWebView webView;
    private GifImageView loadingGif;
    private TextView tipText;
    private TextView retryText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last URL built by buildQueryUrl. Refresh reloads it, and the retry and back logic treat
     * null as "no query made yet".
     */
    private String currentUrl;
    /**
     * The URL passed to the most recent a(String, Bitmap) call, and the one a retry reloads after
     * an error.
     */
    private String loadedUrl;
    private String logTag = "MainActivity";
    private Context context = this;
    /**
     * Set once, by the second call to c(url) (when loadCount is 1). It stays null until that call
     * and serves as the "home" page for bar and back handling.
     */
    private String firstPageUrl = null;
    private RelativeLayout loadLayout;
    /**
     * Counts c(url) calls; it is incremented at the end of each call.
     */
    private int loadCount = 0;
    /**
     * Set by back presses and by bar-back taps when webView.c() returns false. While set, the
     * loading and success toasts for the next page are suppressed, and the next non-first-page
     * finish clears it.
     */
    private boolean userNavigated = false;
    /**
     * Set by pull-to-refresh. It makes the next a(String, Bitmap) show a loading toast and the
     * next c(url) show a success toast, and c(url) then clears it.
     */
    private boolean refreshing = false;
    private GifDrawable loadingDrawable = null;
    /**
     * A no-argument Handler binds to the creating thread's Looper, which is the main thread for an
     * activity field. Result messages and the delayed SlotChecker runnables therefore run where
     * they may touch views.
     */
    Handler slotHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner stops for every message. The retry listener is re-armed each time so a
            // tap hides the link, restarts the spinner and reruns detectSim from the cache check
            // onward.
            loadingDrawable.stop();
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    loadingDrawable.start();
                    detectSim();
                }
            });
            // Codes 0 and 1 offer re-detection and codes 2 and 3 offer a re-fetch, but all four
            // retry through the same detectSim. Any other code only stops the spinner and never
            // shows the link.
            switch (msg.what) {
                case 0:
                    tipText.setText("检测无内置卡");
                    showRetry("重新检测");
                    break;
                case 1:
                    tipText.setText("检测无SIM卡");
                    showRetry("重新检测");
                    break;
                case 2:
                    tipText.setText("获取数据失败");
                    showRetry("重新获取");
                    break;
                case 3:
                    tipText.setText("网络请求异常");
                    showRetry("重新获取");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setBodyLayout has already run initViews, so tipText and webView exist before detectSim
        // uses them.
        setBodyLayout(R.layout.activity_main);
        detectSim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.b();
        // Drops both pending SlotChecker runnables and queued result messages, so none of them run
        // against the destroyed activity.
        slotHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webview);
        webView.a(MainActivity.this, this);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.dialog_color));

        tipText = findViewById(R.id.tv_tip_msg);

        loadingGif = findViewById(R.id.gif_load);
        try {
            loadingDrawable = new GifDrawable(getResources(), R.drawable.loading);
            loadingGif.setImageDrawable(loadingDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadLayout = findViewById(R.id.rl_load);
        retryText = findViewById(R.id.tv_refresh);

    }

    @Override
    public void initData() {

        setBarTitle("我的流量卡");
        setRightTitle("关于");
        setLeftIcon(R.drawable.back_left);
        setLeftVisibility(View.GONE);
    }

    /**
     * Records the URL in loadedUrl and decides the toast and bar state. A loading toast appears
     * when refreshing, or when the URL differs from firstPageUrl and the user did not navigate;
     * both cases can fire together. Until firstPageUrl is known, and on the first page itself, the
     * bar shows "About" on the right. On any other page it shows the back area on the left.
     */
    @Override
    public void a(String url, Bitmap bitmap) {

        loadedUrl = url;
        Log.e("start----------", loadCount + "：" + firstPageUrl + ":" + url);
        if (refreshing) {
            Toaster.showLoading(this, "加载中");
        }

        if (firstPageUrl != null) {
            if (!url.equals(firstPageUrl) && !userNavigated) {
                Toaster.showLoading(MainActivity.this, "加载中");
            }
        }

        if (firstPageUrl != null && !url.equals(firstPageUrl)) {
            setRightVisibility(View.GONE);
            setLeftVisibility(View.VISIBLE);
        } else {
            setRightVisibility(View.VISIBLE);
            setLeftVisibility(View.GONE);
        }

    }

    /**
     * Worked trace: the first finish (loadCount 0) sets nothing and only resets the title. The
     * second finish (loadCount 1) stores its URL as firstPageUrl and hides the loading layout. A
     * later finish on another URL shows "加载成功" unless userNavigated is set, in which case the flag
     * is cleared instead. That later finish also takes the page title as the bar title.
     */
    @Override
    public void c(String url) {
        // 记录首次加载完成的页面地址
        if (loadCount == 1 && firstPageUrl == null) {
            firstPageUrl = url;
        }
        Log.e("finished----------", loadCount + "：" + firstPageUrl + ":" + url);
        if (!url.equals(firstPageUrl) && firstPageUrl != null) {
            if (!userNavigated) {
                Toaster.showSuccess(MainActivity.this, "加载成功");
            } else {
                userNavigated = false;
            }
        }

        if (refreshing) {
            Toaster.showSuccess(MainActivity.this, "加载成功");
            refreshing = false;
        }

        if (loadCount == 1) {
            loadLayout.setVisibility(View.GONE);
        }

        if (firstPageUrl != null && !url.equals(firstPageUrl)) {
            String title = webView.getTitle();

            // A null title, or one longer than 10 characters, falls back to the default bar title
            // so it fits the bar.
            if (title != null && title.length() <= 10) {
                setBarTitle(title);
            } else {
                setBarTitle("我的流量卡");
            }
        } else {
            setBarTitle("我的流量卡");
        }

        // Incremented last, so the loadCount == 1 checks above see the count from before this
        // finish.
        loadCount++;
    }


    /**
     * Error path: it resets the title, shows the error toast and brings back the loading layout
     * with a stopped spinner and a "重新获取" link.
     */
    @Override
    public void a(int i, String s, String s1) {
        setBarTitle("我的流量卡");
        Toaster.showError(MainActivity.this, "网络请求异常");
        loadLayout.setVisibility(View.VISIBLE);
        tipText.setText("网络请求异常");
        loadingDrawable.stop();
        showRetry("重新获取");
        // This replaces any listener set by slotHandler, so after a web error the retry reloads
        // loadedUrl instead of re-detecting the SIM. The tap does nothing, and the link stays
        // visible, until a query URL exists and some page has started loading.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentUrl != null && !TextUtils.isEmpty(loadedUrl)) {

                    webView.loadUrl(loadedUrl);
                    v.setVisibility(View.GONE);
                    tipText.setText("请求中。。。。");
                    loadingDrawable.start();
                }

            }
        });
    }

    private void showRetry(final String text) {
        retryText.setText(text);
        retryText.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(String s, String s1, String s2, long l, String s3,
            String s4) {
    }

    @Override
    public void d(String s) {

    }


    /**
     * Any ICCID other than the "-11111" value is loaded directly. The second-slot checker differs
     * from the first only in its last argument, false instead of true.
     */
    @Override
    public void onSimSlotResult(String iccId) {

        if (iccId.equals("-11111")) {// 未检测到内置卡，开始检测第二个卡槽
            if (slotHandler != null) {
                Log.e(logTag, "开始检测第二个卡槽");
                SlotChecker checker = new SlotChecker(context, slotHandler, this, 5, false);
                slotHandler.removeCallbacks(checker);
                // The probe runs 5000 ms later on slotHandler's thread.
                slotHandler.postDelayed(checker, 5000L);
            }
        } else {
            tipText.setText("检测到内置卡");
            webView.loadUrl(buildQueryUrl(iccId));
        }
    }

    /**
     * The timestamp is in seconds, so 123456789012 ms becomes "123456789". It is signed by
     * SignUtil.sign and combined with the ICCID into the query. The result is stored in
     * currentUrl, so a pull-to-refresh reuses the same timestamp and signature.
     */
    public String buildQueryUrl(String iccId) {

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = SignUtil.sign(timestamp);
        currentUrl = String.format("%s?userId=%s&num=%s&num_type=iccid&timestamp=%s&sign=%s",
                "http://api.ext.m-m10086.com/Html/Terminal/SDKQuery.aspx", "YOUR_USER_ID", iccId, timestamp, sign);
        Log.e(logTag, "是内置卡调用查流量的weburl : " + currentUrl);

        return currentUrl;
    }

    private void checkFirstSlot() {
        if (slotHandler != null) {
            Log.e(logTag, "开始检测第一个卡槽");
            SlotChecker checker = new SlotChecker(context, slotHandler, this, 5, true);
            slotHandler.removeCallbacks(checker);
            slotHandler.postDelayed(checker, 5000L);
        }

    }

    /**
     * The slot ICCIDs are upper-cased but the cached value is not, so a cached value only matches
     * if it was stored in upper case. A match loads the query immediately. With no cache or no
     * match, detection falls back to the delayed first-slot probe.
     */
    private void detectSim() {
        tipText.setText("检测SIM卡中。。。");
        String cachedICC = Prefs.getString("iccid", null);

        String oneIccid = SimInfo.getIccid(context, 0);
        String twoIccid = SimInfo.getIccid(context, 1);

        // A null ICCID (for example, an empty slot) stays null and then fails the
        // TextUtils.isEmpty check below.
        if (oneIccid != null)
            oneIccid = oneIccid.toUpperCase();
        if (twoIccid != null)
            twoIccid = twoIccid.toUpperCase();

        // 没有iccid缓存的情况下检测第一个卡槽
        if (cachedICC == null) {
            checkFirstSlot();
        } else { // 有缓存情况下，检测iccid值
            // 验证第一个卡槽是不是内置卡
            if (!TextUtils.isEmpty(oneIccid) && cachedICC.equals(oneIccid)) {
                Log.e(logTag, "直接使用缓存中卡槽一的iccid ：" + cachedICC);
                tipText.setText("检测到内置卡,准备中");
                webView.loadUrl(buildQueryUrl(oneIccid));
            }
            // 验证第二个卡槽为内置卡
            else if (!TextUtils.isEmpty(twoIccid) && cachedICC.equals(twoIccid)) {
                Log.e(logTag, "直接使用缓存中卡槽二的iccid ：" + cachedICC);
                tipText.setText("检测到内置卡，准备中");
                webView.loadUrl(buildQueryUrl(twoIccid));
            }
            // 验证缓存值失败，重新检测第一个卡槽
            else {
                checkFirstSlot();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                // The left bar area marks userNavigated only when webView.c() returns false. It
                // never closes the activity.
                if (!webView.c()) {
                    userNavigated = true;
                }
                break;
            case R.id.rl_right:
                startActivity(new Intent(context, AboutActivity.class));
                break;
        }
    }

    /**
     * Every back press sets userNavigated. The activity closes when there is no first page or no
     * query URL yet, or when the last started page is the first page. Otherwise it closes only if
     * webView.c() returns true.
     */
    @Override
    public void onBackPressed() {
        userNavigated = true;

        if (firstPageUrl == null || currentUrl == null) {
            super.onBackPressed();
        } else if (firstPageUrl.equals(loadedUrl)) {
            super.onBackPressed();
        } else {
            if (webView.c()) {
                super.onBackPressed();
            }

        }
    }

    /**
     * Reloads the original query URL, not the page currently shown. The swipe spinner is hidden at
     * once, because the refreshing flag drives the toasts instead.
     */
    @Override
    public void onRefresh() {
        webView.loadUrl(currentUrl);
        refreshLayout.setRefreshing(false);
        refreshing = true;
    }
}
