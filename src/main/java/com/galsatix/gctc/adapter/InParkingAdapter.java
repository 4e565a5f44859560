/*
 * Supplies one page per parking order to a ViewPager. Each page inflates item_in_parking and fills
 * park name, car number, elapsed time and current amount from the ParkingStatusInfo at that
 * position. Pages are not recycled: instantiateItem returns the view itself as the key,
 * isViewFromObject compares by identity, and destroyItem removes that same view. The refresh
 * button on every page calls the single RefreshDataInterface set through refreshDataSetOnclick.
 */
package com.galsatix.gctc.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatix.gctc.R;
import com.galsatix.gctc.bean.ParkingStatusInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 首页停车中订单的ViewPager适配器，每个停车中订单一页；页面上的刷新按钮回调refreshData
 */
public class InParkingAdapter extends PagerAdapter {

    /**
     * Held by reference; getCount reads its size each time, so whoever changes the list must
     * notify the adapter.
     */
    private ArrayList<ParkingStatusInfo> mParkingList;
    private Context mContext;
    private Activity mActivity;
    private RefreshDataInterface mRefreshDataInterface;

    public InParkingAdapter(ArrayList<ParkingStatusInfo> parkingList, Context context, Activity activity) {
        mParkingList = parkingList;
        mContext = context;
        mActivity = activity;
    }

    public void refreshDataSetOnclick(RefreshDataInterface refreshDataInterface) {
        mRefreshDataInterface = refreshDataInterface;
    }

    @Override
    public int getCount() {
        return mParkingList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Negative durations are clamped to 0 before formatting. For example, 5430 seconds shows 1
        // hour 30 minutes (5430 / 3600 = 1, 5430 % 3600 / 60 = 30), and a currentamt of 1250 shows
        // ¥12.50.
        ParkingStatusInfo info = mParkingList.get(position);
        View view = View.inflate(mActivity, R.layout.item_in_parking, null);
        ((TextView) view.findViewById(R.id.tv_in_parking_name)).setText(info.getParkName());
        ((TextView) view.findViewById(R.id.tv_in_parking_car_no)).setText(info.getCarNo());
        // 停车时长（秒）显示为"X小时Y分"，金额由分转为元
        int seconds = Math.max(info.getIntervalTimeStamp(), 0);
        ((TextView) view.findViewById(R.id.tv_in_parking_time)).setText(
                mContext.getString(R.string.home_in_parking_time, seconds / 3600, seconds % 3600 / 60));
        ((TextView) view.findViewById(R.id.tv_in_parking_amount)).setText(
                String.format(Locale.CHINA, "¥%.2f", info.getCurrentamt() / 100.0));
        // The listener field is read at click time, so a listener set after the page was built
        // still gets the click.
        view.findViewById(R.id.tv_in_parking_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshDataInterface != null) {
                    mRefreshDataInterface.refreshData();
                }
            }
        });
        // The page has to be in the container before it is returned, as PagerAdapter expects.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    public interface RefreshDataInterface {
        void refreshData();
    }
}
