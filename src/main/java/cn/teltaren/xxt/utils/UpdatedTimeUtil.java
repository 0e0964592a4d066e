package cn.teltaren.xxt.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatedTimeUtil {
    private SharedPreferences preferences;

    public UpdatedTimeUtil(Context context) {
        // The file name already ends in .xml, and the platform adds its
        // own extension to it.
        this.preferences = context.getSharedPreferences("lastupdatetime.xml", Context.MODE_PRIVATE);
    }

    public void saveTime(String time) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString("time", time);
        edit.commit();
    }

    public String getTime() {
        // Returns "" when no time has been saved yet.
        return this.preferences.getString("time", "");
    }
}
