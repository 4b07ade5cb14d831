/*
 * Holds a voucher code and its expiry date, which Gson maps from the code and expire_date keys,
 * and formats the date on request. Equality and hashing use both fields, and either may be null.
 */
package com.lanvonix.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class VoucherModel {

    @Expose
    public String code;
    @Expose
    @SerializedName(value = "expire_date")
    public Date expireDate;

    public String getCode() {
        return code;
    }

    private void setCode(String code) {
        this.code = code;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * Uses Locale.US so month and day names are always English. A null expiry date or an invalid
     * pattern makes SimpleDateFormat throw, and the exception is logged and null returned.
     */
    public String getFormattedExpireDate(String dateFormat) {
        try {
            final SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
            return formatter.format(getExpireDate());
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    private void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Two vouchers are equal only when both code and expiry date match, with null equal to null;
     * hashCode combines the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VoucherModel voucherModel = (VoucherModel) o;

        if (code != null ? !code.equals(voucherModel.code) : voucherModel.code != null) {
            return false;
        }
        return expireDate != null ? expireDate.equals(voucherModel.expireDate) : voucherModel.expireDate == null;
    }

    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (expireDate != null ? expireDate.hashCode() : 0);
        return result;
    }

}
