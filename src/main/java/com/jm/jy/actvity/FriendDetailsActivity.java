/*
 * Shows one friend-circle post with its comments, and lets the user like it, comment on it, reply
 * to a comment or report it. onCreate reads the post id, the owner id and a FriendDynicBean from
 * the intent and fills a list header from that bean. requestData then loads comments and likes
 * from the server into the adapter, and pull-to-refresh repeats the same request. Comments go
 * through showEditText, whose dialog calls commitmsg with the reply target held in
 * comment_targetname and comment_targetid, and the last load result in code and msg decides
 * whether the comment button works.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.adapter.FriendDetailsAdapter;
import com.jm.jy.adapter.TestGridViewAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.bean.LoadQzoneDataBean;
import com.jm.jy.myview.MyDialog;
import com.jm.jy.myview.MyGridView;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.DateUtils;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDetailsActivity extends NtsBaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Held in a field so that commitmsg's callback can dismiss the dialog opened by showEditText.
     */
    private MyDialog myDialog;


    // 赞、评论、分享
    private RelativeLayout relative_praise;
    private RelativeLayout relative_comment;
    private RelativeLayout relative_share;

    private TextView tv_praise_num; // 赞人数


    /**
     * Last successful server result; it stays null until the first load answers, which commitmsg
     * checks before counting a new comment.
     */
    private LoadQzoneDataBean loadQzoneDataBean;
    /**
     * Adapter behind the comment list; requestData fills it from the server, and commitmsg hands
     * it a one-item list after a post.
     */
    private MyBaseAdapter<LoadQzoneDataBean.comment> loadQzoneDataBeanMyBaseAdapter;


    private String zone_id = "";
    private String zone_user_id = "";
    private RelativeLayout base_right;//举报

    /**
     * Intent extra keys: Details carries the serialized FriendDynicBean, and the other two carry
     * the post id and the post owner's id as strings.
     */
    public static final String Details = "details";
    public static final String Zone_ID = "zone_id";
    public static final String Zone_User_ID = "zone_user_id";
    String praise_persons = "";// 赞的人名


    /**
     * Starts at 0, so the comment button works before any response; a failed load stores its
     * errcode here, and the button then shows msg instead.
     */
    private int code = 0;//响应码
    private String msg = "";// 响应信息


    /**
     * Reply target for the next comment: an empty name with id "0" when commenting on the post
     * itself, or the author of a tapped comment row.
     */
    private String comment_targetname;//评论者名字
    private String comment_targetid;//评论者名id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frienddetails);
        Back_Finsh();
        SetMidTitle("详情");
        SetRightTitle("举报");
        // The intent must carry the Details extra, because initheader reads friendDynicBeans
        // without a null check; that is why these reads come before initview.
        zone_user_id = getIntent().getStringExtra(Zone_User_ID);
        zone_id = getIntent().getStringExtra(Zone_ID);
        friendDynicBeans = ((FriendDynicBean) getIntent().getSerializableExtra(Details));
        // wh is the width of one grid column: the screen width minus 99 dp, split in three. For
        // example, a 1080 px screen where 99 dp converts to 297 px gives (1080 - 297) / 3 = 261
        // px. It is set before initview because initInfoImages uses it.
        wh = (SysUtils.getScreenWidth(this) - SysUtils.Dp2Px(this, 99)) / 3;//设置gridview 宽度


        initview();
        requestData();
    }

    /**
     * Posts the username and post id and expects a LoadQzoneDataBean back; pull-to-refresh calls
     * it too, and both outcomes stop the refresh spinner.
     */
    private void requestData() {
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOADQZONEDATA(), DetailsParams(), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    code = 0;
                    swipeRefreshLayout.setRefreshing(false);
                    loadQzoneDataBean = (LoadQzoneDataBean) httpResult.data;
                    loadQzoneDataBeanMyBaseAdapter.getList().clear();
                    loadQzoneDataBeanMyBaseAdapter.setList(loadQzoneDataBean.comment);

                    // The like names and count are set inside runOnUiThread so these views are
                    // changed on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The names are rebuilt from empty on each load, each one followed by
                            // 、, so three likers give three names that each end in 、, and no
                            // likers give empty text.
                            praise_persons = "";
                            for (int i = 0; i < loadQzoneDataBean.praise.size(); i++) {
                                praise_persons += loadQzoneDataBean.praise.get(i).praise_nickname + "、";
                            }
                            tv_praise.setText(praise_persons);
                            tv_praise_num.setText(loadQzoneDataBean.praise_num);
                        }
                    });


                } else {
                    // Keeping the failure code makes the comment button show this message until a
                    // later load succeeds and resets code to 0.
                    code = httpResult.errcode;
                    msg = httpResult.errmsg;
                    swipeRefreshLayout.setRefreshing(false);
                    MyToast.showShort(FriendDetailsActivity.this, httpResult.errmsg);
                }
            }
        }, LoadQzoneDataBean.class);
    }


    /**
     * Builds the load request from the stored username and the post id taken from the intent.
     */
    private Map<String, String> DetailsParams() {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("zone_id", zone_id);// 动态id
        return ps;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void initview() {
        base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        base_right.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        relative_praise = findViewById(R.id.relative_praise);
        relative_comment = findViewById(R.id.relative_comment);
        relative_share = findViewById(R.id.relative_share);

        tv_praise_num = findViewById(R.id.tv_praise_num);

        listView = findViewById(R.id.content_view);
        // The post itself is a header row of the list; it is inflated from friend_details_header
        // and filled by initheader before the adapter is set.
        View view = getLayoutInflater().inflate(R.layout.friend_details_header, null);
        initheader(view);

        // The post header holds no comment, so it is not a row a tap selects.
        listView.addHeaderView(view, null, false);
        loadQzoneDataBeanMyBaseAdapter = new FriendDetailsAdapter<>(this);
        listView.setAdapter(loadQzoneDataBeanMyBaseAdapter);
        relative_praise.setOnClickListener(this);
        relative_comment.setOnClickListener(this);
        relative_share.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each comment row holds its author's nickname and user id in text views; both are
                // read from the tapped row so the dialog replies to that author.
                TextView nicknameView = view.findViewById(R.id.comment_nickname);
                TextView targetIdView = view.findViewById(R.id.comment_targeuser_id);
                //评论
                comment_targetname = nicknameView.getText().toString();
                comment_targetid = targetIdView.getText().toString();
                showEditText();
            }
        });


        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData();
                    }
                });


    }


    private RelativeLayout rl_info;


    private RelativeLayout rl1, rl2, rl3, rl4;
    private CircleImageView friend_headericons;//头像
    private TextView friend_name;//姓名
    private TextView friend_msg;//信息
    private LinearLayout linear_location;//地点容器全部
    private TextView friend_location;//地址
    private TextView friend_parise;//赞的人数
    private TextView tv_praise;//赞的集合
    private TextView friend_time;//时间
    private ImageView only_one_image;//只有一张图片的时候显示
    private MyGridView gv_images;//一组图片
    private TestGridViewAdapter nearByInfoImgsAdapter;

    private void initheader(View view) {
        // rl_info and rl3 both refer to the rl3 message row, which is made non-focusable here.
        rl_info = view.findViewById(R.id.rl3);
        rl_info.setFocusable(false);


        rl3 = view.findViewById(R.id.rl3);
        rl4 = view.findViewById(R.id.rl4);
        //2.头像
        friend_headericons = view.findViewById(R.id.friend_headericons);
        //3.昵称
        friend_name = view.findViewById(R.id.friend_name);
        //4.信息文本
        friend_msg = view.findViewById(R.id.friend_msg);
        //5.位置布局
        linear_location = view.findViewById(R.id.linear_location);
        friend_location = view.findViewById(R.id.friend_location);
        friend_parise = view.findViewById(R.id.friend_parise);
        tv_praise = view.findViewById(R.id.tv_praise);//点赞的人集合
        friend_time = view.findViewById(R.id.friend_time);
        //6.图片加载gridview
        only_one_image = view.findViewById(R.id.only_one_image);
        gv_images = view.findViewById(R.id.gv_images);




        only_one_image.setOnClickListener(this);
        //设置值
        //头像
        ImageLoader.getInstance().displayImage(friendDynicBeans.avatar, friend_headericons);
        //具体的配图
        if (friendDynicBeans.files.size() > 0) {
            // The photo row is shown, and the grid set up, only when the post has at least one
            // file; files must not be null.
            rl4.setVisibility(View.VISIBLE);
            initInfoImages();
        } else {
            rl4.setVisibility(View.GONE);
        }

        // msg and location are compared with equals, so both must be non-null; an empty string
        // hides the message row or the location line.
        if (friendDynicBeans.msg.equals("")) {
            rl3.setVisibility(View.GONE);
        } else {
            rl3.setVisibility(View.VISIBLE);

        }
        if (friendDynicBeans.location.equals("")) {
            linear_location.setVisibility(View.GONE);
        } else {
            linear_location.setVisibility(View.VISIBLE);
        }

        friend_name.setText(friendDynicBeans.nickname);
        friend_msg.setText(friendDynicBeans.msg);
        friend_location.setText(friendDynicBeans.location);
        friend_time.setText(DateUtils.getTime(friendDynicBeans.created));//时间交给时间工具类处理
        // This header count comes from the intent bean and is not updated by later loads; the
        // count that loads refresh is tv_praise_num.
        friend_parise.setText(friendDynicBeans.praise_num + "人赞");
    }


    private int wh;
    /**
     * Picks a layout by photo count: one photo uses the single image view, two or four use a
     * 2-column grid, and every other count, such as 3, 5 or 9, uses 3 columns.
     */
    private void initInfoImages() {


        // w stays 0 for a single photo, so the grid gets width 0, but it is hidden in that case.
        int w = 0;
        int gv_size = friendDynicBeans.files.size();
        if (gv_size == 1) {  //单个显示图片
            gv_images.setVisibility(View.GONE);
            only_one_image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(friendDynicBeans.files.get(0).thumbnails_phone, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) only_one_image.getLayoutParams();
                    // The bitmap's pixel size is passed through Dp2Px, so the shown image grows
                    // with screen density; if Dp2Px multiplies by a density of 3, a 200 by 100
                    // bitmap takes 600 by 300 px.
                    layoutParams.width = SysUtils.Dp2Px(FriendDetailsActivity.this, loadedImage.getWidth());//单张图片宽
                    layoutParams.height = SysUtils.Dp2Px(FriendDetailsActivity.this, loadedImage.getHeight());//单张图片高

                    only_one_image.setLayoutParams(layoutParams);
                    only_one_image.setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);

                }
            });

            gv_images.setVisibility(View.GONE);

        } else if (gv_size == 2 || gv_size == 4) {//显示两列

            // Two columns plus one 2 dp gap: with wh at 261 and 2 dp as 6 px, w is 522 + 6 = 528.
            w = (wh * 2) + SysUtils.Dp2Px(this, 2);
            gv_images.setNumColumns(2);
            gv_images.setVisibility(View.VISIBLE);
            only_one_image.setVisibility(View.GONE);

        } else {  //3列
            // Three columns plus two 2 dp gaps: with wh at 261 and 2 dp as 6 px, w is 783 + 12 =
            // 795.
            w = (wh * 3) + (SysUtils.Dp2Px(this, 2) * 2);
            gv_images.setNumColumns(3);
            gv_images.setVisibility(View.VISIBLE);
            only_one_image.setVisibility(View.GONE);
        }
        // The grid gets an exact width so that its columns match wh, while its height wraps to the
        // rows.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        gv_images.setLayoutParams(lp);
        nearByInfoImgsAdapter = new TestGridViewAdapter(this, friendDynicBeans.files);
        gv_images.setAdapter(nearByInfoImgsAdapter);

        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position matches the index in friendDynicBeans.files, which is the list
                // handed to the image browser.
                LookBigImage(position);
            }
        });

    }


    /**
     * Opens ImageBrowserActivity with the whole file list and the index to start at; the list is
     * cast to Serializable, so a list type that is not serializable would throw here.
     */
    private void LookBigImage(int gv_postion) {
        Intent intent = new Intent(FriendDetailsActivity.this, ImageBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", gv_postion);//图片位置
        bundle.putSerializable("image_urls", (Serializable) friendDynicBeans.files);//图片url
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Post passed in the intent; its fields fill the header, and its files feed both the grid and
     * the image browser.
     */
    private FriendDynicBean friendDynicBeans;
    /**
     * true means the next tap on the like button adds one; the value flips on each tap.
     */
    private boolean isPraise = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_praise:// 赞
                if (isPraise) {
                    // A like tap only changes the number shown here and sends no request. The text
                    // must parse as an integer: for example, 5 becomes 6 on the first tap and goes
                    // back to 5 on the next.
                    tv_praise_num.setText(String.valueOf(Integer.parseInt(tv_praise_num.getText().toString()) + 1));
                    isPraise = false;
                } else {
                    isPraise = true;
                    tv_praise_num.setText(String.valueOf(Integer.parseInt(tv_praise_num.getText().toString()) - 1));
                }

                break;
            case R.id.relative_comment:// 评论

                // A failed last load blocks new comments and shows its message again.
                if (code != 0) {
                    MyToast.showShort(FriendDetailsActivity.this, msg);
                    return;
                }
                // An empty name with id "0" marks a comment on the post itself rather than a reply
                // to someone.
                comment_targetname = "";
                comment_targetid = "0";
                showEditText();
                break;
            case R.id.relative_share://分享
                MyCustomDialog.showRadioDialog(FriendDetailsActivity.this, "暂时关闭此功能", new MyCustomDialog.DialogClickListener(){
                    @Override
                    public void confirm() {

                    }

                    @Override
                    public void cancel() {

                    }

                });

                break;
            case R.id.base_right://举报

                /****************************针对传进来的数组选择举报原因********************************/
                String[] sting_report = {"钓鱼/欺诈", "恶意骚扰", "盗用他人资料", "暴力色情"};
                // The reason picked from this list is passed to reportParams and sent as the
                // report cause.
                MyCustomDialog.showListDialog(FriendDetailsActivity.this, "举报", sting_report, new MyCustomDialog.DialogItemClickListener() {
                    @Override
                    public void confirm(String result) {
                        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getREPORTCAUSERIE(), reportParams(result), new HttpCallBackListener() {
                            @Override
                            public void onBack(HttpResult httpResult) {
                                if (httpResult.errcode == 0) {
                                    MyToast.showShort(FriendDetailsActivity.this, "举报成功");
                                } else {
                                    MyToast.showShort(FriendDetailsActivity.this, httpResult.errmsg);
                                }
                            }
                        }, null);
                    }
                });

                break;
            case R.id.only_one_image:
                LookBigImage(0);
                break;

        }

    }

    private Map<String, String> reportParams(String cause) {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("zoneid", zone_id);
        // type is sent as the fixed string "0", and cause is the reason text picked in the list
        // dialog.
        ps.put("type", "0");
        // The reported user is the id passed in the intent, as in commentParams.
        ps.put("against_userid", zone_user_id);
        ps.put("cause", cause);
        return ps;
    }

    /**
     * Builds a new input layout and dialog on each call; on confirm, the typed text and the
     * current comment_targetname and comment_targetid go to commitmsg.
     */
    private void showEditText() {
        View v = LayoutInflater.from(FriendDetailsActivity.this).inflate(R.layout.edittext, null);
        final EditText etMsg = v.findViewById(R.id.edit_content);

        myDialog = new MyDialog(this, "评论", v, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitmsg(comment_targetname, comment_targetid, etMsg.getText().toString());
            }
        });

        myDialog.show();
    }


    /**
     * The parameters shadow the fields of the same name, so the callback uses the values captured
     * when the dialog was confirmed.
     */
    private void commitmsg(final String comment_targetname, final String comment_targetid, final String etMsg) {
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getCOMMENTISSUED(), commentParams(comment_targetname, comment_targetid, etMsg), new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    List<LoadQzoneDataBean.comment> list = new ArrayList<>();

                    // On success no reload is made; instead a comment is built locally from the
                    // logged-in user's info, with its id fixed at "1".
                    LoadQzoneDataBean.comment newComment = new LoadQzoneDataBean().new comment();
                    newComment.comment_nickname = NtsApplication.getInstance().getLoginStep1Code0().iminfo.name;
                    newComment.comment_target_nickname = comment_targetname;
                    newComment.comment_target_user_id = comment_targetid;
                    newComment.comment_user_id = NtsApplication.getInstance().getLoginStep1Code0().iminfo.imid;
                    // The time is stored in whole seconds as a string, so 12345678 ms becomes
                    // "12345".
                    newComment.created = new Date().getTime() / 1000 + "";
                    newComment.id = "1";
                    newComment.msg = etMsg;
                    newComment.head_ico = NtsApplication.getInstance().getLoginStep1Code0().iminfo.head_ico;

                    list.add(newComment);
                    // The adapter is handed a list that holds only this new comment.
                    loadQzoneDataBeanMyBaseAdapter.setList(list);
                    //每次发表部成功  评论数+1
                    if (loadQzoneDataBean != null) {
                        // comment_num is counted only in the bean, and only after a load has
                        // answered; parseInt needs it to hold an integer.
                        loadQzoneDataBean.comment_num = (String.valueOf(Integer.parseInt(loadQzoneDataBean.comment_num) + 1));
                    }

                } else {
                    MyToast.showShort(FriendDetailsActivity.this, httpResult.errmsg);
                }
                // The dialog closes on both success and failure, so the text of a failed comment
                // is not kept.
                myDialog.dismiss();
            }
        }, null);


    }

    private Map<String, String> commentParams(String comment_targetname, String comment_targetid, String etMsg) {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("commentmsg", etMsg);//评论信息
        ps.put("zoneid", zone_id);//动态id
        // The post owner's id comes from the intent, so a comment can be sent before the first
        // load answers.
        ps.put("zone_userid", zone_user_id);// 好友圈用户id   zone_user_id
        ps.put("target_user_id", comment_targetid);//回复者用户id
        ps.put("target_nickname", comment_targetname);//回复者名字

        return ps;
    }


}
