package com.syterel.park.flutter.search_parks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.syterel.park.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom list panel of the search page. It fills its parent; the panel inside starts initialHeight
 * from the top and can be dragged up by scrollHeight and back down. Touches above the panel go on
 * to the views beneath (the map). It shows the page's own list of parks, one row each, under the
 * destination row.
 */
public class ParkListView extends FrameLayout {

    public enum STATE {
        LOADING, LOADED
    }

    public interface ListViewListener {
        void onItemClick(HashMap park);
        void onNavi(LatLng location, HashMap park);
        void onSearch();
        void onUnSearch();
        void onUpStart();
        void onUpEnd();
        void onDownStart();
        void onDownEnd();
    }

    private ListViewListener listener;

    private final View llListPanel;
    private final TextView tvListDestination, tvListUnSearch, tvListState;
    private final ListView lvParks;
    private final ParkAdapter adapter = new ParkAdapter();
    private final int touchSlop;

    // Always two decimals, as on the detail card.
    private final DecimalFormat format = new DecimalFormat("#0.00");

    /**
     * The caller's list itself: it is refilled in place and announced through vSync.
     */
    private List<HashMap> data;
    private int dataType;
    private STATE state = STATE.LOADING;

    private int initialHeight;
    private int scrollHeight;
    // How far the panel is raised, from 0 (down) to scrollHeight (up).
    private int offset;
    private boolean expanded;
    private boolean dragging;
    private float downY;
    private int downOffset;
    private ValueAnimator animator;

    public ParkListView(Context context) {
        this(context, null);
    }

    public ParkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.search_park_list_view, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        llListPanel = findViewById(R.id.llListPanel);
        tvListDestination = findViewById(R.id.tvListDestination);
        tvListUnSearch = findViewById(R.id.tvListUnSearch);
        tvListState = findViewById(R.id.tvListState);
        lvParks = findViewById(R.id.lvParks);
        lvParks.setAdapter(adapter);

