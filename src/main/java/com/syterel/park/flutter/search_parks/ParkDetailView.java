/*
 * Shows one parking lot's detail card and forwards taps on it to a listener. setData takes the lot
 * as a HashMap and fills in the name, the service icons, the tags, the price block, the free-space
 * counts, the phone number and a distance line. The price block is either the parking layout or
 * the charging layout, chosen by parkType. The map is kept so the card, phone and navigation click
 * handlers can pass it on to the DetailViewListener. setTips stores a tips string, which setData
 * later shows or clears, so the order of calls between the two matters.
 */
package com.syterel.park.flutter.search_parks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.syterel.park.R;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * All views are looked up once in the constructor and held in final fields, so setData only
 * switches visibility and text. Each call must therefore reset every view an earlier call may have
 * shown or changed.
 */
public class ParkDetailView extends RelativeLayout {

    /**
     * Stays null until setListener is called. Until then every tap handler checks it and does
     * nothing.
     */
    private DetailViewListener listener;

    /**
     * onClick gets the current map, which is null if setData has not run yet. onTelephony gets the
     * service number or the placeholder. onNavi gets coordinates parsed from the map together with
     * the map itself.
     */
    public interface DetailViewListener {
        void onClick(HashMap data);
        void onTelephony(String telephoneNumber);
        void onNavi(LatLng location, HashMap data);
    }

    public void setListener(DetailViewListener listener) {
        this.listener = listener;
    }

    private final TextView tvParkName, tvParkTag1, tvParkTag2, tvParkTag3;
    private final TextView tvPriceAmount, tvPriceUnit, tvPriceTag1, tvPriceTag2;
    private final TextView tvPriceFast1, tvPriceFastAmount1, tvPriceFastUnit1, tvPriceBarrier1, tvPriceSlow1, tvPriceSlowAmount1, tvPriceSlowUnit1;
    private final TextView tvPriceFast2, tvPriceFastAmount2, tvPriceFastUnit2, tvPriceBarrier2, tvPriceSlow2, tvPriceSlowAmount2, tvPriceSlowUnit2;
    private final TextView tvRemainShortpark, tvRemainLongrent, tvRemainCharge, tvRemainAppointment;
    private final TextView tvNaviTips, tvTelephony, tvNaviWithTime;
    private final View ivServiceTip1, ivServiceTip2, ivServiceTip3, ivServiceTip4;
    private final View llRemainLongrent, llRemainCharge;
    private final View calculateParkPrice, calculateChargePrice;
    private final View calculatePrice1, calculatePrice2;
    private final View undefinedPrice1, undefinedPrice2;

    /**
     * The map from the last setData call, read later by the three click handlers. It is replaced,
     * not merged, on each call.
     */
    private HashMap data;

    /**
     * Set by setTips and shown by the priced path of setData. The unpriced path of setData resets
     * it to an empty string, so tips stored before such a call are lost.
     */
    private String naviTips;
    /**
     * Shared by the charging prices and the kilometre distance, so both always show exactly two
     * decimal places.
     */
    private DecimalFormat format;

    public ParkDetailView(Context context) {
        this(context, null);
    }

