/*
 * Exercises the app's http library end to end against the test server that AppHarness supplies.
 * Each test posts through NtsHttpRequest or through a Volley queue of its own. The shared listener
 * drops each HttpResult into a one-slot array, which await polls and then clears. Because that
 * slot is shared, a test must await one answer before it sends the next request. The checks cover
 * a signed login step, passwords kept out of the log, refusal of body or header signs that no
 * longer match the values sent, the library's parse and connection error codes, and the timeout
 * policy's retry limit.
 */
package com.jm.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.HttpTool;
import com.android.packagelib.http.NtsFastRequest;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MD5Util;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.Volley;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.utils.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** The http library's rules (sign, header sign, error codes) through real requests to the stand-in server. */
public class HttpRequestTest extends AppHarness {

    /**
     * A one-element array, so the anonymous listener can write into it and await can read and
     * reset it; null means no answer has arrived yet.
     */
    private final HttpResult[] answer = new HttpResult[1];
    private final HttpCallBackListener listener = new HttpCallBackListener() {
        @Override
        public void onBack(HttpResult httpResult) {
            answer[0] = httpResult;
        }
    };

    /**
     * Polls through the harness's waitFor until the listener has stored a result. It then takes
     * the result and clears the slot, so the next call waits for a fresh answer instead of
     * returning this one again.
     */
    private HttpResult await() throws InterruptedException {
        waitFor("answer", () -> answer[0] != null);
        HttpResult result = answer[0];
        answer[0] = null;
        return result;
    }

    /**
     * Builds a new mutable map on each call, so a test can add or overwrite fields without
     * affecting another test.
     */
    private static Map<String, String> params(String username) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", username);
        ps.put("mode", "0");
        return ps;
    }

    @Test
    public void signedRequestAccepted() throws Exception {
        // The user is registered as verified on the server first, so the login step can succeed
        // and return that user's hx_id.
        server.addVerifiedUser("13900000001");
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOGIN_URL_STEP1(), params("13900000001"),
                listener, LoginStep1Code0.class);
        HttpResult result = await();
        assertEquals(0, result.errcode);
        // data is parsed into the class passed to post, which is why it can be cast to
        // LoginStep1Code0 here.
        assertEquals(server.users.get("13900000001").hx_id, ((LoginStep1Code0) result.data).iminfo.hx_id);
        // The header's device id: the platform's fixed MAC placeholder is no id.
        assertNotEquals("02:00:00:00:00:00", app.usePostAgent());
    }

    @Test
    public void passwordsNotLogged() throws Exception {
        Map<String, String> ps = params("13900000005");
        ps.put("password", "agentpw5");
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getMANAGER_LOGIN_URL(), ps, listener, null);
        await();
        // String.valueOf turns a null message into the text "null", so log items without a message
        // do not throw here.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("agentpw5"));
        }
    }

    @Test
    public void wrongSignsRefused() throws Exception {
        server.addVerifiedUser("13900000002");
        // A separate Volley queue bypasses NtsHttpRequest, so the test can send requests the
        // library would never build itself; the queue is stopped at the end.
        RequestQueue queue = Volley.newRequestQueue(app);
        String url = AppConfig.getInstance().getLOGIN_URL_STEP1();
        // Signed as the library signs, then a value changed after signing.
        Map<String, String> ps = params("13900000002");
        ps.put("appid", app.getString(R.string.appid));
        ps.put("password", "1");
        ps.put("timeline", "" + System.currentTimeMillis() / 1000);
        // The sign is the lowercase MD5 of HttpTool.caculateSign over every field put so far. For
        // that reason appid, password and timeline (whole seconds) must be in the map before it is
        // computed.
        ps.put("sign", MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase());
        // Changing username after signing leaves the old sign in the body. The server's own
        // computation therefore differs, and it answers 1001.
        ps.put("username", "13900000003");
        queue.add(new NtsFastRequest(url, ps, listener, LoginStep1Code0.class));
        HttpResult result = await();
        assertEquals(1001, result.errcode);
        assertEquals("签名错误", result.errmsg);

        // Right params, a header sign that does not match the headers.
        ps.put("username", "13900000002");
        queue.add(new NtsFastRequest(url, ps, listener, LoginStep1Code0.class) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Takes the headers NtsFastRequest builds, header sign included, and overwrites
                // version afterwards, so that sign no longer covers the values actually sent.
                Map<String, String> headers = super.getHeaders();
                headers.put("version", "2");
                return headers;
            }
        });
        result = await();
        assertEquals(1001, result.errcode);
        assertEquals("请求头签名错误", result.errmsg);
        queue.stop();
    }

    @Test
    public void errorCodes() throws Exception {
        // The server answers HTML outside /api/.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getREGISTTOPEOPLE() + "10001", params("13900000004"),
                listener, null);
        // The HTML page cannot be parsed as the library's JSON, so it reports 10008 and still
        // keeps the raw body in text.
        HttpResult result = await();
        assertEquals(10008, result.errcode);
        assertEquals("数据解析出错。", result.errmsg);
        assertTrue(result.text.contains("<html>"));

        // With the server stopped the request cannot connect, and the library reports 10007
        // instead of a server errcode.
        server.stop();
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOGIN_URL_STEP1(), params("13900000004"),
                listener, LoginStep1Code0.class);
        assertEquals(10007, await().errcode);
    }

    @Test
    public void timeoutGivesUpAfterOneRetry() throws Exception {
        // Volley asks the request for its policy again before each retry, as here.
        NtsFastRequest request = new NtsFastRequest(Request.Method.POST, "http://127.0.0.1/", params("13900000007"),
                listener, null);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // DefaultRetryPolicy(20000, 1, 1f): this first retry raises the attempt count from 0 to 1,
        // which is still within the limit of 1. The timeout grows by 20000 × 1f to 40000 ms.
        request.getRetryPolicy().retry(new TimeoutError());
        try {
            // The second retry makes the count 2, which is over the limit, so the policy rethrows
            // the TimeoutError it was given, as the catch expects.
            request.getRetryPolicy().retry(new TimeoutError());
            fail("retried a second time");
        } catch (TimeoutError expected) {
        }
    }
}
