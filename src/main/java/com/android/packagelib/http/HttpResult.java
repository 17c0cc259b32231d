/*
 * Plain holder for a response's error code, message, payload and raw text.
 */
package com.android.packagelib.http;

/**
 * 接口返回结果：{"errcode":…,"errmsg":…,"data":…}；text 保存原始文本。
 */
public class HttpResult {
    public int errcode;
    public String errmsg;
    public Object data;
    public String text;
}
