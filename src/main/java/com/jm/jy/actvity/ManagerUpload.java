/*
 * Lets an administrator pick three images (waiting, advertising and call), preview each one
 * cropped, and upload them as Base64 text together with the cached credentials. On start it fills
 * the image views and the balance and close-date labels. It uses the AgentInfo JSON cached under
 * agent_info, or, when upload_flag is set, a fresh login that rewrites that cache. Picking is
 * handed to SelectPicActivity with request codes 1, 4 and 5. onActivityResult turns each returned
 * path into a rotated, cropped JPEG string, and a successful upload sets upload_flag.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.dialog.CustomProgress;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.Base64Coder;
import com.android.packagelib.utils.ImageLoaderManager;
import com.android.packagelib.utils.ImageUtil;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.AgentInfo;
import com.jm.jy.myview.MyImageView;
import com.jm.jy.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ManagerUpload extends NtsBaseActivity implements View.OnClickListener {
    private Button select_waiting, select_call,
            manager_upload, manager_ad, manager_boss;
    private MyImageView image_waiting, image_ad, image_call;
    private Bitmap waitingbitmap, adbitmap, callbitmap;
    public static final int TO_SELECT_PHOTO = 1;
    /**
     * Static, so it is shared by every instance and holds the path of whichever image was picked
     * last.
     */
    public static String picPath = null;
    private ImageUtil imageUtil;
    private SharePreferceTool shareTool;
    private CustomProgress customProgress;
    private byte[] waitingBytes, adBytes, callBytes;
    private ImageLoaderManager imageLoaderManager;
    private TextView balcance_01, close_date01;
    private AgentInfo agent;
    /**
     * The Base64 strings that imgUploadParms sends. Each one stays an empty string until an image
     * is picked for it.
     */
    private String waitingfile = "";
    private String jmwfile = "";
    private String webfile = "";
    private String adfile = "";
    private String callfile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_manageruload);
        imageUtil = new ImageUtil();
        imageLoaderManager = new ImageLoaderManager(this);
        shareTool = NtsApplication.getInstance().getSpUtil();

        find();
        // Any exception thrown while reading or showing the cached info is only printed, and the
        // views keep their layout defaults.
        try {
            // upload_flag is true after a successful upload, so the cached agent_info may no
            // longer match the server, and a fresh login replaces it.
            if (shareTool.getBoolean("upload_flag")) {
                managerLogin();
            } else {
                getValue();
                imageLoaderManager.setViewImage(image_waiting,
                        agent.callimg);
                imageLoaderManager.setViewImage(image_ad,
                        agent.header_ico);
                imageLoaderManager.setViewImage(image_call,
                        agent.dial_ico);
                balcance_01.setText(agent.balance);
                close_date01.setText(agent.close_moneytime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the JSON text that the login callbacks store under agent_info.
     */
    private void getValue() {
        agent = JSON.parseObject(shareTool.getString("agent_info"),
                AgentInfo.class);
    }

    // 查询ID号
    private void find() {

        image_call = findViewById(R.id.image_call);
        manager_ad = findViewById(R.id.select_advice);
        balcance_01 = findViewById(R.id.balcance_01);
        close_date01 = findViewById(R.id.close_date01);


        image_waiting = findViewById(R.id.image_waiting);
        image_ad = findViewById(R.id.image_ad);
        image_waiting.setScaleType(ImageView.ScaleType.FIT_XY);
        select_waiting = findViewById(R.id.select_waiting);
        manager_upload = findViewById(R.id.manager_upload);
        manager_boss = findViewById(R.id.manager_join);
        select_call = findViewById(R.id.select_call);

        select_call.setOnClickListener(this);
        select_waiting.setOnClickListener(this);
        manager_upload.setOnClickListener(this);
        manager_boss.setOnClickListener(this);
        manager_ad.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

/**
     * 管理员登陆
     */
    public void managerLogin() {

        // Logs in again with the credentials that ManagerLoginActivity cached. AgentInfo.class is
        // passed, and the callback casts result.data to AgentInfo.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getMANAGER_LOGIN_URL(), managerLoginPars(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.errcode == 0) {
                    // Clearing the flag makes the next start use the cache written on the next
                    // line instead of logging in again. A non-zero errcode is ignored, and the
                    // views stay as they were.
                    shareTool.setCache("upload_flag", false);
                    shareTool.setCache("agent_info", result.errmsg);
                    agent = (AgentInfo) result.data;

                    imageLoaderManager.setViewImage(image_waiting, agent.callimg);
                    imageLoaderManager.setViewImage(image_ad, agent.header_ico);
                    imageLoaderManager.setViewImage(image_call, agent.dial_ico);
                    balcance_01.setText(agent.balance);
                    close_date01.setText(agent.close_moneytime);

                }
            }
        }, AgentInfo.class);
    }

    private Map managerLoginPars() {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", shareTool.getString("gent_name"));
        ps.put("password", shareTool.getString("agent_password"));
        return ps;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new stream is made on each call, and only the branch that runs writes to it, so each
        // byte array holds a single JPEG.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        switch (requestCode) {
            case TO_SELECT_PHOTO:
                // The intent data is read only when the picker returned RESULT_OK.
                if (resultCode == RESULT_OK) {
                    image_waiting.setImageBitmap(null);
                    picPath = data.getStringExtra("photo_path");
                    // The rotation degree read from the file is applied before cropping, so both
                    // the preview and the upload use the turned bitmap.
                    int degree = imageUtil.readPictureDegree(picPath);
                    waitingbitmap = new ImageUtil().getimage(picPath);
                    Bitmap newbitmap = imageUtil.rotaingImageView(degree,
                            waitingbitmap);
                    Bitmap iv_bitmap = imageUtil.ImageCrop(newbitmap);
                    image_waiting.setImageBitmap(iv_bitmap);
                    // The image is compressed as JPEG at quality 90, then Base64-encoded into the
                    // text sent as callimg.
                    iv_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    waitingBytes = baos.toByteArray();
                    waitingfile = new String(
                            Base64Coder.encodeLines(waitingBytes));

                }
                break;
            case 4:
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                if (resultCode == RESULT_OK) {
                    image_ad.setImageBitmap(null);
                    picPath = data.getStringExtra("photo_path");
                    int degree = imageUtil.readPictureDegree(picPath);
                    adbitmap = imageUtil.getimage(picPath);
                    Bitmap newbitmap = imageUtil.rotaingImageView(degree,
                            adbitmap);
                    // The bitmap is cropped, centred, to width/height equal to this ratio, cutting
                    // away either top and bottom or left and right.
                    double ratio = 1.6161616161616161;
                    int height = (int) (newbitmap.getWidth() / ratio);
                    Bitmap ad_bit;
                    // Example: a 1000x1000 bitmap gives 1000/ratio ≈ 618.75, which is ≤ 1000. So
                    // the crop keeps the full width and takes a band 618 pixels tall starting at y
                    // = (int)(381.25/2) = 190.
                    if (newbitmap.getWidth() / ratio <= newbitmap.getHeight()) {
                        ad_bit = Bitmap.createBitmap(newbitmap, 0,
                                (int) ((newbitmap.getHeight() - newbitmap
                                        .getWidth() / ratio) / 2), newbitmap
                                .getWidth(), (int) (newbitmap.getWidth() / ratio));
                    } else {
                        // Example: a 2000x1000 bitmap gives 1000*ratio ≈ 1616.16. The cast applies
                        // before the halving, so x = (int)383.84/2 = 191, and the band is 1616
                        // wide and the full 1000 tall.
                        ad_bit = Bitmap.createBitmap(newbitmap, (int) (newbitmap
                                        .getWidth() - newbitmap.getHeight() * ratio) / 2, 0,
                                (int) (newbitmap.getHeight() * ratio),
                                newbitmap.getHeight());
                    }
                    image_ad.setImageBitmap(ad_bit);
                    ad_bit.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    adBytes = baos.toByteArray();
                    // This text is sent as header_ico.
                    adfile = new String(Base64Coder.encodeLines(adBytes));
                }
                break;
            // Same centred ratio crop as request code 4, applied to the call image that is sent as
            // dial_ico.
            case 5:
                if (resultCode == RESULT_OK) {
                    image_call.setImageBitmap(null);
                    picPath = data.getStringExtra("photo_path");
                    int degree = imageUtil.readPictureDegree(picPath);
                    callbitmap = new ImageUtil().getimage(picPath);
                    Bitmap newbitmap = imageUtil.rotaingImageView(degree,
                            callbitmap);
                    double ratio = 1.6161616161616161;
                    int height = (int) (newbitmap.getWidth() / ratio);
                    Bitmap call_bit;
                    if (newbitmap.getWidth() / ratio <= newbitmap.getHeight()) {
                        call_bit = Bitmap.createBitmap(newbitmap, 0,
                                (int) ((newbitmap.getHeight() - newbitmap.getWidth() / ratio) / 2), newbitmap
                                .getWidth(), (int) (newbitmap.getWidth() / ratio));
                    } else {
                        call_bit = Bitmap.createBitmap(newbitmap, (int) (newbitmap
                                .getWidth() - newbitmap.getHeight() * ratio) / 2, 0,
                                (int) (newbitmap.getHeight() * ratio),
                                newbitmap.getHeight());
                    }
                    image_call.setImageBitmap(call_bit);
                    call_bit.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    callBytes = baos.toByteArray();
                    callfile = new String(Base64Coder.encodeLines(callBytes));

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_waiting:
                Intent intent = new Intent(this, SelectPicActivity.class);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.select_advice:
                Intent intent3 = new Intent(this, SelectPicActivity.class);
                startActivityForResult(intent3, 4);
                break;
            case R.id.select_call:
                Intent intent5 = new Intent(this, SelectPicActivity.class);
                startActivityForResult(intent5, 5);
                break;
            // The progress dialog is dismissed in the upload callback whatever errcode comes back.
            case R.id.manager_upload:
                customProgress = new CustomProgress(this,
                        "上传中...");
                customProgress.setCancelable(true);
                customProgress.show();
                sailsManagerImgUpload();
                break;
        }
    }

    /**
     * 图片上传
     */
    public void sailsManagerImgUpload() {
        // Sends all five image fields and the credentials in one request. On errcode 0,
        // upload_flag makes the next onCreate reload the agent info from the server. On failure,
        // the error is shown and the flag is cleared.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getSAILS_IMG_UPLOAD(), imgUploadParms(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                customProgress.dismiss();
                if (result.errcode == 0) {
                    shareTool.setCache("upload_flag", true);
                } else {
                    MyToast.showShort(ManagerUpload.this, result.errmsg);
                    shareTool.setCache("upload_flag", false);
                }
            }
        }, null);
    }

    /**
     * Images that were not picked are sent as empty strings.
     */
    private Map imgUploadParms() {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", shareTool.getString("gent_name"));
        ps.put("password", shareTool.getString("agent_password"));
        ps.put("callimg", waitingfile);
        ps.put("brand_ico", jmwfile);
        ps.put("wap_ico", webfile);
        ps.put("header_ico", adfile);
        ps.put("dial_ico", callfile);
        return ps;
    }
}
