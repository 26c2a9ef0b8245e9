package com.lansanix.hqpayrn.person.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lansanix.hqpayrn.common.util.CacheStore;

import java.util.List;

/**
 * pagerview适配器
 */
public class BannerPagerAdapter extends PagerAdapter {

    private List<SimpleDraweeView> images;
    private ViewPager viewPager;
    private Context context;
    private SimpleDraweeView currentView;
    private List<BannerItem> bannerItems;

    public BannerPagerAdapter(List<SimpleDraweeView> images, ViewPager viewPager, Context context) {
        this.images = images;
        this.viewPager = viewPager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        viewPager.removeView(images.get(position % images.size()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        currentView=images.get(position % images.size());
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerItems.get(position).recordClick();
                Log.i("dianjile",""+bannerItems.get(position).getUrl());
                Log.i("dianjile",""+(bannerItems.get(position).getUrl() == null ? null : bannerItems.get(position).getUrl().length()));
                if(bannerItems.get(position).getUrl() != null && !bannerItems.get(position).getUrl().equals("") && bannerItems.get(position).getUrl().length() >= 4 && (bannerItems.get(position).getUrl().substring(0,4).equals("http") || bannerItems.get(position).getUrl().substring(0,4).equals("HTTP"))){//当url地址有效且开头为http时
                    Intent intent = new Intent(context,WeblogActivity.class);
                    CacheStore.getInstance().putString("logurl_webview",bannerItems.get(position).getUrl());
                    context.startActivity(intent);
                }

            }
        });
        viewPager.addView(currentView);

        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;

    }

    public void setBannerItems(List<BannerItem> bannerItems){
        this.bannerItems = bannerItems;
    }
}
