/*
 * Builds the server endpoint URLs from one shared base address. The base starts as a string
 * resource. The singleton's constructor replaces it with the "domain" value saved in the
 * "serverconfig" preferences, and setBaseUrl can replace it again later. Each endpoint getter
 * passes a relative path through jointUrl, which adds a scheme and a slash when they are missing.
 * The class also holds cipher values read from resources and a helper that reads the app's version
 * code.
 */
package com.jm.jy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;

public class AppConfig {

    /**
     * Cached copy of the holder's instance; getInstance fills it on the first call.
     */
    private static AppConfig _instance;

    public static AppConfig getInstance() {
        // 单例由静态内部类持有，首次访问时才创建
        if (_instance == null) {
            // Reading Config.instance initializes the nested holder class, which runs the
            // constructor once; by then AppConfig's static fields, including HOME_URL, are already
            // set.
            _instance = Config.instance;
        }
        return _instance;
    }

    private static final class Config {

        public final static AppConfig instance = new AppConfig();
    }

    /**
     * Default base address from resources. It is static, so the constructor, setBaseUrl and every
     * getter share this one value; NtsApplication must already exist when AppConfig is first
     * loaded.
     */
    private static String HOME_URL = NtsApplication.getInstance().getString(R.string.home_url);

    private AppConfig(){
        // A "domain" saved in the private "serverconfig" preferences overrides the resource
        // default; when the key is absent, the current HOME_URL is kept.
        SharedPreferences config = NtsApplication.getInstance().getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
        HOME_URL = config.getString("domain",HOME_URL);
    }

    public void setBaseUrl(String host){
        // Affects every later getter call; nothing here writes the new host back to preferences,
        // so a fresh constructor run starts again from the saved or resource value.
        HOME_URL = host;
    }

    public String getBaseUrl(){
        return jointUrl("");
    }

    private String jointUrl(String api){
        StringBuffer temp = new StringBuffer();
        if( !HOME_URL.startsWith("http://") && !HOME_URL.startsWith("https://")){
            temp.append("http://");
        }
        temp.append(HOME_URL);
        if( !HOME_URL.endsWith("/")){
            temp.append("/");
        }
        temp.append(api);
        return temp.toString();
    }

    /**用户登录步骤1*/
    public String getLOGIN_URL_STEP1(){
        return jointUrl("api/loginStep1");
    }

    /**用户登录步骤2*/
    public String getLOGIN_URL_STEP2(){
        return jointUrl("api/loginStep2");
    }

    /**用户登录，版本1*/
    public String getUSERLOINVER1(){
        return jointUrl("api/userloginVer1");
    }

    /**用户登录后重新发送验证码接口*/
    public String getREPLAY_LISTEN(){
        return jointUrl("api/reloadCodeByLogin");
    }

    /**加载动态列表*/
    public String getLOADQZONELIST(){
        return jointUrl("api/LoadQzoneList");
    }

    /**点赞接口*/
    public String getPRAISECLICK(){
       return jointUrl("api/praiseclick");
    }

    /**加载动态最新数据*/
    public String getLOADQZONEDATA(){
      return jointUrl("api/LoadQzoneData");
    }

    /**发布动态*/
    public String getPUBLISHCAUSERIE(){
       return jointUrl("api/qzoneissued");
    }

    /**删除动态*/
    public String getQZONEDELETE(){
       return jointUrl("api/qzonedel");
    }

    /**投诉提交*/
    public String getFEEDBACK(){
      return jointUrl("api/feedback");
    }

    /**赠送会员充值*/
    public String getCARDPAY(){
       return jointUrl("api/payment");
    }

    /**版本升级检测接口*/
    public String getQUERYUPDATE(){
      return jointUrl("api/clientVersion");
    }

    /**开通会员接口*/
    public String getOPENVIP(){
       return jointUrl("api/openVip");
    }

    /**关闭会员接口*/
    public String getCLOSEVIP(){
      return jointUrl("api/closeVip");
    }

    /**动态图片保存接口*/
    public String getSAVECAUSERIEIMG(){
      return jointUrl("api/qzoneimgsave");
    }

    /**查询指定用户环信ID接口*/
    public String getQUERYIMFRIEND(){
       // Uses the same path as getGETHUANXINID, so both getters return identical URLs.
       return jointUrl("api/gethuanxinid");
    }

    /**动态评论发布接口*/
    public String getCOMMENTISSUED(){
      return jointUrl("api/commentissued");
    }

    /**获取用户环信id的信息接口*/
    public String getGETIMINFO(){
       return jointUrl("api/getImInfo");
    }

