/*
 * Runs the home screen: an eight-entry grid, a banner pager and a scrolling bulletin, all filled
 * from the LoginStep1Code0 data kept in NtsApplication. Each onResume calls refreshInfo. That
 * posts one request that caches and preloads a new ads image URL, and another that reloads user
 * data, stores the raw response under "LoginData", refreshes the views and queues the ringtone
 * download. When there is no network at start, the cached "LoginData" is parsed instead. A
 * download-complete receiver is registered in onActivityCreated and unregistered in onDestroy. The
 * host activity must implement IsOpenOrCloseDraw.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.customview.JazzyViewPagerBanner;
import com.android.packagelib.customview.MyText;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.ImageLoaderManager;
import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.SDCardUtils;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.jm.jy.R;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.LotteryActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.actvity.OpenVipActivity;
import com.jm.jy.actvity.RecommendActivity;
import com.jm.jy.adapter.MyMainGridAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.LoginStep1Code0;
import com.jm.jy.bean.LotteryBean;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragMent extends MyBaseFragment {
	private GridView gridView;
	private NtsApplication ntsApplication;
	/**
	 * setData reads the bulletin from this field and the banners from NtsApplication's copy. Both
	 * load paths set the two together before calling setData.
	 */
	private LoginStep1Code0 loginStep1Code0;
	private MyMainGridAdapter myMainGridAdapter;
	private MyText myText;
	private ImageLoaderManager imageLoaderManager;
	private JazzyViewPagerBanner myViewPagerBanners;
	/**
	 * Rebuilt by setData. onImageClick uses its size to wrap the clicked position.
	 */
	private ArrayList<String> mImageUrl = null;
	private String imageUrl1 = "http://img4.imgtn.bdimg.com/it/u=3808133074,3478236586&fm=23&gp=0.jpg";
	private String imageUrl2 = "http://imgs.xiuna.com/xiezhen/2013-3-20/1/12.jpg";
	private String imageUrl3 = "http://img0.imgtn.bdimg.com/it/u=3750030875,3807882533&fm=23&gp=0.jpg";
	private String imageUrl4 = "http://img5.imgtn.bdimg.com/it/u=210679978,3825645937&fm=23&gp=0.jpg";
	/**
	 * Parallel to grid_icons, eight entries each. The index of each entry is the position handled
	 * by the grid's click switch.
	 */
	private String[] grid_strings = { "在线充值", "余额查询", "在线抽奖", "在线商城", "发现", "咨询热线", "精品推荐", "更多设置" };
	private int[] grid_icons = { R.drawable.main_recharge, R.drawable.main_balance, R.drawable.main_lottery,
			R.drawable.main_shop, R.drawable.main_find, R.drawable.main_ask, R.drawable.main_introduce,
			R.drawable.main_settings };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before initView and before onResume's refreshInfo, since both read user data
		// through it.
		ntsApplication = NtsApplication.getInstance();
		// 注册广播
		activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		initView();
		// Offline, the last successful refresh response cached under "LoginData" is parsed and
		// shown. Online, the data arrives through refreshInfo in onResume.
		if (!CommonUtils.isNetWorkConnected(activity)) {
			loginStep1Code0 = JSON.parseObject(ntsApplication.getSpUtil().getString("LoginData").toString(),
					LoginStep1Code0.class);
			ntsApplication.setLoginStep1Code0(loginStep1Code0);
			setData();
		}
	}

	/**
	 * Sends mode "0" and the stored username.
	 */
	private Map GetRefreshParams() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("mode", "0");
		ps.put("username", ntsApplication.getSpUtil().getString("username"));
		return ps;
	}

	private void initView() {
		imageLoaderManager = new ImageLoaderManager(activity);
		gridView = rootView.findViewById(R.id.gridview_main);
		myText = rootView.findViewById(R.id.text_maquree);
		myViewPagerBanners = rootView.findViewById(R.id.ad_view);
		ViewGroup.LayoutParams layoutParams = myViewPagerBanners.getLayoutParams();
		layoutParams.width = SharePreferceTool.getInstance(activity).getInt("phoneWidth");
		// The height keeps a 320:198 ratio to the stored phone width. For a width of 720: 720 *
		// 198 = 142560, and 142560 / 320 = 445 in integer division. Multiplying first keeps the
		// fraction from being lost early.
		layoutParams.height = SharePreferceTool.getInstance(activity).getInt("phoneWidth") * 198 / 320;
		myViewPagerBanners.setLayoutParams(layoutParams);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
				// The positions follow the grid_strings order. Every case reads
				// getLoginStep1Code0(), so user data must already be loaded.
				switch (postion) {
				case 0:
					Intent onlinePayIntent = new Intent();
					onlinePayIntent.setClass(activity, AllWebViewActivity.class);
					onlinePayIntent.putExtra("url_title", "在线充值");
					onlinePayIntent.putExtra("url_key", ntsApplication.getLoginStep1Code0().app.client_pay_url);
					startActivity(onlinePayIntent);
					break;
				case 1:
					startActivity(new Intent(activity, BanlanceActivity.class));
					break;
				case 2:
					// Only when vip1 equals "1" is the lottery request sent. Otherwise a dialog
					// offers to open OpenVipActivity.
					if (ntsApplication.getLoginStep1Code0().vip1.equals("1")) {
						NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOADLOTTERY(), lottertParams(),
								new HttpCallBackListener() {
									@Override
									public void onBack(HttpResult httpResult) {
										if (httpResult.errcode == 0) {
											// The first element of the returned list supplies all
											// three extras.
											lotteryBean = (List<LotteryBean>) httpResult.data;
											Intent lotteryIntent = new Intent();
											lotteryIntent.setClass(activity, LotteryActivity.class);
											lotteryIntent.putExtra("lottery_sum", lotteryBean.get(0).lastpoin);
											lotteryIntent.putExtra("lottery_id", lotteryBean.get(0).lottery_id);
											lotteryIntent.putExtra("lottery_tip", lotteryBean.get(0).confirm);
											startActivity(lotteryIntent);
										} else {
											MyToast.showShort(activity, httpResult.errmsg);
										}
									}
								}, LotteryBean.class);
					} else {
						MyCustomDialog.showSelectDialog(getActivity(), "当前需要VIP特权才能使用,是否前往开通?",
								new MyCustomDialog.DialogClickListener() {
									@Override
									public void confirm() {
										startActivity(new Intent(activity, OpenVipActivity.class));
									}

									@Override
									public void cancel() {

									}
								});

					}
					break;
				case 3:
					Intent shopIntent = new Intent();
					shopIntent.putExtra("url_title", ntsApplication.getLoginStep1Code0().app.client_shop_tip);
					shopIntent.putExtra("url_key", ntsApplication.getLoginStep1Code0().app.client_shop_url);
					shopIntent.setClass(activity, AllWebViewActivity.class);
					activity.startActivity(shopIntent);
					break;
				case 4:
					// The drawer itself belongs to the host, reached through the IsOpenOrCloseDraw
					// cast made in onAttach.
					isOpenOrCloseDraw.openDrawer(true);
					break;
				case 5:
					// ACTION_DIAL opens the dialer with the hotline number filled in and leaves
					// the call to the user.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ ntsApplication.getLoginStep1Code0().app.hotcall));
					startActivity(intent);
					break;
				case 6:
					Intent reIntent = new Intent(activity, RecommendActivity.class);
					reIntent.putExtra("url_title", ntsApplication.getLoginStep1Code0().app.client_find_tip);
					activity.startActivity(reIntent);
					break;

				case 7:
					activity.startActivity(new Intent(activity, MoreSetttingsActivity.class));
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Sends the stored username and deletepassword set to "1".
	 */
	private Map<String, String> lottertParams() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("username", ntsApplication.getSpUtil().getString("username"));
		ps.put("deletepassword", "1");
		return ps;
	}

	/**
	 * Holds the latest successful lottery response.
	 */
	private List<LotteryBean> lotteryBean;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		// Both requests run again on every resume, so returning to this screen reloads the data
		// and the banners.
		refreshInfo();
		myViewPagerBanners.startImageCycle();
		super.onResume();
	}

	/**
	 * These two fields are shared by the download code and the receiver, which queries the same
	 * manager.
	 */
	private DownloadManager downloadManager;
	private long downloadId;

	/**
	 * 刷新用户信息
	 */
	public void refreshInfo() {
		// When the returned adsimg is non-empty and differs from the value cached under
		// "adsimg_url", the new URL is cached under that key and preloaded into ImageLoader.
		NtsHttpRequest.getInstance().post(AppConfig.getInstance().getLOADADSIMG(), adsParams(),
				new HttpCallBackListener() {
					@Override
					public void onBack(HttpResult httpResult) {
						if (httpResult.errcode == 0) {
							try {
								JSONObject jsonObject = new JSONObject(httpResult.text);
								String ads_img_url = jsonObject.getString("adsimg");
								// The value is discarded, but a missing key throws here and skips
								// the caching below.
								jsonObject.getString("adsimg_url");
								if (!TextUtils.isEmpty(ads_img_url)) {
									if (!ntsApplication.getSpUtil().getString("adsimg_url").equals(ads_img_url)) {
										ntsApplication.getSpUtil().setCache("adsimg_url", ads_img_url);
										ImageLoader.getInstance().loadImage(ads_img_url, null);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, null);
		NtsHttpRequest.getInstance().post(AppConfig.getInstance().getREFRESHUSERINFO(), GetRefreshParams(),
				new HttpCallBackListener() {
					@Override
					public void onBack(HttpResult httpResult) {
						if (httpResult.errcode == 0) {
							loginStep1Code0 = (LoginStep1Code0) httpResult.data;
							ntsApplication.setLoginStep1Code0(loginStep1Code0);
							// errmsg is cached as "LoginData", the string onActivityCreated parses
							// as LoginStep1Code0 when offline.
							ntsApplication.getSpUtil().setCache("LoginData", httpResult.errmsg);
							setData();
							// Runs after setData, once the new callback_tones URL is in
							// NtsApplication.
							downMusic();
						} else {
							MyToast.showShort(getActivity(), httpResult.errmsg);
						}
					}
				}, LoginStep1Code0.class);
	}

	/**
	 * 后台自动下载音乐
	 */
	private void downMusic() {
		String url = ntsApplication.getLoginStep1Code0().app.callback_tones;
		// The file name is the text after the last '/'. For ".../tones/ring.mp3" it is "ring.mp3",
		// and a URL with no '/' is taken whole.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		FileUtils fileUtils = new FileUtils();
		SDCardUtils.checkAndCreateDirectory("/NtsDownloads");
		// Skips the download when that file already exists, so each file name is fetched once.
		if (!fileUtils.isFileExist("/NtsDownloads/" + fileName)) {
			downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			// The same folder that isFileExist checks, given as a file: a device since Android 10
			// takes only its standard folders by setDestinationInExternalPublicDir.
			request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"NtsDownloads/" + fileName)));
			// downloadId holds only the most recent download id; downAdsImg overwrites the same
			// field, and the receiver checks only that id.
			downloadId = downloadManager.enqueue(request);
		}
	}

	/**
	 * 下载启动图片
	 * 
	 * @param ads_img_url
	 */
	private void downAdsImg(String ads_img_url) {
		SDCardUtils.checkAndCreateDirectory("/NtsDownloads");
		downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ads_img_url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setDestinationInExternalPublicDir("NtsDownloads", "ads.jpeg");
		downloadId = downloadManager.enqueue(request);
	}

	/**
	 * Sends only the stored username.
	 */
	private Map<String, String> adsParams() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("username", ntsApplication.getSpUtil().getString("username"));
		return ps;
	}

	private void setData() {
		mImageUrl = new ArrayList<String>();
		// Collects each banner's ico in list order. An empty banner list leaves mImageUrl empty.
		int pagesize = ntsApplication.getLoginStep1Code0().banner.size();
		for (int i = 0; i < pagesize; i++) {
			mImageUrl.add(ntsApplication.getLoginStep1Code0().banner.get(i).ico);
		}
		myViewPagerBanners.setImageResources(mImageUrl, bannersListener);
		myText.setText(loginStep1Code0.app.bulletin);
		// init gets the window manager before startScroll begins the scroll.
		myText.init(activity.getWindowManager());
		myText.startScroll();
		// A new adapter is built on each setData, replacing the grid's previous one.
		myMainGridAdapter = new MyMainGridAdapter(activity, grid_strings, grid_icons, gridView);
		gridView.setAdapter(myMainGridAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner cycle that onResume starts.
		myViewPagerBanners.pushImageCycle();
	}

	JazzyViewPagerBanner.PagerBannersListener bannersListener = new JazzyViewPagerBanner.PagerBannersListener() {

		@Override
		public void ShowImage(String imageURL, ImageView imageView) {
			imageLoaderManager.setViewImage(imageView, imageURL);
		}

		@Override
		public void onImageClick(int position, View imageView) {
			Intent intent = new Intent(activity, AllWebViewActivity.class);
			// The modulo wraps the pager position onto the banner list: with 3 banners, position 7
			// opens banner 1. A click assumes at least one banner.
			intent.putExtra("url_key", ntsApplication.getLoginStep1Code0().banner.get(position
					% mImageUrl.size()).url);
			activity.startActivity(intent);
		}
	};

	IsOpenOrCloseDraw isOpenOrCloseDraw;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Unlike LoginFragment, the cast is not caught, so a host that does not implement
		// IsOpenOrCloseDraw fails on attach.
		isOpenOrCloseDraw = (IsOpenOrCloseDraw) activity;
	}

	public interface IsOpenOrCloseDraw {
		public void openDrawer(boolean isFlag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myViewPagerBanners.pushImageCycle();
		// Balances the registerReceiver call in onActivityCreated.
		activity.unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				// Only the download whose id is in downloadId is queried, whichever download actually
				// completed.
				query.setFilterById(downloadId);
				Cursor c = downloadManager.query(query);
				// moveToFirst is false when the filtered id has no row. The cursor is closed below
				// either way.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					}
				}
				c.close();
			}
		}
	};
}
