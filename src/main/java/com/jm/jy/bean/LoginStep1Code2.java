package com.jm.jy.bean;

/**
 * 登录第一步 errcode 为 2（需要验证）时的 data。
 */
public class LoginStep1Code2 {

    /** 验证方式 */
    public String type;
}