        tvListDestination.setOnClickListener(v -> {
            if (listener != null) listener.onSearch();
        });
        tvListUnSearch.setOnClickListener(v -> {
            if (listener != null) listener.onUnSearch();
        });
    }

    public void setListener(ListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Places the panel initialHeight px from the top (lowered) and shows data, which the caller
     * keeps filling; each vSync shows its current content.
     */
    public void initialize(int initialHeight, int scrollHeight, List<HashMap> data) {
        this.initialHeight = initialHeight;
        this.scrollHeight = scrollHeight;
        this.data = data;
        expanded = false;
        setOffset(0);
        llListPanel.setVisibility(VISIBLE);
        vSync(state);
    }

    /**
     * Shows the destination's name (or address) with a clear control, or the search entry when
     * dest is null.
     */
    public void setDestination(HashMap dest) {
        if (dest == null) {
            tvListDestination.setText("");
            tvListUnSearch.setVisibility(GONE);
        } else {
            String name = text(dest, "name");
            tvListDestination.setText(TextUtils.isEmpty(name) ? text(dest, "address") : name);
            tvListUnSearch.setVisibility(VISIBLE);
        }
    }

    /**
     * 0 parking, 1 charging: chooses how prices and free places are read from each park.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
        adapter.notifyDataSetChanged();
    }

    /**
     * LOADING shows the loading line; LOADED shows the rows (or the empty line).
     */
    public void vSync(STATE state) {
        this.state = state;
        adapter.notifyDataSetChanged();
        if (state == STATE.LOADING) {
            tvListState.setText(R.string.search_park_list_loading);
        } else if (data == null || data.isEmpty()) {
            tvListState.setText(dataType == 1 ? R.string.search_park_list_empty_charge : R.string.search_park_list_empty_park);
        }
        boolean rows = state == STATE.LOADED && data != null && !data.isEmpty();
        tvListState.setVisibility(rows ? GONE : VISIBLE);
        lvParks.setVisibility(rows ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            downOffset = offset;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            // Takes over from the rows: upward while lowered, downward while raised once the
            // list is scrolled to its top.
            float dy = ev.getRawY() - downY;
            if (Math.abs(dy) > touchSlop && scrollHeight > 0
                    && (dy < 0 ? !expanded : expanded && !lvParks.canScrollVertically(-1))) {
                startDrag(dy < 0);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Outside the panel the touch is not taken, so the map beneath gets it.
                if (llListPanel.getVisibility() != VISIBLE || ev.getY() < llListPanel.getTop()) {
                    return false;
                }
                downY = ev.getRawY();
                downOffset = offset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                if (!dragging) {
                    if (Math.abs(dy) <= touchSlop || scrollHeight <= 0 || (dy < 0) == expanded) {
                        return true;
                    }
                    startDrag(dy < 0);
                }
                setOffset(Math.max(0, Math.min(scrollHeight, downOffset - (int) dy)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The panel ends up or down as the finger last went relative to where it
                    // started.
                    settle(ev.getRawY() < downY);
                }
                return true;
        }
        return true;
    }

    private void startDrag(boolean up) {
        dragging = true;
        if (animator != null) {
            animator.cancel();
        }
        if (listener != null) {
            if (up) listener.onUpStart();
            else listener.onDownStart();
        }
    }

    private void settle(boolean up) {
        animator = ValueAnimator.ofInt(offset, up ? scrollHeight : 0);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                expanded = up;
                if (listener != null) {
                    if (up) listener.onUpEnd();
                    else listener.onDownEnd();
                }
            }
        });
        animator.start();
    }

    private void setOffset(int offset) {
        this.offset = offset;
        LayoutParams params = (LayoutParams) llListPanel.getLayoutParams();
        params.topMargin = initialHeight - offset;
        llListPanel.setLayoutParams(params);
    }

    private static String text(HashMap map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static int number(HashMap map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Metres as "850m", from 1000 m on as "2.50km"; empty without a distance.
     */
    private String distanceText(HashMap park) {
        try {
            double distance = Double.parseDouble(text(park, "distance"));
            return distance >= 1000 ? format.format(distance / 1000d) + "km" : (int) distance + "m";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The same price texts as the map's price tags: parking "price" per "unitPrice", charging the
     * slow fee (else the fast fee) per kWh. A Baidu POI shows its address instead.
     */
    private String priceText(HashMap park) {
        if (park.containsKey("baidu")) {
            return text(park, "address");
        }
        String fee = text(park, dataType == 1 ? "slowCurrentFee" : "price");
        if (dataType == 1 && TextUtils.isEmpty(fee)) {
            fee = text(park, "fastCurrentFee");
        }
        if (TextUtils.isEmpty(fee)) {
            return "暂无计费信息";
        }
        if ("当前免费".equals(fee)) {
            return dataType == 1 ? "0.00元/度" : fee;
        }
        try {
            double price = Double.parseDouble(fee);
            if (dataType == 1) {
                return format.format(price) + "元/度";
            }
            return price > 0 ? fee + "元/" + text(park, "unitPrice") : "当前免费";
        } catch (NumberFormatException e) {
            return fee;
        }
    }

    /**
     * Free places: parking "freeSpaceNum", charging "fastIdle" plus "freeChargeSpaceNum".
     */
    private String remainText(HashMap park) {
        if (dataType == 1) {
            return "空闲" + (number(park, "fastIdle") + number(park, "freeChargeSpaceNum"));
        }
        return "余位" + number(park, "freeSpaceNum");
    }

    private class ParkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.search_park_list_item, parent, false);
            HashMap park = data.get(position);
            ((TextView) row.findViewById(R.id.tvItemName)).setText(text(park, "name"));
            ((TextView) row.findViewById(R.id.tvItemDistance)).setText(distanceText(park));
            ((TextView) row.findViewById(R.id.tvItemPrice)).setText(priceText(park));
            TextView tvItemRemain = row.findViewById(R.id.tvItemRemain);
            tvItemRemain.setVisibility(park.containsKey("baidu") ? GONE : VISIBLE);
            tvItemRemain.setText(remainText(park));
            row.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(park);
            });
            row.findViewById(R.id.tvItemNavi).setOnClickListener(v -> {
                if (listener != null) {
                    LatLng location = new LatLng(Double.parseDouble(text(park, "latitude")),
                            Double.parseDouble(text(park, "longitude")));
                    listener.onNavi(location, park);
                }
            });
            return row;
        }
    }
}
