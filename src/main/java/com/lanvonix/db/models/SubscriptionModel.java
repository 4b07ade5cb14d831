/*
 * Holds a user's subscription state as filled by Gson: a name, an expiry date, int flags read as
 * booleans where only 1 is true, and a membership name. Instances move between components as a
 * Parcel, which stores the expiry date as epoch milliseconds and uses -1 when the date is null.
 */
package com.lanvonix.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvonix.utils.CommonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("unused")
public class SubscriptionModel implements Parcelable, Serializable {
    @Expose
    private String name;
    @Expose
    @SerializedName("expire_date")
    private Date expireDate;
    @Expose
    private int isSubscribed;
    @Expose
    private int isAuthorized;
    @Expose
    @SerializedName("membership_name")
    private String membershipName;

    public String getName() {
        return name;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * Formats the expiry date with the given pattern in the US locale, e.g. "yyyy-MM-dd". Any
     * exception, such as an invalid pattern or a null date, is logged and yields null.
     */
    public String getFormattedExpireDate(String dateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            return sdf.format(getExpireDate());
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public boolean isSubscribed() {
        return getIsSubscribed() == 1;
    }

    public int getIsAuthorized() {
        return isAuthorized;
    }

    public boolean isAuthorized() {
        return getIsAuthorized() == 1;
    }

    /**
     * Trims the name and passes it to CommonUtils.checkString with a null fallback. If
     * membershipName is null, trim throws, the exception is caught and the raw null is returned.
     */
    public String getMembershipName() {
        try {
            return CommonUtils.checkString(membershipName.trim(), null);
        } catch (Exception e) {
            return membershipName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Epoch milliseconds, with -1 written when there is no date; the Parcel constructor maps
        // -1 back to null.
        dest.writeLong(this.expireDate != null ? this.expireDate.getTime() : -1);
        dest.writeInt(this.isSubscribed);
        dest.writeInt(this.isAuthorized);
        dest.writeString(this.membershipName);
    }

    public SubscriptionModel() {
    }

    /**
     * Reads in the same order writeToParcel writes; the -1 check restores a missing expiry date as
     * null.
     */
    protected SubscriptionModel(Parcel in) {
        this.name = in.readString();
        long tmpExpireDate = in.readLong();
        this.expireDate = tmpExpireDate == -1 ? null : new Date(tmpExpireDate);
        this.isSubscribed = in.readInt();
        this.isAuthorized = in.readInt();
        this.membershipName = in.readString();
    }

    public static final Creator<SubscriptionModel> CREATOR = new Creator<SubscriptionModel>() {
        @Override
        public SubscriptionModel createFromParcel(Parcel source) {
            return new SubscriptionModel(source);
        }

        @Override
        public SubscriptionModel[] newArray(int size) {
            return new SubscriptionModel[size];
        }
    };
}
