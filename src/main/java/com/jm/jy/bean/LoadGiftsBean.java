package com.jm.jy.bean;

/**
 * 礼物（loadgift 的 data 列表元素）。
 */
public class LoadGiftsBean {

    public String imgurl;
    public String name;
    public String price;
}
