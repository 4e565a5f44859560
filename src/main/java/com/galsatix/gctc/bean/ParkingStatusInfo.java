/*
 * Mutable holder for one parking order, as shown on the home page's in-parking pager. Order type
 * and status use ParkingOrderType and ParkingOrderStatus. Most times and amounts stay strings;
 * only currentamt, ifWithhold and intervalTimeStamp are ints. InParkingAdapter reads park name,
 * car number, elapsed time and current amount from it.
 */
package com.galsatix.gctc.bean;

import com.galsatix.gctc.enums.ParkingOrderStatus;
import com.galsatix.gctc.enums.ParkingOrderType;

/**
 * 停车订单实体（停车中、欠费、充电中的订单）
 */
public class ParkingStatusInfo {

    private String orderId;
    private ParkingOrderType orderType;
    private String needPayamt;
    /**
     * ParkingOrderStatus has only PARKING, so this holds PARKING or null.
     */
    private ParkingOrderStatus orderStatus;
    private String currentTime;
    private String carseatId;
    private String parkTime;
    private String amtOverTime;
    private String inTime;
    private String outTime;
    private String overTime;
    private String returnAmt;
    private String outValidTime;
    private String carNo;
    private String amtmsg;
    /**
     * Amount in fen; InParkingAdapter divides by 100.0 for display, so 1250 shows as ¥12.50.
     */
    private int currentamt;
    private String parkName;
    private int ifWithhold;
    private String isAuth;
    private String isSupportFindCar;
    private String iflockcar;
    /**
     * Elapsed parking time in seconds. InParkingAdapter clamps negatives to 0 and splits the rest
     * into hours and minutes, so 3725 gives 1 hour 2 minutes.
     */
    private int intervalTimeStamp;

    public String getOrderId() {
        return orderId;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getParkTime() {
        return parkTime;
    }

    public String getInTime() {
        return inTime;
    }

    public String getCarNo() {
        return carNo;
    }

    public int getCurrentamt() {
        return currentamt;
    }

    public String getParkName() {
        return parkName;
    }

    public int getIntervalTimeStamp() {
        return intervalTimeStamp;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(ParkingOrderType orderType) {
        this.orderType = orderType;
    }

    public void setNeedPayamt(String needPayamt) {
        this.needPayamt = needPayamt;
    }

    public void setOrderStatus(ParkingOrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setCarseatId(String carseatId) {
        this.carseatId = carseatId;
    }

    public void setParkTime(String parkTime) {
        this.parkTime = parkTime;
    }

    public void setAmtOverTime(String amtOverTime) {
        this.amtOverTime = amtOverTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public void setReturnAmt(String returnAmt) {
        this.returnAmt = returnAmt;
    }

    public void setOutValidTime(String outValidTime) {
        this.outValidTime = outValidTime;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setAmtmsg(String amtmsg) {
        this.amtmsg = amtmsg;
    }

    public void setCurrentamt(int currentamt) {
        this.currentamt = currentamt;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setIfWithhold(int ifWithhold) {
        this.ifWithhold = ifWithhold;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public void setIsSupportFindCar(String isSupportFindCar) {
        this.isSupportFindCar = isSupportFindCar;
    }

    public void setIflockcar(String iflockcar) {
        this.iflockcar = iflockcar;
    }

    public void setIntervalTimeStamp(int intervalTimeStamp) {
        this.intervalTimeStamp = intervalTimeStamp;
    }
}
