/*
 * Binds MainNewsInfo entries to list rows. It reuses a recycled row when one is passed in and
 * otherwise inflates item_main_news. Title and date are set directly, and the picture is loaded
 * through HttpPostRequestCommon, with the default news drawable as fallback.
 */
package com.galsatix.gctc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.gctc.R;
import com.galsatix.gctc.bean.MainNewsInfo;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;

import java.util.ArrayList;

/**
 * 首页资讯列表适配器：图片、标题、日期
 */
public class MainNewsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MainNewsInfo> mNewsList;
    private HttpPostRequestCommon mHttpPostRequestCommon;

    public MainNewsAdapter(Context context, ArrayList<MainNewsInfo> newsList) {
        mContext = context;
        mNewsList = newsList;
        mHttpPostRequestCommon = new HttpPostRequestCommon(context);
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field is overwritten on each call to avoid showing an
        // earlier entry's data.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_main_news, null);
        }
        MainNewsInfo info = mNewsList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_news_name)).setText(info.getNewsName());
        ((TextView) convertView.findViewById(R.id.tv_news_time)).setText(info.getNewsTime());
        // The same default drawable fills both drawable arguments. The picture address is passed
        // both as the image address and as the last argument, with an empty string between.
        mHttpPostRequestCommon.loadImageForSingleWithCache((ImageView) convertView.findViewById(R.id.iv_news_picture),
                info.getNewsPicture(), R.drawable.ic_main_news_default, R.drawable.ic_main_news_default, "", info.getNewsPicture());
        return convertView;
    }
}
