/*
 * Gson model holding the list of activities found under "activity_data", and Parcelable so the
 * list can be passed between components. The list helper decodes the text at a given key as an
 * array of these wrappers, returning an empty list on a JSONException. Each entry is parceled
 * through ActivityBean's own writeToParcel and CREATOR, so it carries only the fields that class
 * writes.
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
public class ActivityListBean implements Parcelable {

    @SerializedName("activity_data")
    public List<ActivityBean> activityData;

    public static List<ActivityListBean> arrayActivityListBeanFromData(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Type type = new TypeToken<ArrayList<ActivityListBean>>() {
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
        // writeTypedList writes the size and then each element through its writeToParcel. A null
        // list is written as a marker that reads back as null.
        dest.writeTypedList(this.activityData);
    }

    public ActivityListBean() {
    }

    protected ActivityListBean(Parcel in) {
        // Must use ActivityBean.CREATOR so that each element is read with the same field order it
        // was written in.
        this.activityData = in.createTypedArrayList(ActivityBean.CREATOR);
    }

    public static final Creator<ActivityListBean> CREATOR = new Creator<ActivityListBean>() {
        @Override
        public ActivityListBean createFromParcel(Parcel source) {
            return new ActivityListBean(source);
        }

        @Override
        public ActivityListBean[] newArray(int size) {
            return new ActivityListBean[size];
        }
    };
}
