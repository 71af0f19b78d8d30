/*
 * Holds purchase pricing: top-level price and coins as Strings, a chargeWay code, the user's coin
 * balance and a list of PricePlan options. Each PricePlan pairs a chapter count with its own coin
 * cost, float price and description.
 */
package com.iflytek.ggread.mvp.bean;

import java.util.List;

public class GuGuOrderType {

    /**
     * price and coins are Strings here, but PricePlan stores coins as int and price as float, so
     * comparing the two needs a conversion.
     */
    private String price;
    private String coins;
    private int chargeWay;

    private int userCoins;

    /**
     * No default: getPricePlanList returns null until setPricePlanList runs.
     */
    private List<PricePlan> pricePlanList;

    /**
     * Static nested, so plans can be built without a GuGuOrderType instance.
     */
    public static class PricePlan {

        private int chapterNum;
        private int coins;
        private String description;
        private float price;

        public int getChapterNum() {
            return chapterNum;
        }

        public int getCoins() {
            return coins;
        }

        public String getDescription() {
            return description;
        }

        public float getPrice() {
            return price;
        }

        public void setChapterNum(int chapterNum) {
            this.chapterNum = chapterNum;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }

    public int getChargeWay() {
        return chargeWay;
    }

    public String getCoins() {
        return coins;
    }

    public String getPrice() {
        return price;
    }

    public List<PricePlan> getPricePlanList() {
        return pricePlanList;
    }

    public int getUserCoins() {
        return userCoins;
    }

    public void setChargeWay(int chargeWay) {
        this.chargeWay = chargeWay;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPricePlanList(List<PricePlan> pricePlanList) {
        this.pricePlanList = pricePlanList;
    }

    public void setUserCoins(int userCoins) {
        this.userCoins = userCoins;
    }
}
