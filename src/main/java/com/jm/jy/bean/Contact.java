package com.jm.jy.bean;

/**
 * 通讯录联系人，NtsApplication 中的联系人列表元素。
 */
public class Contact {
}
