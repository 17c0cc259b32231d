/*
 * Shows a friends' feed in a pull-to-refresh list and lets the user publish a new post. Feed pages
 * are fetched by RequestLoadQzoneList with the minid and maxid cursors and a direction flag. The
 * HTTP callback hands each page to the handler, which moves the cursors and puts the items into
 * the adapter. The write button opens FriendWriteDynamicActivity with request code 1002.
 * onActivityResult then sends the returned text, place and coordinates. If photos were chosen, a
 * second request follows with them as comma-joined base64 JPEGs, keyed by the tag from the first
 * reply, and the feed is reloaded last.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.ptr2fresh.PullToRefreshLayout;
import com.android.packagelib.utils.Base64Coder;
import com.android.packagelib.utils.ImageUtil;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.adapter.MyFriednDynicAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.bean.UploadDynimacBean;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.Desutils3;
import com.photoselector.model.PhotoModel;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈
 */
public class FriendDynamicActivity extends NtsBaseActivity implements View.OnClickListener {
    private ListView listView;
    private PullToRefreshLayout ptrl;
    private RelativeLayout relative_progressbar;
    private MyBaseAdapter<FriendDynicBean> adapter2;
    private NtsApplication ntsApplication;
    private RelativeLayout base_right;
    /**
     * Reply of the publish request; its tag goes into the image request built by
     * submitPictureParms.
     */
    UploadDynimacBean uploadDynimacBean;
    /**
     * Paging state shared by the pull listener, the handler and the post flow. maxid and minid
     * hold item ids taken from the edges of earlier pages, and direction is "0" for a refresh and
     * "1" for loading more. All three start as "0" for the first request.
     */
    private String maxid="0",minid="0",direction="0";
    private boolean FirstJoin=true;//第一次进入的时候调用
    /**
     * Fields of the last post read back from FriendWriteDynamicActivity; they keep their previous
     * values when the result carries no Intent.
     */
    private String content="",location="",lag="",lng="",powercode="",imgnum="";
    private List<PhotoModel> photo_path=new ArrayList<PhotoModel>();
    private List<String> photo_path_string=new ArrayList<String>();//转成string存储
    /**
     * Comma-joined base64 images of the current post, or empty when it has none; read by
     * submitPictureParms and checked in the publish callback to decide whether an image request is
     * sent.
     */
    private String photo_basrestring="";
    private RelativeLayout relative_upload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_dynamic);
        ntsApplication=NtsApplication.getInstance();
        SetMidTitle(getString(R.string.friend_dynamic_title));
        SetRightTitle("写说说");
        Back_Finsh();
        // The request is sent before initView, so the callback relies on the views that initView
        // assigns being set by the time the reply arrives.
        RequestLoadQzoneList(minid, maxid, direction);
        initView();

    }


    /**
     * 加载朋友圈列表
     * @param minid
     * @param maxid
     * @param direction
     */
    private void RequestLoadQzoneList(String minid, String maxid, String direction){
        // The reply is parsed as FriendDynicBean items and passed through the handler instead of
        // being handled here, so all cursor and adapter updates happen in handleMessage.
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOADQZONELIST(), GetQzoneList(minid,maxid,direction), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if(httpResult.errcode == 0) {
                    Message message=new Message();
                    message.obj=httpResult.data;
                    handler.sendMessage(message);
                    relative_progressbar.setVisibility(View.GONE);
                    ptrl.setVisibility(View.VISIBLE);
                } else {
                    // On failure the progress view goes as well, and the pull indicators finish
                    // as failed.
                    MyToast.showShort(FriendDynamicActivity.this, httpResult.errmsg);
                    relative_progressbar.setVisibility(View.GONE);
                    ptrl.setVisibility(View.VISIBLE);
                    ptrl.refreshFinish(1);
                    ptrl.loadmoreFinish(1);
                }
            }
        }, FriendDynicBean.class);
    }


    /**
     * 获取朋友圈列表参数
     * @param minid
     * @param maxid
     * @param direction
     * @return
     */
    private Map GetQzoneList(String minid, String maxid, String direction)
    {
        // Ten items per page; the cursors and direction are sent as given, and location is always
        // empty.
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username" , NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("pagesize" , "10");
        ps.put("minid" ,  minid);
        ps.put("maxid" ,  maxid);
        ps.put("direction" ,  direction);
        ps.put("location" ,  "");
        return ps;
    }

    private void initView() {
        relative_progressbar=findViewById(R.id.relative_progress);
        base_right=findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        relative_upload=findViewById(R.id.relative_upload);
        ptrl=findViewById(R.id.refresh_view);
        ptrl.tag=ptrl.REFRESHANDMORE;
        ptrl.setOnRefreshListener(new MyListener());
        listView=findViewById(R.id.content_view);
        adapter2 = new MyFriednDynicAdapter<FriendDynicBean>(FriendDynamicActivity.this);
        listView.setAdapter(adapter2);
        base_right.setOnClickListener(this);
        // Opens the detail screen for the tapped item, passing its id, its author's user_id and
        // the whole bean as a Serializable.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postition, long l) {
                Log.e("ZoneID" , adapter2.getList().get(postition).id);
                Bundle bundle = new Bundle();
                bundle.putString("zone_id" , adapter2.getList().get(postition).id);
                bundle.putString("zone_user_id" , adapter2.getList().get(postition).user_id);
                bundle.putSerializable("details" , adapter2.getList().get(postition));
                openActivity(FriendDetailsActivity.class , bundle);
            }
        });

    }

    /**
     * Both gestures only set direction and resend the current cursors; the handler then reads
     * direction to decide which cursor the reply moves.
     */
    private class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            direction = "0";
                RequestLoadQzoneList(minid , maxid , direction);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            direction = "1";
                    RequestLoadQzoneList(minid , maxid , direction);
        }
    }



    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
             // The reply list is kept in the frieyndDynicBean field. An empty page leaves the
             // cursors and the adapter unchanged but still finishes both pull indicators.
             frieyndDynicBean = (List<FriendDynicBean>) msg.obj;
            if(frieyndDynicBean.size() > 0) {
                // A refresh moves maxid to the first item of the page; a load-more moves minid to
                // the last one.
                if(direction.equals("0")) {
                    maxid = frieyndDynicBean.get(0).id;
                } else {
                    minid = frieyndDynicBean.get(frieyndDynicBean.size() - 1).id;
                }
                // The first non-empty page replaces the adapter content and sets both cursors. For
                // example, a page whose first item has id 50 and last has id 41 gives maxid=50 and
                // minid=41. FirstJoin stays true while pages come back empty.
                if(FirstJoin){
                    adapter2.setList(frieyndDynicBean);
                    if(frieyndDynicBean != null && frieyndDynicBean.size() > 0) {
                            minid = frieyndDynicBean.get(frieyndDynicBean.size() - 1).id;
                            maxid = frieyndDynicBean.get(0).id;
                            FirstJoin=false;
                    }
                }else{
                    // On a later refresh the page is copied, reversed and handed to setListTop,
                    // and then the list scrolls to its first row.
                    if(direction.equals("0")) {
                        List<FriendDynicBean> list=new ArrayList<FriendDynicBean>();
                        FriendDynicBean friendDynicBean=new FriendDynicBean();
                        for (int i=0;i<frieyndDynicBean.size();i++) {
                            list.add(frieyndDynicBean.get(i));
                        }
                        Collections.reverse(list);
                        adapter2.setListTop(list);
                        listView.setSelection(0);
                    }else{
                        List<FriendDynicBean>list = new ArrayList<FriendDynicBean>();
                        for (int i=0;i<frieyndDynicBean.size();i++) {
                            list.add(frieyndDynicBean.get(i));
                        }
                        Collections.reverse(list);
                        adapter2.setList(frieyndDynicBean);
                    }
                }


            }
            // Both indicators are finished whichever gesture started the request; the try keeps an
            // exception here from escaping handleMessage.
            try{
                ptrl.refreshFinish(0);
                ptrl.loadmoreFinish(0);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    private List<FriendDynicBean> frieyndDynicBean;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.base_right:
                // 1002 is the request code that onActivityResult matches before publishing the
                // post.
                startActivityForResult(new Intent(FriendDynamicActivity.this,FriendWriteDynamicActivity.class),1002);
                break;
            default:break;
        }
    }


    /**
     * 压缩照片成base64数组
     * @return
     */
    private String photo2Base64(){
        // First each photo's original path is stored in photo_path_string. Then the image is
        // loaded, rotated by the degree ImageUtil reads from that file, and kept for encoding.
        String  ImageStr="";
        photo_path_string.clear();
        for (int i=0;i<photo_path.size();i++){
            photo_path_string.add(photo_path.get(i).getOriginalPath());
        }
        List<Bitmap> bitmaps=new ArrayList<Bitmap>();
        for (int j=0;j<photo_path.size();j++){
            ImageUtil imageUtil=new ImageUtil();
            int degree=imageUtil.readPictureDegree(photo_path_string.get(j));
            Bitmap bitmap=imageUtil.getimage(photo_path_string.get(j));
            Bitmap bitmap_upload=imageUtil.rotaingImageView(degree, bitmap);
            bitmaps.add(bitmap_upload);
        }
        //压缩成JPEG后转base64，以逗号分隔
            for (Bitmap bitmap:bitmaps){
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                // A null bitmap leaves the stream empty, but the encoding of the empty array and
                // its comma are still appended.
                if (bitmap!=null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG,70,stream);
                }
                    // For example, two photos encoded as A and B give "A,B,", ending with a comma.
                    ImageStr=ImageStr+Base64Coder.encodeLines(stream.toByteArray())+",";
            }

        return ImageStr;
    }

    //处理回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the write screen started in onClick is handled. The upload
        // overlay is shown even when data is null, and in that case the fields keep their earlier
        // values.
        if(requestCode == 1002 && resultCode == RESULT_OK){
            relative_upload.setVisibility(View.VISIBLE);
            if(data != null){
                content=data.getExtras().getString("content");//获取具体写的内容
                location=data.getExtras().getString("location");//显示的地点信息
                lag=data.getExtras().getString("lag");//纬度信息
                lng=data.getExtras().getString("lng");//经度信息
                powercode=data.getExtras().getString("powercode");
                imgnum=data.getExtras().getString("imgnum");//图片数量
                 photo_path =(List<PhotoModel>) data.getExtras().getSerializable("photo_path");//获取照片存储
            }
            // A post without photos sends no images, not those of the previous post.
            photo_basrestring = photo_path != null && photo_path.size() > 0 ? photo2Base64() : "";
            // The publish request goes first because the image request needs the tag from its
            // reply, so the two requests are chained.
            NtsHttpRequest.getInstance().post(AppConfig.getInstance().getPUBLISHCAUSERIE(), DynamicParams(), new HttpCallBackListener() {
                @Override
                public void onBack(HttpResult httpResult) {
                    if (httpResult.errcode == 0) {
                        uploadDynimacBean=(UploadDynimacBean)httpResult.data;
                        // The reload below is a refresh, whatever gesture came last.
                        direction = "0";
                        // The second request is sent only when this post has photos.
                        if (!photo_basrestring.equals("")){
                            relative_upload.setVisibility(View.VISIBLE);
                            NtsHttpRequest.getInstance().post(AppConfig.getInstance().getSAVECAUSERIEIMG(), submitPictureParms(uploadDynimacBean.tag), new HttpCallBackListener() {
                                @Override
                                public void onBack(HttpResult httpResult) {
                                    // The list is reloaded once the image request returns,
                                    // whatever its result, using the current cursors.
                                    RequestLoadQzoneList(minid,maxid,direction);
                                    relative_upload.setVisibility(View.GONE);
                                }
                            },null );
                        }else{
                            relative_upload.setVisibility(View.GONE);
                            RequestLoadQzoneList(minid,maxid,direction);
                        }
                    }else{
                        // When publishing fails, no image request or reload follows.
                        relative_upload.setVisibility(View.GONE);
                        MyToast.showShort(FriendDynamicActivity.this, httpResult.errmsg);
                    }
                }
            }, UploadDynimacBean.class);
        }
    }

    /**
     * 提交图片接口参数
     * @param tag
     * @return
     */
    private Map submitPictureParms(String tag){

        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username" , ntsApplication.getSpUtil().getString("username"));
        // tag comes from the publish reply and links these images to that post.
        ps.put("tag" , tag);
        ps.put("uploadimg" , photo_basrestring);
        return ps;
    }



    /**
     * 提交说说接口参数
     * @return
     */

    private  Map DynamicParams(){

        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username" , ntsApplication.getSpUtil().getString("username"));
        ps.put("content" , content);
        try{
        // Place and coordinates go through Desutils3.encode. If one call throws, its key and the
        // keys after it in this block are left out, while powercode and imgnum are still put.
        ps.put("location",Desutils3.encode(location));
        ps.put("lag",Desutils3.encode(lag));
        ps.put("lng",Desutils3.encode(lng));}catch(Exception e){e.printStackTrace();}
        ps.put("powercode", powercode);
        // Concatenating with "" sends a null imgnum as the text "null".
        ps.put("imgnum", imgnum + "");
        return ps;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
