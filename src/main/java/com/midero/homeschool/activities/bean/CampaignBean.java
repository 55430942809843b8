/*
 * Gson model for a campaign, with title texts, content, image and link paths and the link button
 * text, and Parcelable for passing between components. isValid only checks for a non-empty oid. A
 * list helper decodes the text at a key as an array, returning an empty list on a JSONException.
 * The parcel order differs from the field declaration order, and writeToParcel and the Parcel
 * constructor must keep the same sequence.
 */
package com.midero.homeschool.activities.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CampaignBean implements Parcelable {

    @SerializedName("oid")
    public String oid;
    @SerializedName("app_title")
    public String appTitle;
    @SerializedName("app_top_title")
    public String appTopTitle;
    @SerializedName("app_content")
    public String appContent;
    @SerializedName("image_url_path")
    public String imageUrlPath;
    @SerializedName("url_path")
    public String urlPath;
    @SerializedName("url_submit_text")
    public String urlSubmitText;

    /**
     * Only oid is checked: null or "" counts as invalid, whatever the other fields hold.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(oid);
    }

    /**
     * Example: {"items":[{"oid":"c1","app_title":"T"}]} with key "items" gives one bean with oid
     * c1 and appTitle T. If key is missing, the result is an empty list.
     */
    public static List<CampaignBean> arrayCampaignBeanFromData(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Type type = new TypeToken<ArrayList<CampaignBean>>() {
            }.getType();
            return (List) new Gson().fromJson(jsonObject.getString(key), type);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is oid, appTitle, appTopTitle, urlSubmitText, imageUrlPath, urlPath,
        // appContent. Swapping any two strings here without the same change in the reader would
        // put values in the wrong fields.
        dest.writeString(this.oid);
        dest.writeString(this.appTitle);
        dest.writeString(this.appTopTitle);
        dest.writeString(this.urlSubmitText);
        dest.writeString(this.imageUrlPath);
        dest.writeString(this.urlPath);
        dest.writeString(this.appContent);
    }

    /**
     * The no-argument constructor is private, so code outside the class gets instances only from
     * Gson, the list helper or CREATOR.
     */
    private CampaignBean() {
    }

    protected CampaignBean(Parcel in) {
        this.oid = in.readString();
        this.appTitle = in.readString();
        this.appTopTitle = in.readString();
        this.urlSubmitText = in.readString();
        this.imageUrlPath = in.readString();
        this.urlPath = in.readString();
        this.appContent = in.readString();
    }

    public static final Creator<CampaignBean> CREATOR = new Creator<CampaignBean>() {
        @Override
        public CampaignBean createFromParcel(Parcel source) {
            return new CampaignBean(source);
        }

        @Override
        public CampaignBean[] newArray(int size) {
            return new CampaignBean[size];
        }
    };
}
