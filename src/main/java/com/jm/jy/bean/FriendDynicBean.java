package com.jm.jy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友圈动态（LoadQzoneList 的 data 列表元素），作为 "details" 放入 Intent，故可序列化。
 */
public class FriendDynicBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 动态 id */
    public String id;
    /** 发布者用户 id */
    public String user_id;
    public String nickname;
    /** 头像 */
    public String avatar;
    /** 发布时间，秒 */
    public String created;
    public String location;
    public String msg;
    /** 点赞数 */
    public String praise_num;
    /** "0" 未赞，"1" 已赞 */
    public String praise_status;
    /** 图片，整体作为 "image_urls" 放入 Intent */
    public List<files> files;

    public static class files implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 缩略图地址 */
        public String thumbnails_phone;
    }
}
