/*
 * Mutable holder for one recommended product. MainSuggestGoodsAdapter reads only the name, price
 * and picture, and the other fields can only be set here.
 */
package com.galsatix.gctc.bean;

/**
 * 商城推荐商品实体
 */
public class MallChannelInfo {

    private String goodsId;
    private String goodsName;
    /**
     * A string shown verbatim after ¥, unlike ParkingStatusInfo.currentamt, which is an int in
     * fen.
     */
    private String sellingPrice;
    private String goodsPicture;
    private String shopType;
    private String goodsLable;
    /**
     * An int, so it is 0 until set.
     */
    private int goodsStock;

    public String getGoodsName() {
        return goodsName;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    public String getGoodsPicture() {
        return goodsPicture;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setSellingPrice(String sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public void setGoodsPicture(String goodsPicture) {
        this.goodsPicture = goodsPicture;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setGoodsLable(String goodsLable) {
        this.goodsLable = goodsLable;
    }

    public void setGoodsStock(int goodsStock) {
        this.goodsStock = goodsStock;
    }
}
