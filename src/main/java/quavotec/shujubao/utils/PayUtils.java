/*
 * Pays an order through WeChat or Alipay. pay posts the order number as JSON, and the server
 * replies with either a WeChat prepay object or an Alipay order string under "msg". A type of "0"
 * selects payByWX and any other value selects payByZHB. Failures in the request, a non-1 status,
 * or JSON parsing all end in the same payFailed toast. The WeChat path only sends the request,
 * while the Alipay path returns its result map to the caller's listener on the main thread.
 */
package quavotec.shujubao.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import quavotec.shujubao.entry.OrderInfoParmas;

//订单支付：type "0" 微信，"1" 支付宝
public class PayUtils {
    /**
     * Used to create the API, to register it and as the request's appId, so all three always
     * match.
     */
    private static final String WX_APP_ID_ONE = "YOUR_WX_APP_ID";

    /**
     * Called only on the Alipay path, on the main thread, with the map returned by PayTask.payV2.
     */
    public interface OnAliPayListener {
        void onResult(Map<String, String> result);
    }

    /**
     * type must be non-null because type.equals is called on it; listener is never used when type
     * is "0".
     */
    public static void pay(final Activity activity, String order, final String type, final OnAliPayListener listener) {
        OkHttpUtils.postString()
                .url("https://sjb.example/maxApi.php?s=/AppPayApi/setOrder")
                .content(new Gson().toJson(new OrderInfoParmas(order)))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        payFailed(activity);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a "status" key throws JSONException, which the catch
                            // below turns into payFailed.
                            if (jsonObject.getInt("status") == 1) {
                                if (type.equals("0")) {
                                    // "msg" is read as an object here and as a string for Alipay;
                                    // the wrong shape throws JSONException and also ends in
                                    // payFailed.
                                    payByWX(activity, jsonObject.getJSONObject("msg"));
                                } else {
                                    payByZHB(activity, jsonObject.getString("msg"), listener);
                                }
                            } else {
                                payFailed(activity);
                            }
                        } catch (JSONException e) {
                            // This also catches JSONExceptions thrown by payByWX when a prepay
                            // field is missing.
                            e.printStackTrace();
                            payFailed(activity);
                        }
                    }
                });
    }

    private static void payFailed(Activity activity) {
        Toast.makeText(activity, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    private static void payByWX(Activity activity, JSONObject orderInfo) throws JSONException {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID_ONE, true);
        iwxapi.registerApp(WX_APP_ID_ONE);
        PayReq request = new PayReq();
        request.appId = WX_APP_ID_ONE;
        request.partnerId = orderInfo.getString("partnerid");
        request.prepayId = orderInfo.getString("prepayid");
        // This is the fixed package value used by WeChat app-payment requests.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = orderInfo.getString("noncestr");
        // The timestamp is read as an int and then turned into the string that PayReq expects.
        request.timeStamp = orderInfo.getInt("timestamp") + "";
        request.sign = orderInfo.getString("sign");
        // checkArgs validates the filled fields locally; if they are invalid, a toast is shown and
        // nothing is sent.
        if (request.checkArgs()) {
            iwxapi.sendReq(request);
        } else {
            Toast.makeText(activity, "\u53c2\u6570\u9519\u8bef", Toast.LENGTH_SHORT).show();
        }
    }

    private static void payByZHB(final Activity activity, final String info, final OnAliPayListener listener) {
        // payV2 blocks until the Alipay flow finishes, so it must run off the main thread; true
        // asks it to show a loading indicator.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(info, true);
                // The result is posted to the main looper so the listener can update the UI
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }).start();
    }
}
