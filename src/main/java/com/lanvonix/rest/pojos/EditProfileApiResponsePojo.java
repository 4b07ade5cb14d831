/*
 * Holds the user object returned under the JSON "data" key, which Gson writes into the field
 * directly by reflection.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.UserModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditProfileApiResponsePojo {

    @Expose
    @SerializedName("data")
    private UserModel user;

    public UserModel getUser() {
        return user;
    }

    private void setUser(UserModel user) {
        this.user = user;
    }


}
