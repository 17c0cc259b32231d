/*
 * Shows the cached main pictures from the login data as a banner carousel and opens the matching
 * link in a web page when a picture is tapped. The title comes from the "url_title" extra. The
 * carousel starts cycling in `onResume` and stops in `onPause` and `onDestroy`.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.packagelib.customview.MyViewPagerBanners;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 推荐跳转类
 */
public class RecommendActivity extends NtsBaseActivity{
    private MyViewPagerBanners myViewPagerBanners;
    private NtsApplication ntsApplication;
    ArrayList<String> imageurlses;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        ntsApplication=NtsApplication.getInstance();
        SetMidTitle(getIntent().getStringExtra("url_title"));
        Back_Finsh();
        InitView();
    }
    private void InitView(){
        myViewPagerBanners= findViewById(R.id.recommedn_banners);
        imageurlses=new ArrayList<>();
        // The image URL list is built once, in the same order as `mainpic`, so a banner index maps
        // straight back to its entry.
        int pagesize=ntsApplication.getLoginStep1Code0().mainpic.size();
        for(int i=0;i<pagesize;i++){
            imageurlses.add(ntsApplication.getLoginStep1Code0().mainpic.get(i).ico);
        }
        myViewPagerBanners.setImageResources(imageurlses,bannersListener);
    }
    MyViewPagerBanners.PagerBannersListener bannersListener=new MyViewPagerBanners.PagerBannersListener() {
        @Override
        public void ShowImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL,imageView);
        }

        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent=new Intent(RecommendActivity.this,AllWebViewActivity.class);
            // The clicked position is wrapped by the list size before looking up the link. For
            // example, with 3 pictures, position 4 opens entry 1.
            intent.putExtra("url_key",ntsApplication.getLoginStep1Code0().mainpic.get(position%imageurlses.size()).url);
            startActivity(intent);
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the automatic cycling while the screen is not in front; `onResume` restarts it.
        myViewPagerBanners.pushImageCycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myViewPagerBanners.startImageCycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myViewPagerBanners.pushImageCycle();
    }
}
