package com.jm.jy.backinterface;

/**
 * 登录页各 Fragment 通知宿主 Activity 切换页签：select_id 为 -1 时用 username 登录，
 * 0 登录、1 验证、2 注册。
 */
public interface SelectFragmentCallBack {

    void selectLoginFragment(String username, int select_id);
}
