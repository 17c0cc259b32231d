package com.jm.jy.bean;

/**
 * 发布动态（qzoneissued）的 data：tag 用于随后上传该动态的图片。
 */
public class UploadDynimacBean {

    public String tag;
}
