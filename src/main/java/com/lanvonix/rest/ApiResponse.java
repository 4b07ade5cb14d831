/*
 * Gson-mapped envelope of an API reply: error maps to errorCode, params to the typed payload, and
 * messages to the server texts.
 */
package com.lanvonix.rest;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse<T> {

    @SerializedName("error")
    @Expose
    private int errorCode;

    @Expose
    @SerializedName("params")
    private T object;

    @Expose
    private List<String> messages;

    public int getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Any nonzero code counts as an error. Zero, which is also the int default when the field is
     * missing, means success.
     */
    public boolean isError() {
        return getErrorCode() != 0;
    }

    public T getObject() {
        return object;
    }

    private void setObject(T object) {
        this.object = object;
    }

    /**
     * Joins the messages with newlines, so [a, b] gives two lines. Null or empty returns a fixed
     * fallback text.
     */
    public String getMessages() {
        if(messages == null || messages.size() == 0) {
            return "Eroare generica";
        }

        return TextUtils.join("\n", messages);
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

}
