package com.iflytek.ggread.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One purchase option of a chapter order: the order type sent back on creation, its price and
 * the text shown for it. Parcelable so the list can travel to the purchase screen.
 */
public class OrderType implements Parcelable {

    private String type;
    private float price;
    private String description;

    public OrderType() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: type, price, description. The two
     * methods must change together.
     */
    protected OrderType(Parcel in) {
        type = in.readString();
        price = in.readFloat();
        description = in.readString();
    }

    public static final Creator<OrderType> CREATOR = new Creator<OrderType>() {
        @Override
        public OrderType createFromParcel(Parcel in) {
            return new OrderType(in);
        }

        @Override
        public OrderType[] newArray(int size) {
            return new OrderType[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with OrderType(Parcel), which reads the fields back by position.
        dest.writeString(type);
        dest.writeFloat(price);
        dest.writeString(description);
    }
}
