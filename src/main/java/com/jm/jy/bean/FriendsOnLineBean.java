/*
 * Public string fields with no methods, set directly by whoever builds the list.
 */
package com.jm.jy.bean;

/**
 * 在线好友列表元素。
 */
public class FriendsOnLineBean {

    public String name;
    public String age;
    public String sign;
    /** "0" 男，其他女 */
    public String sex;
    public String head_ico;
}