    /**环信消息推送成功回调通知*/
    public String getCALLBACK(){
       return jointUrl("api/callback");
    }

    /**编辑个人信息接口*/
    public String getPERSONINFOEDIT(){
      return jointUrl("api/personalinfoedit");
    }

    /**后台登录接口*/
    public String getMANAGER_LOGIN_URL(){
        return jointUrl("api/agentlogin");
    }

    /**主播语音充值接口*/
    public String getAIR_PAY_URL(){
       return jointUrl("api/moneyPay");
    }

    /**上传主播图片*/
    public String getSAILS_IMG_UPLOAD(){
        return jointUrl("api/UploadAgentImgver1");
    }

    /**在线抽奖接口*/
    public String getLOTTERYONLINE(){
        return jointUrl("api/lottery");
    }

    /**随机匹配*/
    public String getMATCHFRIENDS(){
        return jointUrl("api/matchfriends");
    }

    /**获取礼物列表接口*/
    public String getLOADGIFTS(){
        return jointUrl("api/loadgift");
    }

    /**删除会话数据库*/
    public String getFRIENDDEL(){
        return jointUrl("api/frienddel");
    }

    /**添加会话数据库*/
    public String getFRIENDADD(){
        return jointUrl("api/friendsadd");
    }

    /**查询指定用户环信ID*/
    public String getGETHUANXINID(){
        return jointUrl("api/gethuanxinid");
    }

    /**赠送礼物接口*/
    public String getHANDSELFGIFT(){
        return jointUrl("api/handselgift");
    }

    /**搜索已经的环信ID列表*/
    public String getSEARCHIMUSER(){
        return jointUrl("api/searchImUsers");
    }

    /**排行榜接口*/
    public String getGIFTTOP(){
        return jointUrl("api/giftTop");
    }

    /**加载系统消息*/
    public String getLOADSYSTEMIM(){
        return jointUrl("api/LoadSystemIm");
    }

    /**分享接口*/
    public String getQZONESHARE(){
        return jointUrl("api/qzoneshare");
    }

    /**加载抽奖轮数接口*/
    public String getLOADLOTTERY(){
        return jointUrl("api/loadlottery");
    }

    /**实时更新个人信息*/
    public String getREFRESHUSERINFO(){
        return jointUrl("api/refreshUserInfo");
    }

    /**快速注册接口*/
    public String getQUICKREG(){
        return jointUrl("api/quickreg");
    }

    /**上传异常信息接口*/
    public String getUPLOADEXCEPTION(){
        return jointUrl("api/uploadexceptionver1");
    }

    /**动态举报接口*/
    public String getREPORTCAUSERIE(){
        return jointUrl("api/informagainst");
    }

    public String getLOADADSIMG(){
        return jointUrl("api/loadadsimg");
    }

    /**上传手机号码接口*/
    public String getAUTHMOBILE(){
        return jointUrl("api/AuthMobile");
    }

    /**语音验证接口*/
    public String getCALLERVOICEVERIFY(){
        return jointUrl("api/CallerVoiceVerify");
    }
    
    /**推荐我的wap二维码页接口*/
    public String getREGISTTOPEOPLE(){
    	// Unlike the other paths, this one sits under wap/ and ends with a slash, so text a caller
    	// appends becomes the last path segment.
    	return jointUrl("wap/recommendreg/uid/");
    }

    /**推荐日志纪录统计*/
    public String getRECOMMENDLOG(){
        return jointUrl("api/recommendreglog");
    }

    /**获取动态域名*/
    public String getDomainListUrl(){
        // Fixed absolute URL, not built through jointUrl, so it ignores HOME_URL and setBaseUrl.
        return "http://feeds.qzone.qq.com/cgi-bin/cgi_rss_out?uin=1234567890";
    }

    public String getReportlogUrl(){
        // Also fixed, so it is unaffected by any base address change.
        return "http://web.reporting.example:120/getdo/report";
    }

    public final static String PASS_WORD = "1"; //密码

    /**
     * Both cipher values are read from string resources once, at class initialization, which again
     * requires NtsApplication to be available.
     */
    public final static String DES_IV = NtsApplication.getInstance().getString(R.string.des_id);

    public final static String DES_KEY = NtsApplication.getInstance().getString(R.string.des_key);

    /**
     * 获取版的version code，失败时返回-1
     */
    public static int getVerCode(Context context) {
        // Stays -1 when the package lookup throws; every exception is swallowed, so callers must
        // treat -1 as an unknown version.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return verCode;
    }

}
