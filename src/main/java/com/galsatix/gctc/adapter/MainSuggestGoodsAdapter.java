/*
 * Binds MallChannelInfo products to grid cells. It reuses a recycled cell when given one and
 * otherwise inflates item_main_suggest_goods. Name and price are set as text, and the picture is
 * loaded through HttpPostRequestCommon with the default goods drawable as fallback.
 */
package com.galsatix.gctc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.gctc.R;
import com.galsatix.gctc.bean.MallChannelInfo;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;

import java.util.ArrayList;

/**
 * 首页"猜你喜欢"商品宫格适配器：图片、名称、价格
 */
public class MainSuggestGoodsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MallChannelInfo> mGoodsList;
    private HttpPostRequestCommon mHttpPostRequestCommon;

    public MainSuggestGoodsAdapter(Context context, ArrayList<MallChannelInfo> goodsList) {
        mContext = context;
        mGoodsList = goodsList;
        mHttpPostRequestCommon = new HttpPostRequestCommon(context);
    }

    @Override
    public int getCount() {
        return mGoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so all three views are rewritten on every call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_main_suggest_goods, null);
        }
        // The price string is shown as given after a ¥ sign, so a sellingPrice of "9.90" displays
        // ¥9.90 with no rounding or conversion.
        MallChannelInfo info = mGoodsList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(info.getGoodsName());
        ((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("¥" + info.getSellingPrice());
        // The same default drawable fills both drawable arguments. The picture address appears
        // both as the image address and as the last argument.
        mHttpPostRequestCommon.loadImageForSingleWithCache((ImageView) convertView.findViewById(R.id.iv_goods_picture),
                info.getGoodsPicture(), R.drawable.ic_main_goods_default, R.drawable.ic_main_goods_default, "", info.getGoodsPicture());
        return convertView;
    }
}
