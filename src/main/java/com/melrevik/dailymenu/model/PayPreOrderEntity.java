/*
 * Carries the fields of a payment pre-order as public strings and two ints, and implements
 * Parcelable so the whole object can be passed between Android components. writeToParcel and the
 * Parcel constructor walk every field in one fixed sequence, which is what lets CREATOR rebuild an
 * equal object on the other side.
 */
package com.melrevik.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPreOrderEntity implements Parcelable {
    public String out_trade_no;//商户订单号
    public String sign;
    public String _package;
    public String timestamp;
    public String partnerid;
    public String appid;
    public String prepayid;
    public String user_id;//购买人id
    public String city_id;//城市ID
    public String order_string;
    public String redirect_url;
    public String serviceCatalog;
    public int    sdkChannel;
    public int    payFee;
    public String productName;//商品名称
    public String productDesc;//商品描述
    public String merchantId;//商户id
    public String merchantName;//商户名称
    public String amount;
    public String noncestr;
    public String sale_num;
    public String invitation_code;//邀请码
    public String url;
    public String urlver;
    public String requestId;
    public String extReserved;
    public String applicationID;
    public String cpOrderId;

    /**
     * Leaves every string null and both ints 0; fields are filled by direct assignment afterwards.
     */
    public PayPreOrderEntity() {
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back as null, so unset fields survive
        // the round trip.
        dest.writeString(this.out_trade_no);
        dest.writeString(this.sign);
        dest.writeString(this._package);
        dest.writeString(this.timestamp);
        dest.writeString(this.partnerid);
        dest.writeString(this.appid);
        dest.writeString(this.prepayid);

        dest.writeString(this.noncestr);
        dest.writeString(this.sale_num);
        dest.writeString(this.user_id);
        dest.writeString(this.invitation_code);
        dest.writeString(this.city_id);
        dest.writeString(this.order_string);
        dest.writeString(this.redirect_url);
        dest.writeString(this.serviceCatalog);
        // Each writeInt must pair with a readInt at the same slot; reading these with readString
        // would misalign every later field.
        dest.writeInt(this.sdkChannel);
        dest.writeInt(this.payFee);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeString(this.merchantId);
        dest.writeString(this.merchantName);
        dest.writeString(this.url);
        dest.writeString(this.amount);
        dest.writeString(this.urlver);
        dest.writeString(this.requestId);
        dest.writeString(this.extReserved);
        dest.writeString(this.applicationID);
        dest.writeString(this.cpOrderId);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; the Parcel stores no field
     * names, so a one-slot shift would put one field's value into its neighbour.
     */
    protected PayPreOrderEntity(Parcel in) {
        this.out_trade_no = in.readString();
        this.sign = in.readString();
        this._package = in.readString();
        this.timestamp = in.readString();
        this.partnerid = in.readString();
        this.appid = in.readString();
        this.prepayid = in.readString();

        this.noncestr = in.readString();
        this.sale_num = in.readString();
        this.user_id = in.readString();
        this.invitation_code = in.readString();
        this.city_id = in.readString();
        this.order_string = in.readString();
        this.redirect_url = in.readString();
        this.serviceCatalog = in.readString();
        this.sdkChannel = in.readInt();
        this.payFee = in.readInt();
        this.productName = in.readString();
        this.productDesc = in.readString();
        this.merchantId = in.readString();
        this.merchantName = in.readString();
        this.url = in.readString();
        this.amount = in.readString();
        this.urlver = in.readString();
        this.requestId = in.readString();
        this.extReserved = in.readString();
        this.applicationID = in.readString();
        this.cpOrderId = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the class;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<PayPreOrderEntity> CREATOR = new Creator<PayPreOrderEntity>() {
        @Override
        public PayPreOrderEntity createFromParcel(Parcel source) {
            return new PayPreOrderEntity(source);
        }

        @Override
        public PayPreOrderEntity[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new PayPreOrderEntity[size];
        }
    };
}
