/*
 * Edits the signed-in user's profile: nickname, sex, area, signature, birthday, constellation and
 * avatar. `init` fills the form from the cached profile in the application's login data and wires
 * the listeners. The sex dialog, the date picker and the avatar picker (request 114) each write
 * back into the form or into `civAvatorfile`. Changing the birthday text recomputes the
 * constellation through `getXingZuo`. Tapping the right title runs `submitPersonalInfo`, which
 * posts the map built by `submitInfo` and closes the screen when the answer arrives. The saved
 * birthday kept in preferences seeds the date picker the next time it opens.
 */
package com.jm.jy.actvity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.customview.CircleImageView;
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
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.utils.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料编辑类
 */
public class PersonEditActivity extends NtsBaseActivity implements View.OnClickListener{
    private RelativeLayout base_right,relative_edit;
    private EditText etNickName,etArea,etSignature;
    private TextView tvSex,tvBirthday,tvNumber,tvTaurus;
    private CircleImageView civImg;
    /**
     * Points at the cached profile object from login data and is read only while filling the form
     * in `init`.
     */
    private LoginStep1Code0.iminfo editeIminfo;
    private NtsApplication ntsApplication;
    private MyDialog choiceSex;
    private String picPath=null;
    private CustomProgress customProgress;

    private SharePreferceTool shareTool;
    private ImageUtil imageUtil;
    private Bitmap civAvatorBitmap;
    /**
     * Base64 text of the cropped JPEG avatar. It stays empty until a picture comes back in
     * `onActivityResult` and is sent as `uploadimg`.
     */
    private String civAvatorfile="";
    private byte[] imageBytes;
    /**
     * `year`, `month` and `day` are shared by the birthday click, which seeds the picker, and
     * `Datelistener`, which stores the pick. `month` is zero-based as DatePickerDialog expects.
     */
    private int year;
    private int month;
    private int day ;
    private Uri imgUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personedit);
        ntsApplication=NtsApplication.getInstance();
        SetMidTitle("编辑资料");
        SetRightTitle("确定");
        Back_Finsh();
        shareTool=ntsApplication.getSpUtil();
        imageUtil=new ImageUtil();
        new ImageLoaderManager(this);
        editeIminfo=ntsApplication.getLoginStep1Code0().iminfo;
        init();
    }
    private void init(){
        base_right=findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        relative_edit=findViewById(R.id.relative_edit);//选择头像
        etNickName=findViewById(R.id.et_name_edite);
        tvSex=findViewById(R.id.tv_sex_edite);
        etArea=findViewById(R.id.et_area_edite);
        etSignature=findViewById(R.id.et_signature_edite);
        civImg=findViewById(R.id.person_civ);
        tvBirthday=findViewById(R.id.tv_birthday_edite);
        tvTaurus=findViewById(R.id.tv_taurus_edite);
        tvNumber=findViewById(R.id.tv_user_phone_number);
        tvNumber.setText(shareTool.getString("username"));
        // An empty address shows a placeholder. That placeholder is what `submitInfo` sends as
        // `address` unless the user edits it.
        if(editeIminfo.address.equals("")){
            etArea.setText("未知");
        }else {
            etArea.setText(editeIminfo.address);
        }
        tvBirthday.setText(editeIminfo.birthday);
        // The nickname box is filled from `name`, but only when `acctname` is non-empty.
        if(!editeIminfo.acctname.equals("")){
            etNickName.setText(editeIminfo.name);
        }
        // Sex "0" shows 男; any other value, empty included, shows 女. `submitInfo` maps them back
        // to "0" and "1".
        if(editeIminfo.sex.equals("") ||!editeIminfo.sex.equals("0")){
            tvSex.setText("女");
        }else {
            tvSex.setText("男");
        }

        if(!editeIminfo.constellation.equals("")){
            tvTaurus.setText(editeIminfo.constellation);
        }else {
            tvTaurus.setText("");
        }

        if(!editeIminfo.sign.equals("")){
            etSignature.setText(editeIminfo.sign);
        }else {
            etSignature.setText("");
        }
        // Starts the avatar load only after the form is filled, since its callbacks write into
        // `civImg`.
        initImageLoader();
        base_right.setOnClickListener(this);
        relative_edit.setOnClickListener(this);
        civImg.setOnClickListener(this);
        etNickName.setOnClickListener(this);
        tvSex.setOnClickListener(this);
        etArea.setOnClickListener(this);
        etSignature.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvTaurus.setOnClickListener(this);


        // The watcher is added after the initial `setText` calls, so the stored constellation is
        // shown at first. Each later birthday change, such as a date picker pick, replaces it with
        // the value computed by `getXingZuo`.
        tvBirthday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTaurus.setText(getXingZuo(tvBirthday.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void initImageLoader(){
        ImageLoader imageLoader=ImageLoader.getInstance();
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // `loadImage` has no target view, so the callbacks set the bitmap themselves. A failure
        // clears the image instead of leaving the old one.
        imageLoader.loadImage(ntsApplication.getLoginStep1Code0().iminfo.head_ico,options,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                civImg.setImageBitmap(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                civImg.setImageBitmap(loadedImage);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.base_right://修改个人资料
                // The progress dialog is kept in a field because `submitPersonalInfo`'s callback
                // dismisses it.
                customProgress = new CustomProgress(this, "修改中...");
                customProgress.setCancelable(true);
                customProgress.show();
                submitPersonalInfo();
                break;
            case R.id.relative_edit://选择头像
                Intent intent=new Intent(this,SelectPicActivity.class);
                // Request code 114 is the value `onActivityResult` matches to read back the chosen
                // photo path.
                startActivityForResult(intent, 114);
                break;
            case R.id.tv_sex_edite:
                // Builds the sex dialog from the choice_sex layout. Its two boxes start checked to
                // match the current label.
                View view=LayoutInflater.from(this).inflate(R.layout.choice_sex,null);
                final CheckBox girl=view.findViewById(R.id.choice_femail);
                final CheckBox boy=view.findViewById(R.id.choice_mail);
                if(tvSex.getText().toString().equals("男")){
                    boy.setChecked(true);
                    girl.setChecked(false);
                }else {
                    boy.setChecked(false);
                    girl.setChecked(true);
                }
                // A click first toggles the clicked box itself; this listener then sets both boxes
                // explicitly. For example, with boy checked, tapping girl leaves only girl
                // checked, and tapping it again leaves only boy checked.
                girl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (boy.isChecked()){
                            boy.setChecked(false);
                            girl.setChecked(true);
                        }else {
                            boy.setChecked(true);
                            girl.setChecked(false);
                        }
                    }
                });
                boy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (girl.isChecked()){
                            boy.setChecked(true);
                            girl.setChecked(false);
                        }else {
                            boy.setChecked(false);
                            girl.setChecked(true);
                        }
                    }
                });
                //二级界面
                choiceSex=new MyDialog(this, "选择性别", view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (girl.isChecked()){
                            tvSex.setText("女");
                        }else if(boy.isChecked()){
                            tvSex.setText("男");
                        }else {
                            tvSex.setText("未设置");
                        }
                        choiceSex.dismiss();

                    }
                });
                choiceSex.show();
                break;
            case R.id.tv_birthday_edite:
                //设置点击时间
                Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                // The picker starts at the birthday saved after the last successful submit, not at
                // the text in `tvBirthday`. For "1995-03-07" it gets year 1995, month 2
                // (zero-based) and day 7. With nothing saved it starts at today. A saved value
                // without three dash-separated numbers would throw in parsing.
                String savedBir=shareTool.getString("im_birthday");
                if(!savedBir.equals("")){
                    String[] temp=savedBir.split("-");
                    year=Integer.parseInt(temp[0]);
                    month=Integer.parseInt(temp[1])-1;
                    day=Integer.parseInt(temp[2]);
                }else{
                    Date mydate = new Date(); //获取当前日期Date对象
                    mycalendar.setTime(mydate);//为日历对象设置时间为当前日期
                    year =mycalendar.get(Calendar.YEAR);// 获取日历中的年，月，日
                    month =mycalendar.get(Calendar.MONTH);
                    day =mycalendar.get(Calendar.DAY_OF_MONTH);
                }


                //五个参数 1 上下文 2选择日期监听 3年 4月 5日
                DatePickerDialog dpd=new DatePickerDialog(this,Datelistener,year,month,day);
                dpd.show();// 显示DatePickerDialog组件
                break;
        }
    }
    /**
     * 设置时间控件的监听器
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        /**
         params：view：该事件关联的组件
         params：myyear：当前选择的年
         params：monthOfYear：当前选择的月
         params：dayOfMonth：当前选择的日
         */
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            // Stores the zero-based month as given. `updateDate` adds one and writes no zero
            // padding, e.g. "1995-3-7", which `submitInfo` and `getXingZuo` both accept.
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            //更新日期
            updateDate();

        }
        //选择日期后，更新日期显示
        private void updateDate() {
            //更新文本框内容显示
            tvBirthday.setText(year + "-" + (month + 1) + "-" + day);
        }

    };

    /**
     * 资料修改
     */
    public void submitPersonalInfo(){

        // On errcode 0 the errmsg field carries a JSON body whose data.head_ico replaces the
        // cached avatar URL and whose data.birthday is kept as "im_birthday". A parse failure is
        // only logged.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getPERSONINFOEDIT(), submitInfo(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                // Only `head_ico` in the cached profile is updated here; the other edited fields
                // are not copied into the cache.
                if(httpResult.errcode==0){
                    try {
                        JSONObject jsnob=new JSONObject(httpResult.errmsg);
                        JSONObject json=jsnob.getJSONObject("data");
                        //修改内存缓存中个人头图地址
                        ntsApplication.getLoginStep1Code0().iminfo.head_ico=json.getString("head_ico");
                        //保存的生日，供下次选择日期时读取
                        shareTool.setCache("im_birthday",json.getString("birthday"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    MyToast.showShort(PersonEditActivity.this, httpResult.errmsg);
                }
                // The dialog is dismissed and the screen closes on both branches, so after an
                // error toast the edits are not kept.
                customProgress.dismiss();
                finish();
            }
        }, null);
    }

    /**
     * Turns a "y-M-d" text into a month-day number and picks the constellation by range. For
     * example, "1995-3-7" gives 3*100+7 = 307, which only the 219<bir<321 test matches, so 双鱼座 is
     * returned.
     */
    public String getXingZuo(String date){
        String[] parts=date.split("-");
        int bir;
        // Three or more parts are parsed numerically, so padding does not matter ("03" and "3"
        // both give 3).
        if(parts.length>=3){
            //月、日可能没有补零，按数值组合成 MMDD
            bir=Integer.parseInt(parts[1])*100+Integer.parseInt(parts[2]);
        }else {
            // With fewer than three parts, everything after the first dash is joined and parsed,
            // e.g. "3-07" becomes 307. A text without a dash makes `substring(-1)` throw.
            String temp=date.substring(date.indexOf("-")).replace("-","");
            bir=Integer.parseInt(temp);
        }
        // Each range is exclusive at both ends, so 420 falls to 白羊座 and 421 to 金牛座. Values that
        // match no test, such as late December and early January, give 摩羯座.
        return 320<bir && bir<421  ? "白羊座" : 420<bir && bir<522  ? "金牛座" :
                521<bir && bir<622  ? "双子座" : 621<bir && bir<723  ? "巨蟹座" :
                       722<bir && bir<824  ? "狮子座" : 823<bir && bir<924  ? "处女座" :
                       923<bir && bir<1024 ? "天秤座" : 1023<bir && bir<1123 ? "天蝎座" :
                       1122<bir && bir<1222 ? "射手座" : 219<bir && bir<321  ? "双鱼座" :
                       120<bir && bir<220  ? "水瓶座" : "摩羯座";
    }
    private Map submitInfo(){
        String tempBir;
        // With dashes removed, a full yyyy-MM-dd date is 8 characters, so this branch runs for
        // every date. Padding only prefixes one-digit parts, e.g. 1995-3-7 → 1995-03-07. An
        // empty birthday is sent as it is; other text without three parts throws here.
        if(!tvBirthday.getText().toString().equals("") && tvBirthday.getText().toString().replace("-", "").length()<10){
            String[] tempStr=tvBirthday.getText().toString().split("-");
            if(tempStr[1].length()<2){
                tempStr[1]="0"+tempStr[1];
            }
            if(tempStr[2].length()<2){
                tempStr[2]="0"+tempStr[2];
            }
            tempBir=tempStr[0]+"-"+tempStr[1]+"-"+tempStr[2];
        }else {
            tempBir=tvBirthday.getText().toString();
        }
        String tempSex;
        // Only the exact label 女 sends "1"; 男 and any other label send "0".
        if(tvSex.getText().toString().equals("女")){
            tempSex="1";
        }else{
            tempSex="0";
        }
        Map<String,String> ps=new HashMap<>();
        ps.put("username",shareTool.getString("username"));
        ps.put("sex",tempSex);
        // Age is always sent as "18", whatever the birthday.
        ps.put("age","18");
        ps.put("birthday",tempBir);
        ps.put("address", etArea.getText().toString());
        ps.put("signature",etSignature.getText().toString());
        ps.put("constellation", tvTaurus.getText().toString());
        ps.put("name",etNickName.getText().toString());
        // Carries the Base64 avatar. It is empty when no new picture was chosen in this session.
        ps.put("uploadimg",civAvatorfile);
        return ps;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
// Only request 114 is handled. A cancelled pick leaves the current avatar and `civAvatorfile`
// unchanged.
switch(requestCode){
    case 114:
        if(resultCode==RESULT_OK){
            civImg.setImageBitmap(null);
            picPath=data.getStringExtra("photo_path");
            // The picture is loaded from the path, turned by the degree `ImageUtil` reads for that
            // file, cropped, and shown. It is then compressed to JPEG at quality 90 and
            // Base64-encoded for upload.
            int degree=imageUtil.readPictureDegree(picPath);
            civAvatorBitmap=new ImageUtil().getimage(picPath);
            Bitmap newbitmap=imageUtil.rotaingImageView(degree,civAvatorBitmap);
            Bitmap iv_bitmap=imageUtil.ImageCrop(newbitmap);
            civImg.setImageBitmap(iv_bitmap);
            iv_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            imageBytes=stream.toByteArray();
            civAvatorfile=new String(Base64Coder.encodeLines(imageBytes));

        }
        break;
}
    }
}
