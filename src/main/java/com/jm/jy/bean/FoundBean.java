package com.jm.jy.bean;

/**
 * "发现"抽屉列表，每一项为 FoundBean.data。
 */
public class FoundBean {

    public static class data {
        /** 显示文字 */
        public String text;
        /** 图标 drawable 资源 id */
        public int drawer_icon;
    }
}