    public ParkDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other three constructors pass through here with null attrs and zero styles. The layout
     * is inflated into this view before any findViewById call, because every lookup depends on it.
     */
    public ParkDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.parking_detail_view, this);

        tvParkName = findViewById(R.id.tvParkName);
        ivServiceTip1 = findViewById(R.id.ivServiceTip1);
        ivServiceTip2 = findViewById(R.id.ivServiceTip2);
        ivServiceTip3 = findViewById(R.id.ivServiceTip3);
        ivServiceTip4 = findViewById(R.id.ivServiceTip4);
        tvParkTag1 = findViewById(R.id.tvParkTag1);
        tvParkTag2 = findViewById(R.id.tvParkTag2);
        tvParkTag3 = findViewById(R.id.tvParkTag3);

        calculateParkPrice = findViewById(R.id.calculateParkPrice);
        tvPriceAmount = findViewById(R.id.tvPriceAmount);
        tvPriceUnit = findViewById(R.id.tvPriceUnit);
        tvPriceTag1 = findViewById(R.id.tvPriceTag1);
        tvPriceTag2 = findViewById(R.id.tvPriceTag2);

        calculateChargePrice = findViewById(R.id.calculateChargePrice);
        calculatePrice1 = findViewById(R.id.calculatePrice1);
        undefinedPrice1 = findViewById(R.id.undefinedPrice1);
        tvPriceFast1 = findViewById(R.id.tvPriceFast1);
        tvPriceFastAmount1 = findViewById(R.id.tvPriceFastAmount1);
        tvPriceFastUnit1 = findViewById(R.id.tvPriceFastUnit1);
        tvPriceBarrier1 = findViewById(R.id.tvPriceBarrier1);
        tvPriceSlow1 = findViewById(R.id.tvPriceSlow1);
        tvPriceSlowAmount1 = findViewById(R.id.tvPriceSlowAmount1);
        tvPriceSlowUnit1 = findViewById(R.id.tvPriceSlowUnit1);
        calculatePrice2 = findViewById(R.id.calculatePrice2);
        undefinedPrice2 = findViewById(R.id.undefinedPrice2);
        tvPriceFast2 = findViewById(R.id.tvPriceFast2);
        tvPriceFastAmount2 = findViewById(R.id.tvPriceFastAmount2);
        tvPriceFastUnit2 = findViewById(R.id.tvPriceFastUnit2);
        tvPriceBarrier2 = findViewById(R.id.tvPriceBarrier2);
        tvPriceSlow2 = findViewById(R.id.tvPriceSlow2);
        tvPriceSlowAmount2 = findViewById(R.id.tvPriceSlowAmount2);
        tvPriceSlowUnit2 = findViewById(R.id.tvPriceSlowUnit2);

        tvRemainShortpark = findViewById(R.id.tvRemainShortpark);
        llRemainLongrent = findViewById(R.id.llRemainLongrent);
        tvRemainLongrent = findViewById(R.id.tvRemainLongrent);
        llRemainCharge = findViewById(R.id.llRemainCharge);
        tvRemainCharge = findViewById(R.id.tvRemainCharge);
        tvRemainAppointment = findViewById(R.id.tvRemainAppointment);

        tvNaviTips = findViewById(R.id.tvNaviTips);
        tvTelephony = findViewById(R.id.tvTelephony);
        tvNaviWithTime = findViewById(R.id.tvNaviWithTime);

        // A tap anywhere on the root layout reports the current map, even when it is still null.
        findViewById(R.id.llRoot).setOnClickListener(v -> {
            if (listener != null) listener.onClick(data);
        });
        tvTelephony.setOnClickListener(v -> {
            // The placeholder number is passed when serviceTel is missing, null or empty, or before
            // any setData, matching the text shown by setData.
            if (listener != null) listener.onTelephony(safeGet(data, "serviceTel", "0000-00000000"));
        });
        tvNaviWithTime.setOnClickListener(v -> {
            // Unlike the card tap, navigation needs a map, because the coordinates are read from
            // it.
            if (listener != null && data != null) {
                // Needs latitude and longitude in the map. A missing value becomes the text
                // "null", which does not parse, so the tap does nothing.
                LatLng location;
                try {
                    location = new LatLng(Double.parseDouble(String.valueOf(data.get("latitude"))),
                            Double.parseDouble(String.valueOf(data.get("longitude"))));
                } catch (NumberFormatException e) {
                    return;
                }
                listener.onNavi(location, data);
            }
        });

        // The pattern keeps at least one integer digit and always two decimals, so 2.5 becomes
        // "2.50" and 0.456 becomes "0.46".
        format = new DecimalFormat("#0.00");
    }

    @SuppressLint("SetTextI18n")
    public void setData(HashMap data, boolean isCalculatePrice, int parkType) {
        this.data = data;
        // Everything runs inside one try, so a failed cast or parse part way through leaves every
        // view after that point unchanged from the previous call.
        try {
            // All four icons are hidden first, so only the codes present in this map turn icons
            // back on.
            ivServiceTip1.setVisibility(GONE);
            ivServiceTip2.setVisibility(GONE);
            ivServiceTip3.setVisibility(GONE);
            ivServiceTip4.setVisibility(GONE);

            // The type tag is always rewritten below, but tags 2 and 3 are shown only when their
            // keys produce text.
            tvParkTag2.setVisibility(GONE);
            tvParkTag3.setVisibility(GONE);

            // Requires the name value to be a String or null. Another type throws
            // ClassCastException and aborts the whole update.
            tvParkName.setText((String) data.get("name"));
            String additionalServices = (String) data.get("additionalServices");
            if (!TextUtils.isEmpty(additionalServices)) {
                // Codes "1" to "4" each switch on one icon. Unknown codes are skipped, and
                // repeating a code has no further effect. Spaces are not trimmed, so "1, 2" only
                // matches "1".
                String[] split = additionalServices.split(",");
                for (String service : split) {
                    switch (service) {
                        case "1":
                            ivServiceTip1.setVisibility(VISIBLE);
                            break;
                        case "2":
                            ivServiceTip2.setVisibility(VISIBLE);
                            break;
                        case "3":
                            ivServiceTip3.setVisibility(VISIBLE);
                            break;
                        case "4":
                            ivServiceTip4.setVisibility(VISIBLE);
                            break;
                    }
                }
            }

            // Each visible icon reserves 20dp. For example, three icons at density 2.0 give 3 × 40
            // = 120px.
            int dx = 0;
            if (ivServiceTip1.getVisibility() == VISIBLE) {
                dx += dp2px(20);
            }
            if (ivServiceTip2.getVisibility() == VISIBLE) {
                dx += dp2px(20);
            }
            if (ivServiceTip3.getVisibility() == VISIBLE) {
                dx += dp2px(20);
            }
            if (ivServiceTip4.getVisibility() == VISIBLE) {
                dx += dp2px(20);
            }
            // The right padding on the name stops it from running under the icons. Moving the
            // icons left by the same amount keeps them next to the end of the name.
            tvParkName.setPadding(0, 0, dx, 0);
            ivServiceTip1.setTranslationX(-dx);
            ivServiceTip2.setTranslationX(-dx);
            ivServiceTip3.setTranslationX(-dx);
            ivServiceTip4.setTranslationX(-dx);

            // Codes "1" to "11" map to fixed labels. Any other value, or a missing key, gets the
            // same fallback label. String.valueOf lets the code arrive as a number or as a string.
            if (data.containsKey("parkingLotType")) {
                switch (String.valueOf(data.get("parkingLotType"))) {
                    case "1":
                        tvParkTag1.setText("路内停车场");
                        break;
                    case "2":
                        tvParkTag1.setText("商场");
                        break;
                    case "3":
                        tvParkTag1.setText("停车楼");
                        break;
                    case "4":
                        tvParkTag1.setText("交通枢纽");
                        break;
                    case "5":
                        tvParkTag1.setText("医院");
                        break;
                    case "6":
                        tvParkTag1.setText("住宅社区");
                        break;
                    case "7":
                        tvParkTag1.setText("商业园区");
                        break;
                    case "8":
                        tvParkTag1.setText("写字楼");
                        break;
                    case "9":
                        tvParkTag1.setText("银行");
                        break;
                    case "10":
                        tvParkTag1.setText("政府");
                        break;
                    case "11":
                        tvParkTag1.setText("校区");
                        break;
                    default:
                        tvParkTag1.setText("其它");
                }
            } else {
                tvParkTag1.setText("其它");
            }
            // Code "2" shows openTime when it is present and non-empty, otherwise a fixed text.
            // Any other code hides the tag, and a missing key leaves it hidden from the reset
            // above.
            if (data.containsKey("parkingLotAttribute")) {
                tvParkTag2.setVisibility(VISIBLE);
                switch (String.valueOf(data.get("parkingLotAttribute"))) {
                    case "1":
                        tvParkTag2.setText("仅内部开放");
                        break;
                    case "2":
                        tvParkTag2.setText(safeGet(data, "openTime", "限时开放"));
                        break;
                    case "3":
                        tvParkTag2.setText("车场建设中");
                        break;
                    default:
                        tvParkTag2.setVisibility(GONE);
                }
            }
            // The empty default means a missing, null or empty discountName all hide the tag.
            String discountName = safeGet(data, "discountName", "");
            if (!TextUtils.isEmpty(discountName)) {
                tvParkTag3.setVisibility(VISIBLE);
                tvParkTag3.setText(discountName);
            } else {
                tvParkTag3.setVisibility(GONE);
            }

            // The placeholder path shows the chosen layout with blank prices and "0/0" counts. It
            // clears the phone, tips and distance texts, then returns before any of the map's
            // price or count fields are read.
            if (!isCalculatePrice) {
                if (parkType == 0) { //泊车
                    calculateChargePrice.setVisibility(GONE);
                    calculateParkPrice.setVisibility(VISIBLE);
                    tvPriceTag1.setVisibility(GONE);
                    tvPriceTag2.setVisibility(GONE);
                    tvPriceAmount.setText("");
                    tvPriceUnit.setText("");
                    llRemainCharge.setVisibility(GONE);
                    llRemainLongrent.setVisibility(VISIBLE);
                    tvRemainShortpark.setText("0/0");
                    tvRemainLongrent.setText("0/0");
                    tvRemainAppointment.setText("0/0");
                } else if (parkType == 1) { //充电
                    calculateParkPrice.setVisibility(GONE);
                    calculateChargePrice.setVisibility(VISIBLE);
                    calculatePrice1.setVisibility(GONE);
                    undefinedPrice1.setVisibility(GONE);
                    calculatePrice2.setVisibility(GONE);
                    undefinedPrice2.setVisibility(GONE);
                    llRemainLongrent.setVisibility(GONE);
                    llRemainCharge.setVisibility(VISIBLE);
                    tvRemainShortpark.setText("0/0");
                    tvRemainCharge.setText("0/0");
                    tvRemainAppointment.setText("0/0");
                }
                // An empty tvNaviWithTime is how setTips later tells that the card holds no real
                // data.
                tvTelephony.setText("");
                naviTips = "";
                tvNaviTips.setText("");
                tvNaviWithTime.setText("");
                return;
            }

            // Parking price: the online-payment flag is checked first, then firstMinPrice, then
            // price. The fixed free text is used whenever the chosen value equals it or no price
            // is present.
            if (parkType == 0) { //泊车
                calculateChargePrice.setVisibility(GONE);
                calculateParkPrice.setVisibility(VISIBLE);
                // Only an explicit 0 triggers the no-online-payment text. A missing key falls
                // through to normal pricing, and a null value is treated as 0.
                if (data.containsKey("payAccessStatus") && safeGet(data, "payAccessStatus", 0) == 0) {
                    tvPriceAmount.setVisibility(GONE);
                    tvPriceAmount.setText("");
                    tvPriceUnit.setText("车场暂未开通线上缴费功能");
                    tvPriceTag1.setVisibility(GONE);
                    tvPriceTag2.setVisibility(GONE);
                } else {
                    // firstMinPrice has priority and is paired with its own unit string. price is
                    // used only when firstMinPrice is missing or empty.
                    if (!TextUtils.isEmpty(safeGet(data, "firstMinPrice", ""))) {
                        String fee = (String) data.get("firstMinPrice");
                        if ("当前免费".equals(fee)) {
                            tvPriceAmount.setVisibility(GONE);
                            tvPriceAmount.setText("");
                            tvPriceUnit.setText("当前免费");
                        } else {
                            tvPriceAmount.setVisibility(VISIBLE);
                            tvPriceAmount.setText(fee);
                            tvPriceUnit.setText((String) data.get("firstMinUnit"));
                        }
                    } else if (!TextUtils.isEmpty(safeGet(data, "price", ""))) {
                        String fee = (String) data.get("price");
                        // The emptiness check repeats the branch condition, so in practice only
                        // the fixed free text reaches the else branch.
                        if (!TextUtils.isEmpty(fee) && !"当前免费".equals(fee)) {
                            tvPriceAmount.setVisibility(VISIBLE);
                            tvPriceAmount.setText(fee);
                            // For example, price "5" with unit "小时" shows the amount "5" and the
                            // unit "元/小时". A null unit produces "元/null".
                            tvPriceUnit.setText("元/" + data.get("unit"));
                        } else {
                            tvPriceAmount.setVisibility(GONE);
                            tvPriceAmount.setText("");
                            tvPriceUnit.setText("当前免费");
                        }
                    } else {
                        tvPriceAmount.setVisibility(GONE);
                        tvPriceAmount.setText("");
                        tvPriceUnit.setText("当前免费");
                    }
                    // A missing key, a null value or an empty string all hide the free-time tag.
                    // The maximum-limit tag below follows the same rule.
                    if (data.containsKey("freeTimeText")) {
                        String payTips = (String) data.get("freeTimeText");
                        if (!TextUtils.isEmpty(payTips)) {
                            tvPriceTag1.setVisibility(VISIBLE);
                            tvPriceTag1.setText(payTips);
                        } else {
                            tvPriceTag1.setVisibility(GONE);
                        }
                    } else {
                        tvPriceTag1.setVisibility(GONE);
                    }
                    if (data.containsKey("maximumLimitStr")) {
                        String maximumLimit = (String) data.get("maximumLimitStr");
                        if (!TextUtils.isEmpty(maximumLimit)) {
                            tvPriceTag2.setVisibility(VISIBLE);
                            tvPriceTag2.setText(maximumLimit);
                        } else {
                            tvPriceTag2.setVisibility(GONE);
                        }
                    } else {
                        tvPriceTag2.setVisibility(GONE);
                    }
                }
                llRemainCharge.setVisibility(GONE);
                llRemainLongrent.setVisibility(VISIBLE);

                // Each count is shown as is up to 9999, and anything larger becomes "1W+". For
                // example, 120 free of 12000 reads "120/1W+". These counts must be Integers, and
                // missing keys count as 0.
                String freeSpaceNum = safeGet(data, "freeSpaceNum", 0) <= 9999 ? "" + safeGet(data, "freeSpaceNum", 0) : "1W+";
                String parkingSpaceNumber = safeGet(data, "parkingSpaceNumber", 0) <= 9999 ? "" + safeGet(data, "parkingSpaceNumber", 0) : "1W+";
                // The long-rent counts are read as strings and parsed only for the 9999 check,
                // while the original string is what gets shown. A non-numeric value throws and
                // ends the update here.
                String canLongRentNum = Integer.parseInt(safeGet(data, "canLongRentNum", "0")) <= 9999 ? safeGet(data, "canLongRentNum", "0") : "1W+";
                String totalLongRentNum = Integer.parseInt(safeGet(data, "totalLongRentNum", "0")) <= 9999 ? safeGet(data, "totalLongRentNum", "0") : "1W+";
                String appointmentFreeNumber = safeGet(data, "appointmentFreeNumber", 0) <= 9999 ? "" + safeGet(data, "appointmentFreeNumber", 0) : "1W+";
                String reservationNumber = safeGet(data, "reservationNumber", 0) <= 9999 ? "" + safeGet(data, "reservationNumber", 0) : "1W+";
                tvRemainShortpark.setText(freeSpaceNum + "/" + parkingSpaceNumber);
                tvRemainLongrent.setText(canLongRentNum + "/" + totalLongRentNum);
                tvRemainAppointment.setText(appointmentFreeNumber + "/" + reservationNumber);
            } else if (parkType == 1) { //充电
                calculateParkPrice.setVisibility(GONE);
                calculateChargePrice.setVisibility(VISIBLE);
                calculatePrice1.setVisibility(VISIBLE);
                undefinedPrice1.setVisibility(GONE);
                calculatePrice2.setVisibility(VISIBLE);
                // Both rows are set visible here so that the checks below only need to hide what
                // is missing.
                undefinedPrice2.setVisibility(GONE);

                // Row 1 reads fastCurrentFee and curChargeFee. Row 2 reads fastServiceCurrentFee
                // and curChargeServiceFee. All four must be Strings.
                String payFast1 = (String) data.get("fastCurrentFee");
                String paySlow1 = (String) data.get("curChargeFee");
                String payFast2 = (String) data.get("fastServiceCurrentFee");
                String paySlow2 = (String) data.get("curChargeServiceFee");
                // A non-empty fee is parsed as a double and reformatted, so "1.2" is shown as
                // "1.20". Text that does not parse throws and ends the update.
                if (TextUtils.isEmpty(payFast1) && TextUtils.isEmpty(paySlow1)) {
                    calculatePrice1.setVisibility(GONE);
                    undefinedPrice1.setVisibility(VISIBLE);
                } else if (TextUtils.isEmpty(payFast1)) {
                    tvPriceFast1.setVisibility(GONE);
                    tvPriceFastAmount1.setVisibility(GONE);
                    tvPriceFastUnit1.setVisibility(GONE);
                    tvPriceBarrier1.setVisibility(GONE);
                    tvPriceSlow1.setVisibility(VISIBLE);
                    tvPriceSlowAmount1.setVisibility(VISIBLE);
                    tvPriceSlowUnit1.setVisibility(VISIBLE);
                    double price = Double.parseDouble(paySlow1);
                    tvPriceSlowAmount1.setText("" + format.format(price));
                } else if (TextUtils.isEmpty(paySlow1)) {
                    tvPriceSlow1.setVisibility(GONE);
                    tvPriceSlowAmount1.setVisibility(GONE);
                    tvPriceSlowUnit1.setVisibility(GONE);
                    tvPriceBarrier1.setVisibility(GONE);
                    tvPriceFast1.setVisibility(VISIBLE);
                    tvPriceFastAmount1.setVisibility(VISIBLE);
                    tvPriceFastUnit1.setVisibility(VISIBLE);
                    double price = Double.parseDouble(payFast1);
                    tvPriceFastAmount1.setText("" + format.format(price));
                } else {
                    tvPriceSlow1.setVisibility(VISIBLE);
                    tvPriceSlowAmount1.setVisibility(VISIBLE);
                    tvPriceSlowUnit1.setVisibility(VISIBLE);
                    tvPriceBarrier1.setVisibility(VISIBLE);
                    tvPriceFast1.setVisibility(VISIBLE);
                    tvPriceFastAmount1.setVisibility(VISIBLE);
                    tvPriceFastUnit1.setVisibility(VISIBLE);
                    double priceFast = Double.parseDouble(payFast1);
                    double priceSlow = Double.parseDouble(paySlow1);
                    tvPriceFastAmount1.setText("" + format.format(priceFast));
                    tvPriceSlowAmount1.setText("" + format.format(priceSlow));
                }

                // Same three cases as row 1, applied to the service-fee pair.
                if (TextUtils.isEmpty(payFast2) && TextUtils.isEmpty(paySlow2)) {
                    calculatePrice2.setVisibility(GONE);
                    undefinedPrice2.setVisibility(VISIBLE);
                } else if (TextUtils.isEmpty(payFast2)) {
                    tvPriceFast2.setVisibility(GONE);
                    tvPriceFastAmount2.setVisibility(GONE);
                    tvPriceFastUnit2.setVisibility(GONE);
                    tvPriceBarrier2.setVisibility(GONE);
                    tvPriceSlow2.setVisibility(VISIBLE);
                    tvPriceSlowAmount2.setVisibility(VISIBLE);
                    tvPriceSlowUnit2.setVisibility(VISIBLE);
                    double price = Double.parseDouble(paySlow2);
                    tvPriceSlowAmount2.setText("" + format.format(price));
                } else if (TextUtils.isEmpty(paySlow2)) {
                    tvPriceSlow2.setVisibility(GONE);
                    tvPriceSlowAmount2.setVisibility(GONE);
                    tvPriceSlowUnit2.setVisibility(GONE);
                    tvPriceBarrier2.setVisibility(GONE);
                    tvPriceFast2.setVisibility(VISIBLE);
                    tvPriceFastAmount2.setVisibility(VISIBLE);
                    tvPriceFastUnit2.setVisibility(VISIBLE);
                    double price = Double.parseDouble(payFast2);
                    tvPriceFastAmount2.setText("" + format.format(price));
                } else {
                    tvPriceSlow2.setVisibility(VISIBLE);
                    tvPriceSlowAmount2.setVisibility(VISIBLE);
                    tvPriceSlowUnit2.setVisibility(VISIBLE);
                    tvPriceBarrier2.setVisibility(VISIBLE);
                    tvPriceFast2.setVisibility(VISIBLE);
                    tvPriceFastAmount2.setVisibility(VISIBLE);
                    tvPriceFastUnit2.setVisibility(VISIBLE);
                    double priceFast = Double.parseDouble(payFast2);
                    double priceSlow = Double.parseDouble(paySlow2);
                    tvPriceFastAmount2.setText("" + format.format(priceFast));
                    tvPriceSlowAmount2.setText("" + format.format(priceSlow));
                }

                // The charging layout swaps the long-rent row for the charging row. The
                // parking-space and reservation rows stay, with the same 9999 cap.
                llRemainLongrent.setVisibility(GONE);
                llRemainCharge.setVisibility(VISIBLE);

                String freeSpaceNum = safeGet(data, "freeSpaceNum", 0) <= 9999 ? "" + safeGet(data, "freeSpaceNum", 0) : "1W+";
                String parkingSpaceNumber = safeGet(data, "parkingSpaceNumber", 0) <= 9999 ? "" + safeGet(data, "parkingSpaceNumber", 0) : "1W+";
                String leftSurplusCharging = safeGet(data, "leftSurplusCharging", 0) <= 9999 ? "" + safeGet(data, "leftSurplusCharging", 0) : "1W+";
                String chargingPileNumber = safeGet(data, "chargingPileNumber", 0) <= 9999 ? "" + safeGet(data, "chargingPileNumber", 0) : "1W+";
                String appointmentFreeNumber = safeGet(data, "appointmentFreeNumber", 0) <= 9999 ? "" + safeGet(data, "appointmentFreeNumber", 0) : "1W+";
                String reservationNumber = safeGet(data, "reservationNumber", 0) <= 9999 ? "" + safeGet(data, "reservationNumber", 0) : "1W+";
                tvRemainShortpark.setText(freeSpaceNum + "/" + parkingSpaceNumber);
                tvRemainCharge.setText(leftSurplusCharging + "/" + chargingPileNumber);
                tvRemainAppointment.setText(appointmentFreeNumber + "/" + reservationNumber);
            }

            // Both priced layouts, and any other parkType, end here. The phone is shown with the
            // same placeholder that a tap would pass, and tips stored by setTips are shown.
            tvTelephony.setText(safeGet(data, "serviceTel", "0000-00000000"));
            tvNaviTips.setText(naviTips);
            // distance is taken to be in metres. A missing or non-numeric value throws here, after
            // the phone and tips are already set, and leaves the previous distance text in place.
            double distance = Double.parseDouble(String.valueOf(data.get("distance")));
            if (distance >= 1000) {
                // The time estimate is one minute per whole kilometre plus one. For example, 2500
                // m reads as 2.50 km and 1 + 2 = 3 minutes.
                tvNaviWithTime.setText("距您" + format.format(distance / 1000d) + "km，预计" + (1 + ((int)(distance / 1000))) + "分钟到达");
            } else {
                // Below 1000 m the metres are truncated and the estimate is fixed at one minute.
                // For example, 850.7 m reads as 850 m.
                tvNaviWithTime.setText("距您" + (int)(distance) + "m，预计1分钟到达");
            }
        } catch (Exception e) {
            // Failures are only printed. The card keeps the mix of new and old values reached
            // before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Always stores the tips for the next priced setData. It also updates the visible text at
     * once, but only when the distance line is non-empty, meaning the last setData took the priced
     * path and got as far as the distance text.
     */
    public void setTips(String naviTips) {
        this.naviTips = naviTips;
        if (!TextUtils.isEmpty(tvNaviWithTime.getText())) {
            tvNaviTips.setText(naviTips);
        }
    }

    // Returns the mapped value, or the default when there is no map, or the key is missing, null or (for string defaults) empty
    private <E> E safeGet(HashMap hashMap, String key, E defaultValue) {
        // With no map every key takes its default. This is how the phone tap works before setData.
        if (hashMap == null) {
            return defaultValue;
        }
        // Because of how && and || group here, a non-String default returns any non-null stored
        // value. A String default returns the value only when it is a non-empty string. Any other
        // type stored under a key read with a String default throws ClassCastException.
        return hashMap.containsKey(key) && hashMap.get(key) != null && !(defaultValue instanceof String) || !TextUtils.isEmpty((String) hashMap.get(key)) ? (E) hashMap.get(key) : defaultValue;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 20dp at density
     * 1.5 is 30.5, which becomes 30.
     */
    private int dp2px(float dpValue) {
        return (int) (dpValue * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

}
