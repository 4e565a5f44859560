/*
 * Mutable holder for one nearby car park record, filled field by field through setters. Position
 * is two doubles, while seat counts and the distance field are strings that callers must parse
 * before any arithmetic. type, the hold and parse flags, fareRuleId, chargeShow and isRecommend
 * have setters but no getters in this class.
 */
package com.galsatix.gctc.bean;

/**
 * 附近停车场实体
 */
public class ParkingNewInfo {

    private String parkElecId;
    private String type;
    private String parkName;
    private String parkAddre;
    /**
     * Longitude is declared before latitude, the reverse of LatLonPointBean's constructor, so
     * converting means passing getParkLatitude first.
     */
    private double parkLongtitude;
    private double parkLatitude;
    private String rang;
    /**
     * Total and remaining seats are both strings, so an empty or non-numeric value has to be
     * handled before comparing them.
     */
    private String carseatSum;
    private String carseatLeft;
    /**
     * Primitive flags, false until their setters run.
     */
    private boolean isSupportHold;
    private boolean isParse;
    private String fareRuleId;
    private String fareRuleDesc;
    private String chargeShow;
    private String isRecommend;
    private String ifelec;
    private String parkStatus;

    public String getParkElecId() {
        return parkElecId;
    }

    public String getParkName() {
        return parkName;
    }

    public String getParkAddre() {
        return parkAddre;
    }

    public double getParkLongtitude() {
        return parkLongtitude;
    }

    public double getParkLatitude() {
        return parkLatitude;
    }

    public String getRang() {
        return rang;
    }

    public String getCarseatSum() {
        return carseatSum;
    }

    public String getCarseatLeft() {
        return carseatLeft;
    }

    public String getFareRuleDesc() {
        return fareRuleDesc;
    }

    public String getIfelec() {
        return ifelec;
    }

    public String getParkStatus() {
        return parkStatus;
    }

    public void setParkElecId(String parkElecId) {
        this.parkElecId = parkElecId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setParkAddre(String parkAddre) {
        this.parkAddre = parkAddre;
    }

    public void setParkLongtitude(double parkLongtitude) {
        this.parkLongtitude = parkLongtitude;
    }

    public void setParkLatitude(double parkLatitude) {
        this.parkLatitude = parkLatitude;
    }

    public void setRang(String rang) {
        this.rang = rang;
    }

    public void setCarseatSum(String carseatSum) {
        this.carseatSum = carseatSum;
    }

    public void setCarseatLeft(String carseatLeft) {
        this.carseatLeft = carseatLeft;
    }

    public void setIsSupportHold(boolean isSupportHold) {
        this.isSupportHold = isSupportHold;
    }

    public void setIsParse(boolean isParse) {
        this.isParse = isParse;
    }

    public void setFareRuleId(String fareRuleId) {
        this.fareRuleId = fareRuleId;
    }

    public void setFareRuleDesc(String fareRuleDesc) {
        this.fareRuleDesc = fareRuleDesc;
    }

    public void setChargeShow(String chargeShow) {
        this.chargeShow = chargeShow;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setIfelec(String ifelec) {
        this.ifelec = ifelec;
    }

    public void setParkStatus(String parkStatus) {
        this.parkStatus = parkStatus;
    }
}
