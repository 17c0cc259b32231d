/*
 * Maps the referral log response: an error message plus entries, each holding a referred account
 * and its registration time in seconds.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 推广记录（recommendreglog 的 data）：data 为记录列表。
 */
public class RecommendLogsBean {

    public String errmsg;
    public List<RecommendData> data;

    public static class RecommendData {
        /** 被推荐注册的账号（手机号） */
        public String acctname;
        /** 注册时间，秒 */
        public String created;
    }
}
