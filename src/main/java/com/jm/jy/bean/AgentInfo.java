package com.jm.jy.bean;

/**
 * 代理后台登录/图片上传接口返回的代理信息（agentlogin、UploadAgentImgver1 的 data），
 * 也以 JSON 缓存在 "agent_info" 中。
 */
public class AgentInfo {

    /** 回拨等待页图片 */
    public String callimg;
    /** 广告图片 */
    public String header_ico;
    /** 拨号页图片 */
    public String dial_ico;
    /** 余额 */
    public String balance;
    /** 到期时间 */
    public String close_moneytime;
}
