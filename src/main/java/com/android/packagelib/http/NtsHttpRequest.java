/*
 * Lazy singleton that owns the Volley request queue and the API base domain, and adds the common
 * signed parameters to outgoing requests. request and RequestTag build an NtsFastRequest from
 * parameters passed through getAbsoluteParams, then enqueue it. The domain comes from the "config"
 * preferences, falls back to the home_url resource, and is changed in both places by setApiDomain.
 */
package com.android.packagelib.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.packagelib.R;
import com.android.packagelib.application.LibsApplication;
import com.android.packagelib.utils.MD5Util;
import com.android.packagelib.utils.MyLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class NtsHttpRequest {

    private static RequestQueue mQueue;
    
    private static NtsHttpRequest mBaseRequest = null;
    private static Context mContext = null;
    
    private SharedPreferences mSharedPreferences;
    private static final String KEY_API_DOMAIN = "api_domain";

    private String mApiDomain;
    
    private static final String USERNAME = "username";

    /**
     * Needs LibsApplication's onCreate to have run, since getInstance() is passed as the context.
     */
    public static NtsHttpRequest getInstance() {
        if (mBaseRequest == null) {
            mBaseRequest = new NtsHttpRequest(LibsApplication.getInstance());
        }
        return mBaseRequest;
    }

    /**
     * 初始化基础请求
     * 
     * @param context
     *            请求上下文
     */
    private NtsHttpRequest(Context context) {
        mContext = context;
        mQueue = Volley.newRequestQueue(mContext);
        mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // mApiDomain is still null here, so a missing key yields null and the resource default is
        // used, as it is for an empty stored string.
        String hostUrl = mSharedPreferences.getString(KEY_API_DOMAIN, mApiDomain);
        if (!TextUtils.isEmpty(hostUrl)) {
            mApiDomain = hostUrl;
        } else {
            mApiDomain = context.getString(R.string.home_url);
        }
    }

    public void setApiDomain(String url) {
        mApiDomain = url;
        // commit writes synchronously, so the new domain is stored before this method returns.
        mSharedPreferences.edit().putString(KEY_API_DOMAIN, url).commit();
    }

    public String getApiDomain() {
        return mApiDomain;
    }

    public void get(String url, Map<String, String> params, Class<?> responseType, HttpCallBackListener mListener) {
        // Note that get and post take the listener and class in different orders.
        request(Request.Method.GET, url, params, mListener, responseType);
    }

    public void post(String url, Map<String, String> params, HttpCallBackListener mListener, Class<?> responseType) {
        request(Request.Method.POST, url, params, mListener, responseType);
    }

    public void request(int method, String url, Map<String, String> params, HttpCallBackListener mListener, Class<?> responseType) {
        // The params carry passwords, so only the url is logged.
        Log.i("http", url);
        NtsFastRequest ntsFastRequest = new NtsFastRequest(method, url, getAbsoluteParams(params), mListener, responseType);
        // NtsFastRequest ignores this policy and sets its own, which has the same values.
        ntsFastRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        mQueue.add(ntsFastRequest);
    }
    
    public void RequestTag(int method, String url, Map<String, String> params, HttpCallBackListener mListener,
                           Class<?> responseType, String tag) {
        MyLog.e("http", url);
        NtsFastRequest ntsFastRequest = new NtsFastRequest(method, url, getAbsoluteParams(params), mListener, responseType);
        // The tag lets callers drop this request through the queue's cancelAll(tag).
        ntsFastRequest.setTag(tag);
        ntsFastRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        mQueue.add(ntsFastRequest);
    }

    /**
     * Mutates and returns the caller's map. A null map becomes an empty map with nothing added.
     * Otherwise appid, timeline in seconds and a default password of "1" are merged in; the
     * default is skipped when a password is given or when the deletepassword marker is present,
     * and that marker is removed. The sign is the lowercase MD5 of HttpTool's sorted-value text,
     * computed before sign is added, so it does not cover itself.
     */
    private Map<String, String> getAbsoluteParams(Map<String, String> params) {
        // 对params进行添加新的内容
        String sign;
        if (null == params) {
            params = new HashMap<String, String>();
        } else {
            // Stores the username on every signed request, or null when none was passed.
            mSharedPreferences.edit().putString(USERNAME, params.get(USERNAME)).commit();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("appid", LibsApplication.instance.getString(R.string.appid));
            if (params.containsKey("deletepassword")) {
                params.remove("deletepassword");
            } else if (!params.containsKey("password")) {
                paramMap.put("password","1");
            }
            paramMap.put("timeline", "" + new Date().getTime() / 1000);
            if (params != null) {
                params.putAll(paramMap);
                sign = MD5Util.MD5(HttpTool.caculateSign(params)).toLowerCase();
                params.put("sign", sign);
            } else {
                sign = MD5Util.MD5(HttpTool.caculateSign(paramMap)).toLowerCase();
                paramMap.put("sign", sign);
                params = paramMap;
            }
        }
        return params;
    }

    public void cancelRequest() {
        mQueue.cancelAll(mBaseRequest);
    }
}
