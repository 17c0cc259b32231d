package com.jm.jy.bean;

/**
 * 环信好友资料（getImInfo 的 data 列表元素），NtsApplication 按手机号和 hx_id 建表。
 */
public class HxImInFo {

    public String imid;
    public String hx_id;
    /** 手机号 */
    public String acctname;
    public String birthday;
    public String constellation;
    public String sign;
}
