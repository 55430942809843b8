/*
 * Data model for one activity, filled by Gson through the SerializedName keys and passed between
 * components as a Parcelable. The static helpers decode a list of these from a JSON string. The
 * parceled form carries oid, use type, both times, title and index number in a fixed order that
 * writeToParcel and the Parcel constructor must share. The nested data object is not written to
 * the parcel, so an instance rebuilt through CREATOR has data null.
 */
package com.midero.homeschool.activities.bean;

import android.os.Parcel;
import android.os.Parcelable;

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
public class ActivityBean implements Parcelable {

    @SerializedName("oid")
    public String oid;
    @SerializedName("use_type")
    public int useType;
    @SerializedName("begin_time")
    public long beginTime;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("title")
    public String title;
    @SerializedName("index_number")
    public int indexNumber;
    @SerializedName("data")
    public DataBean data;

    /**
     * Parses json as an object, takes the value at key as text and decodes that text as an array
     * of beans. Example: {"list":[{"oid":"a1"}]} with key "list" gives one bean whose oid is a1.
     * If json is not an object, or key is missing, the JSONException is caught and an empty list
     * is returned.
     */
    public static List<ActivityBean> arrayActivityBeanFromData(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Type type = new TypeToken<ArrayList<ActivityBean>>() {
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
        // The write order must match the read order in the Parcel constructor field by field;
        // adding a field means changing both.
        dest.writeString(this.oid);
        dest.writeInt(this.useType);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.title);
        dest.writeInt(this.indexNumber);
    }

    public ActivityBean() {
    }

    protected ActivityBean(Parcel in) {
        this.oid = in.readString();
        this.useType = in.readInt();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.title = in.readString();
        this.indexNumber = in.readInt();
    }

    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };

    /**
     * Display content nested under "data"; it is filled only by Gson and is not Parcelable.
     */
    public static class DataBean {

        @SerializedName("top_title")
        public String topTitle;
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("submit_text")
        public String submitText;

        /**
         * Works like the outer list helper: the value at key is decoded as an array of DataBean,
         * and an empty list is returned on a JSONException.
         */
        public static List<DataBean> arrayDataBeanFromData(String json, String key) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Type type = new TypeToken<ArrayList<DataBean>>() {
                }.getType();
                return (List) new Gson().fromJson(jsonObject.getString(key), type);
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList();
            }
        }
    }
}
