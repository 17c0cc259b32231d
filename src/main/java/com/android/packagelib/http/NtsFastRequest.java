/*
 * Volley request that sends form parameters with signed identifying headers, decodes the JSON
 * reply into an HttpResult, and hands both successes and failures to one HttpCallBackListener.
 * parseNetworkResponse runs on a network thread and fills the result field; deliverResponse or
 * deliverError then calls onBack on the delivery thread. On failure the same result object is
 * reused with a numeric code and message, and the NtsHttpRequest singleton is asked to cancel
 * requests.
 */
package com.android.packagelib.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.packagelib.R;
import com.android.packagelib.application.LibsApplication;
import com.android.packagelib.utils.AppUtils;
import com.android.packagelib.utils.MD5Util;
import com.android.packagelib.utils.MyLog;
import com.android.packagelib.utils.MyToast;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NtsFastRequest extends Request<HttpResult> implements
        Response.ErrorListener {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    private final HttpCallBackListener mListener;
    private Class<?> responseType;
    /**
     * Shared between parsing and error delivery; after a failed parse it may still hold the raw
     * body text set in parseNetworkResponse.
     */
    private HttpResult result;
    private Map<String, String> parameters;
    String data;

    public NtsFastRequest(String url, Map<String, String> params,
            HttpCallBackListener listener, Class<?> responseType) {
        // A null params map selects GET; any map selects POST.
        this(params == null ? Method.GET : Method.POST, url, params, listener,
                responseType);
    }

    public NtsFastRequest(int method, String url, Map<String, String> params,
            HttpCallBackListener listener, Class<?> responseType) {
        // No error listener is passed, because errors are handled by the deliverError override.
        super(method, url, null);
        mListener = listener;
        this.responseType = responseType;
        result = new HttpResult();
        this.parameters = params;
    }

    /**
     * 请求获得到的返回值
     */
    @Override
    protected Response<HttpResult> parseNetworkResponse(
            NetworkResponse response) {
        Response<HttpResult> ret;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Saved first, so the raw body stays on the result if the JSON parse below throws.
            result.text = jsonString;
            Log.i("http", "result = " + jsonString);
            // Replaces the field with a fresh object, so from here on the error path sees the
            // parsed one.
            result = JSON.parseObject(jsonString, HttpResult.class);
            if (result.errcode == 0) {
                // With errcode 0, data is re-serialized and parsed into responseType: a JSON
                // object becomes one instance, an array becomes a list of them, and other values
                // stay as parsed. A missing data field throws here and becomes a ParseError.
                result.text = result.data.toString();
                result.errmsg = result.text;
                if (result.data instanceof JSONObject) {
                    result.data = JSON.parseObject(result.text, responseType);
                } else if (result.data instanceof JSONArray) {
                    result.data = JSON.parseArray(result.text, responseType);
                }
            }
            // Non-zero errcodes are delivered as success too, with the server's data and errmsg
            // untouched.
            ret = Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        } catch (Exception je) {
            ret = Response.error(new ParseError(je));
        }

        return ret;
    }

    @Override
    protected void deliverResponse(HttpResult response) {
        if (mListener != null) {
            // Exceptions thrown by the listener are logged and go no further.
            try {
                mListener.onBack(response);
            } catch (Exception e) {
                MyLog.e("error :" + e.getMessage());
            }
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        Log.e("http", error.getMessage(), error.fillInStackTrace());
        // Maps Volley error types to local codes; NoConnectionError subclasses NetworkError, so it
        // also gets 10007, and a timeout additionally shows a toast.
        if (error instanceof NetworkError) {
            result.errcode = 10007;
        } else if (error instanceof ParseError) {
            result.errcode = 10008;
            result.errmsg = "数据解析出错。";
        } else if (error instanceof AuthFailureError) {
            result.errcode = 10001;
            result.errmsg = "认证失败。";
        } else if (error instanceof ServerError) {
            result.errcode = 10003;
            result.errmsg = "服务器错误。";
        } else if (error instanceof TimeoutError) {
            result.errcode = 10010;
            result.errmsg = "请求超时。";
            MyToast.showShort(LibsApplication.getInstance(),
                    "请求超时");
        } else {
            result.errcode = 10011;
            result.errmsg = "其他未知异常。";
        }
        Log.i("http", "........errcode = " + result.errcode + "...errmsg = "
                + result.errmsg + "........");
        if (mListener != null) {
            try {
                mListener.onBack(result);
            } catch (Exception e) {}
        }
        NtsHttpRequest.getInstance().cancelRequest();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * 请求头，设置User-Agent、版本、包名、packageid及头部签名
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The same values feed both the plain headers and headersign, which is the MD5 of agent,
        // version, package name, packageid and app_key concatenated in that order; app_key is sent
        // only inside the hash.
        int version = AppUtils.getVerCode(LibsApplication
                .getInstance());
        String packName = AppUtils.getPackageName(LibsApplication
                .getInstance());
        String packageid = LibsApplication.getInstance().getString(
                R.string.packageid);
        String app_key = LibsApplication.getInstance().getString(
                R.string.app_key);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent",
                LibsApplication.getInstance().usePostAgent());
        headers.put("version", String.valueOf(version));
        headers.put("packagename", packName);
        headers.put("packageid", packageid);
        String s = MD5Util.MD5(LibsApplication.getInstance()
                .usePostAgent()
                + String.valueOf(version) + packName + packageid + app_key);
        headers.put("headersign", s);
        return headers;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // For POST, Volley form-encodes this map into the body; maps built through NtsHttpRequest
        // already carry appid, timeline and sign.
        return parameters;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // The one policy set in setRetryPolicy, kept across retries: 20000 ms timeout, 1 retry,
        // backoff multiplier 1, so the retry waits 40 s, about 60 s in all.
        return super.getRetryPolicy();
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored, and every request gets a 20000 ms timeout, one retry and
        // backoff multiplier 1.
        RetryPolicy rp = new DefaultRetryPolicy(20000, 1, 1f);
        super.setRetryPolicy(rp);
        return null;
    }

}
