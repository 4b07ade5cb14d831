/*
 * Gson target that reads the user model from the JSON "data" field.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.UserModel;
import com.google.gson.annotations.Expose;

public class UserApiResponsePojo {

  @Expose
  private UserModel data;

  public UserModel getData() {
    return data;
  }
}
