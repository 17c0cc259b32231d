package com.jm.jy.bean;

/**
 * 收礼排行榜（giftTop 的 data 列表元素）。
 */
public class FriendRankingBean {

    public String hx_id;
    /** 手机号 */
    public String username;
    public String name;
    /** "0" 男，其他女 */
    public String sex;
    public String age;
    public String sign;
    /** 收礼指数 */
    public String num;
    public String head_ico;
}
