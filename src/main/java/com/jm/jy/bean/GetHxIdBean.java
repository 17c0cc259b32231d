/*
 * Public string fields with no methods, set directly by whoever builds it.
 */
package com.jm.jy.bean;

/**
 * 按号码查询到的环信用户（搜索好友列表元素）。
 */
public class GetHxIdBean {

    /** 手机号 */
    public String acctname;
    public String name;
    public String head_ico;
    public String hx_id;
}
