/*
 * Public string fields and lists describing one post's detail, where the counts are kept as
 * strings.
 */
package com.jm.jy.bean;

import java.util.List;

/**
 * 动态详情（LoadQzoneData 的 data）：评论列表和点赞列表。
 */
public class LoadQzoneDataBean {

    /** 动态发布者用户 id */
    public String user_id;
    public String praise_num;
    public String comment_num;
    public List<comment> comment;
    public List<praise> praise;

    /**
     * A non-static inner class, so creating an instance needs an enclosing LoadQzoneDataBean.
     */
    public class comment {
        public String id;
        public String msg;
        /** 评论时间，秒 */
        public String created;
        public String comment_user_id;
        public String comment_nickname;
        /** 被回复者 id，"0" 表示评论动态本身 */
        public String comment_target_user_id;
        public String comment_target_nickname;
        public String head_ico;
    }

    public class praise {
        public String praise_nickname;
    }
}
