/*
 * Serializable holder for one recharge as the server sent it. Every field is a String, the coin
 * amount included, and the setters store values without checking or converting them, so a missing
 * value stays null.
 */
package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

/**
 * A recharge created by the server: its id for later state queries, the carrier, how to pay
 * ("sms", "wap" or "verifycode"), the coin amount, and the SMS port/message or the page url.
 */
public class RechargeRecord implements Serializable {

    private String Id;
    private String Carrier;
    private String Type;
    /**
     * A String, so it must be parsed before any arithmetic on the amount.
     */
    private String Price;
    private String Port;
    private String Message;
    private String Url;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCarrier() {
        return Carrier;
    }

    public void setCarrier(String carrier) {
        Carrier = carrier;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    @Override
    public String toString() {
        // Prints every field for logs. A null field still appears inside the quotes, for example
        // Url='null'.
        return "RechargeRecord{" +
                "Id='" + Id + '\'' +
                ", Carrier='" + Carrier + '\'' +
                ", Type='" + Type + '\'' +
                ", Price='" + Price + '\'' +
                ", Port='" + Port + '\'' +
                ", Message='" + Message + '\'' +
                ", Url='" + Url + '\'' +
                '}';
    }
}
