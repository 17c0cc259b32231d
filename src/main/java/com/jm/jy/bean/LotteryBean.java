package com.jm.jy.bean;

/**
 * 抽奖轮次（loadlottery 的 data 列表元素）。
 */
public class LotteryBean {

    /** 剩余积分 */
    public String lastpoin;
    public String lottery_id;
    /** 抽奖确认提示 */
    public String confirm;
}
