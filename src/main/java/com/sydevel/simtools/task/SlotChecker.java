/*
 * Checks whether the SIM in one slot is a built-in card. run() reads the slot's ICCID and reposts
 * itself every second while that read is null. Once it has an ICCID, it sends a signed GET to the
 * api_host from Prefs and parses a JSON answer holding code and builtIn. A built-in card is cached
 * in Prefs under iccid and passed upper-cased to the listener, both on the handler's thread. A
 * card that is not built-in goes to the listener as "-11111" for the first slot and to the handler
 * as a message for the second; request and parse failures always become handler message 3 or 2.
 */
package com.sydevel.simtools.task;

import android.content.Context;
import android.os.Handler;

import com.sydevel.simtools.utils.Prefs;
import com.sydevel.simtools.utils.SignUtil;
import com.sydevel.simtools.utils.SimInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 检测一个卡槽是否内置卡；handler消息：0 无内置卡，1 无SIM卡，2 获取数据失败，3 网络请求异常
public class SlotChecker implements Runnable {

    public interface PageListener {
        void onSimSlotResult(String iccId);
    }

    private Context context;
    private Handler handler;
    private PageListener listener;
    /**
     * Retries left, counted down on this same instance across reposts: tries 3 allows at most four
     * reads about a second apart.
     */
    private int tries;
    private boolean firstSlot;

    public SlotChecker(Context context, Handler handler, PageListener listener, int tries, boolean firstSlot) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.tries = tries;
        this.firstSlot = firstSlot;
    }

    @Override
    public void run() {
        final String iccid = SimInfo.getIccid(context, firstSlot ? 0 : 1);
        if (iccid == null) {
            // SIM卡可能还未就绪，一秒后再读
            if (tries-- > 0) {
                handler.postDelayed(this, 1000L);
            } else {
                // Message 1 (no SIM) only when slot 0 is empty too, otherwise 0; for the first
                // slot onNotBuiltIn ignores the message.
                onNotBuiltIn(SimInfo.getIccid(context, 0) == null ? 1 : 0);
            }
            return;
        }

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String url = String.format("%s?userId=%s&num=%s&num_type=iccid&timestamp=%s&sign=%s",
                Prefs.getString("api_host", "http://api.ext.m-m10086.com"), "YOUR_USER_ID", iccid, timestamp,
                SignUtil.sign(timestamp));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is parsed before the status is checked, so a body that is not
                        // JSON, or one that lacks code or builtIn, throws into the catch and gives
                        // message 2.
                        try (ResponseBody body = response.body()) {
                            JSONObject answer = new JSONObject(body.string());
                            if (!response.isSuccessful() || answer.getInt("code") != 0) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            final boolean builtIn = answer.getBoolean("builtIn");
                            // Posted so that the Prefs write and the listener call run on the
                            // handler's thread, not on OkHttp's callback thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (builtIn) {
                                        Prefs.putString("iccid", iccid.toUpperCase());
                                        listener.onSimSlotResult(iccid.toUpperCase());
                                    } else {
                                        onNotBuiltIn(0);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    private void onNotBuiltIn(int message) {
        if (firstSlot) {
            listener.onSimSlotResult("-11111");
        } else {
            handler.sendEmptyMessage(message);
        }
    }
}
