package com.sydevel.simtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydevel.simtools.activity.AboutActivity;
import com.sydevel.simtools.activity.MainActivity;
import com.sydevel.simtools.activity.SplashActivity;
import com.sydevel.simtools.ui.Toaster;
import com.sydevel.simtools.utils.Prefs;
import com.sydevel.simtools.utils.SignUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cardservice.CardService;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SimToolsTest {
    /**
     * Must equal SignUtil's API_KEY so the service accepts the sign; with any other key every
     * lookup answers code 1.
     */
    private static final String KEY = "YOUR_API_KEY";
    /**
     * Unknown to the service, so its lookup answers builtIn false.
     */
    private static final String FOREIGN = "89860011";
    /**
     * The only card the service knows; its lower-case letters let tests check that the app
     * upper-cases it.
     */
    private static final String BUILT_IN = "8986002abc";
    /**
     * Never fetched: these URLs are only handed to the WebViewClient callbacks by started and
     * load.
     */
    private static final String CARD_PAGE = "http://card/flow";
    private static final String INNER_PAGE = "http://card/inner";
    private CardService service;

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    /**
     * Stops any earlier server first; each new server binds a fresh ephemeral port, so api_host is
     * rewritten every time.
     */
    private void startService(String key) throws Exception {
        stopService();
        service = new CardService(key, BUILT_IN);
        Prefs.putString("api_host", service.url());
    }

    /** Starts the card service with its key, puts the SIMs in slot 1 and 2 and opens MainActivity. */
    private MainActivity launch(String key, String... iccids) throws Exception {
        startService(key);
        // One subscription per ICCID, with the slot index taken from its position and the id from
        // slot + 1; with no ICCIDs every slot reads null, as with no SIM.
        SubscriptionInfo[] infos = new SubscriptionInfo[iccids.length];
        for (int slot = 0; slot < iccids.length; slot++) {
            infos[slot] = SubscriptionInfoBuilder.newBuilder()
                    .setId(slot + 1).setSimSlotIndex(slot).setIccId(iccids[slot]).buildSubscriptionInfo();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(infos);
        // setupActivity runs create, start and resume, so detection has begun by the time this
        // returns.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Runs the delays and the service's answers until a page loads or a retry shows. */
    private static void detect(MainActivity main) throws Exception {
        // At most 300 rounds of 500 ms fake time plus a 20 ms real sleep, so that OkHttp's thread
        // can answer and SlotChecker's one-second retries can elapse. The loop stops as soon as a
        // URL is loaded or the retry button shows, and it asserts nothing itself.
        for (int i = 0; i < 300 && web(main).getLastLoadedUrl() == null && !shown(main, R.id.tv_refresh); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void assertQueryUrlLoaded(MainActivity main) {
        Uri uri = Uri.parse(web(main).getLastLoadedUrl());
        // The query URL must carry the upper-cased ICCID and a sign that SignUtil recomputes from
        // the URL's own timestamp.
        assertEquals(BUILT_IN.toUpperCase(), uri.getQueryParameter("num"));
        assertEquals(SignUtil.sign(uri.getQueryParameter("timestamp")), uri.getQueryParameter("sign"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static WebView webView(Activity main) {
        return main.findViewById(R.id.webview);
    }

    private static ShadowWebView web(Activity main) {
        return shadowOf(webView(main));
    }

    /** The bubble over the activity's content. */
    private static String bubble(Activity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        // The newest bubble is the last child, because the bubble code appends it with
        // addContentView and removes the previous one.
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    private static void started(Activity main, String url) {
        // ShadowWebView loads nothing, so page events are raised by calling the client's callbacks
        // by hand.
        web(main).getWebViewClient().onPageStarted(webView(main), url, null);
    }

    private static void load(Activity main, String url) {
        started(main, url);
        web(main).getWebViewClient().onPageFinished(webView(main), url);
    }

    /** The cached card's query page, then the card's page, loaded. */
    private MainActivity cardPageLoaded() throws Exception {
        // With this ICCID cached, MainActivity loads the query page during setup, as
        // cachedCardInSlotTwoLoadsAtOnce shows, so no detect call is needed.
        Prefs.putString("iccid", BUILT_IN.toUpperCase());
        MainActivity main = launch(KEY, BUILT_IN);
        load(main, web(main).getLastLoadedUrl());
        load(main, CARD_PAGE);
        return main;
    }

    @Test
    public void requestsCarryTheUserAgent() throws Exception {
        final String[] userAgent = new String[1];
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    userAgent[0] = chain.request().header("User-Agent");
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(204).message("").body(ResponseBody.create(null, "")).build();
                }).build();
        client.newCall(new Request.Builder().url("http://localhost/").build()).execute();

        // Model, release, manufacturer and display ID, joined by slashes and ended by a semicolon.
        assertEquals(Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + Build.MANUFACTURER + "/" + Build.DISPLAY + ";",
                userAgent[0]);
        assertEquals(15000, client.readTimeoutMillis());
    }

    @Test
    public void launcherOpensMainActivityAfterTwoSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Two seconds of fake time fire the splash screen's delayed start of MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("我的流量卡", text(main, R.id.tv_bar_title));
        assertEquals("关于", text(main, R.id.tv_right));
        assertEquals("检测SIM卡中。。。", text(main, R.id.tv_tip_msg));
    }

    @Test
    public void cachedCardInSlotTwoLoadsAtOnce() throws Exception {
        Prefs.putString("iccid", BUILT_IN.toUpperCase());
        // The foreign card sits in slot index 0 and the built-in card in index 1.
        MainActivity main = launch(KEY, FOREIGN, BUILT_IN);
        // No detect call is needed: the cached ICCID lets the page load within setup.
        assertQueryUrlLoaded(main);
        assertEquals("检测到内置卡，准备中", text(main, R.id.tv_tip_msg));
    }

    @Test
    public void freshCardInSlotTwoIsAskedCachedAndLoaded() throws Exception {
        MainActivity main = launch(KEY, FOREIGN, BUILT_IN);
        detect(main);
        assertQueryUrlLoaded(main);
        assertEquals("检测到内置卡", text(main, R.id.tv_tip_msg));
        // A fresh lookup caches the upper-cased ICCID for the next launch.
        assertEquals(BUILT_IN.toUpperCase(), Prefs.getString("iccid", null));
    }

    @Test
    public void detectionFailuresShowTipAndRetryDetectsAgain() throws Exception {
        // The tips match SlotChecker's handler messages. No SIM in slot 0 gives 1, and a card the
        // service calls not built-in gives 0. A server that refuses connections gives 3, and a
        // wrong key makes the service answer code 1, which gives 2 even for the built-in card.
        String[][] cases = {
                // tip, retry, service key ("": service down), SIMs
                {"检测无SIM卡", "重新检测", KEY},
                {"检测无内置卡", "重新检测", KEY, FOREIGN},
                {"网络请求异常", "重新获取", "", FOREIGN},
                {"获取数据失败", "重新获取", "OTHER_KEY", BUILT_IN},
        };
        MainActivity main = null;
        for (String[] c : cases) {
            main = launch(c[2], Arrays.copyOfRange(c, 3, c.length));
            if (c[2].isEmpty()) {
                // Stopped after launch so the lookup cannot connect and fails as a network error.
                service.stop();
            }
            detect(main);
            assertEquals(c[0], text(main, R.id.tv_tip_msg));
            assertEquals(c[1], text(main, R.id.tv_refresh));
        }

        // A working service again; the last case's activity still has the built-in card in slot
        // index 0, so pressing retry runs detection anew and loads the query page.
        startService(KEY);
        main.findViewById(R.id.tv_refresh).performClick();
        detect(main);
        assertQueryUrlLoaded(main);
    }

    @Test
    public void pageEventsShowBubblesTitleAndBack() throws Exception {
        MainActivity main = cardPageLoaded();
        assertFalse(shown(main, R.id.rl_load));
        assertFalse(shown(main, R.id.rl_left));

        webView(main).loadUrl("file:///a");
        started(main, INNER_PAGE);
        assertEquals("加载中", bubble(main));
        assertTrue(shown(main, R.id.rl_left));
        assertFalse(shown(main, R.id.rl_right));
        load(main, INNER_PAGE);
        assertEquals("加载成功", bubble(main));
        assertEquals("file:///a", text(main, R.id.tv_bar_title));
        // Each Toaster call replaces the bubble on screen, which bubble() then reads as the
        // newest.
        Toaster.showLoading(main, "wait");
        assertEquals("wait", bubble(main));
        Toaster.showSuccess(main, "done");
        assertEquals("done", bubble(main));

        webView(main).loadUrl("http://card/long/title");
        load(main, INNER_PAGE);
        assertEquals("我的流量卡", text(main, R.id.tv_bar_title));
    }

    @Test
    public void pageErrorOffersReloadOfTheLastPage() throws Exception {
        MainActivity main = cardPageLoaded();
        started(main, INNER_PAGE);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error follows onPageStarted for INNER_PAGE,
        // which the retry then reloads.
        web(main).getWebViewClient().onReceivedError(webView(main), -2, "", INNER_PAGE);
        assertEquals("网络请求异常", bubble(main));
        Toaster.showError(main, "fail");
        assertEquals("fail", bubble(main));
        assertTrue(shown(main, R.id.rl_load));
        assertEquals("网络请求异常", text(main, R.id.tv_tip_msg));
        assertEquals("重新获取", text(main, R.id.tv_refresh));

        main.findViewById(R.id.tv_refresh).performClick();
        assertEquals(INNER_PAGE, web(main).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsTheQueryPage() throws Exception {
        MainActivity main = cardPageLoaded();
        String queryUrl = web(main).getLastLoadedUrl();
        webView(main).loadUrl(INNER_PAGE);

        // onRefresh reloads the query URL from detection, not the inner page now shown.
        main.onRefresh();
        assertEquals(queryUrl, web(main).getLastLoadedUrl());
        load(main, queryUrl);
        assertEquals("加载成功", bubble(main));
    }

    @Test
    public void backGoesBackInTheHistoryAndLeavesFromTheFirstPage() throws Exception {
        MainActivity main = cardPageLoaded();
        // canGoBack stays true, so the back button and onBackPressed both go back in history: two
        // goBack calls, and the activity stays open.
        web(main).setCanGoBack(true);
        main.findViewById(R.id.rl_left).performClick();
        started(main, INNER_PAGE);
        main.onBackPressed();
        assertEquals(2, web(main).getGoBackInvocations());
        assertFalse(main.isFinishing());

        load(main, CARD_PAGE);
        // Once CARD_PAGE has loaded, back finishes the activity even though the shadow still
        // reports canGoBack as true.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main.findViewById(R.id.rl_right).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndCloses() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("关于", text(about, R.id.tv_bar_title));
        assertEquals("v1.0", text(about, R.id.tv_app_version));

        about.findViewById(R.id.rl_checkversion).performClick();
        // Beta.checkUpgrade shows this toast when called manually and not silently.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.rl_left).performClick();
        assertTrue(about.isFinishing());
    }
}
