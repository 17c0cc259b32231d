/*
 * Plain data model of the first login step, with public string fields and static nested classes
 * for the profile, the app settings and the banner entries. Nothing here checks or converts the
 * values.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 登录第一步 errcode 为 0 时的 data：账户、个人资料（iminfo）、应用配置（app）和各处轮播图。
 * 也以 JSON 缓存在 "LoginData" 中。
 */
public class LoginStep1Code0 {

    public String balance;
    /** 金币 */
    public String point;
    /** 会员到期时间 */
    public String expdate;
    /** "1" 为会员 */
    public String vip1;
    /** 开通会员所需金额 */
    public String vip1NeedMoney;
    /**
     * The field shares its name with the nested class. Callers read it on an instance, as in
     * getLoginStep1Code0().iminfo.imid for the QR link.
     */
    public iminfo iminfo;
    public app app;
    /** 首页轮播 */
    public List<banner> banner;
    /** 拨号页轮播 */
    public List<banner> dial_banner;
    /** 推荐页轮播 */
    public List<banner> mainpic;

    /**
     * The nested classes are static, so they can be created without a LoginStep1Code0 instance.
     */
    public static class iminfo {
        public String imid;
        public String hx_id;
        public String hx_pass;
        /** 账号（手机号） */
        public String acctname;
        public String name;
        public String head_ico;
        public String sex;
        public String birthday;
        public String constellation;
        public String address;
        public String sign;
    }

    public static class app {
        public String appname;
        public String bulletin;
        public String hotcall;
        public String hotcall_tip;
        public String client_pay_url;
        public String client_shop_tip;
        public String client_shop_url;
        public String client_find_tip;
        public String recommend_msg;
        /** 回拨铃声 */
        public String callback_tones;
        /** 回拨等待图片 */
        public String callimg;
        /** 回拨遮挡图片 */
        public String shelterimg;
    }

    public static class banner {
        /** 图片地址 */
        public String ico;
        /** 点击打开的网页 */
        public String url;
    }
}
