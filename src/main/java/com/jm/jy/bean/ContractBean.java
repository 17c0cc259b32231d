/*
 * Plain holder with getters and setters for a local contact's name, number and the two digit
 * strings that the dial-pad search matches typed digits against.
 */
package com.jm.jy.bean;

/**
 * 拨号盘搜索用的本地通讯录条目：号码、姓名、排序键的键盘数字（search）和单字拼音首字母的键盘数字（zimu）。
 */
public class ContractBean {

    private String name;
    private String phone;
    private String search;
    private String zimu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }
}
