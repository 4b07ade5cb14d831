/*
 * Gson target for a radio-list reply: the JSON "data" array is read into a list of playlist
 * models, with a public getter and setter.
 */
package com.lanvonix.rest.pojos;

import com.lanvonix.db.models.PlaylistModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RadioListApiResponsePojo {

  @SerializedName("data")
  @Expose
  private ArrayList<PlaylistModel> radioList;

  public ArrayList<PlaylistModel> getRadioList() {
    return radioList;
  }

  public void setRadioList(ArrayList<PlaylistModel> radioList) {
    this.radioList = radioList;
  }
}
