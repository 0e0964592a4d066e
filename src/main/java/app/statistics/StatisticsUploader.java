/*
 * Counts clicks per statistic code in a private SharedPreferences file and uploads the totals.
 * recordStatistic and removeUploaded are synchronized on the class, so increments and deductions
 * never interleave. uploadStatistics takes a snapshot of the counts and sends it; on success it
 * subtracts exactly that snapshot, keeping clicks recorded while the request was pending.
 */
package app.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.ResultCallback;
import cn.teltaren.xxt.config.StatisticalCode;
import cn.teltaren.xxt.http.statistics.StatisticsRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;

/**
 * 功能点击统计：每次点击按统计码在本地累计次数，启动时经 50010 接口
 * （{@link StatisticsRequestApi#getStatisticsApis}）上传，上传成功后扣除已上传的次数。
 * 每条上传数据为 {code, count}。
 */
public class StatisticsUploader {

    private StatisticsUploader() {
    }

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences(StatisticalCode.SP_KEY, Context.MODE_PRIVATE);
    }

    /** 记录一次点击 */
    public static synchronized void recordStatistic(String code) {
        SharedPreferences sp = getStore(BaseApplication.getAppContext());
        // Read, increment and write happen under the class lock. apply writes the file in the
        // background, but later reads in this process already see the new value.
        sp.edit().putInt(code, sp.getInt(code, 0) + 1).apply();
    }

    public static void upload(String code) {
        recordStatistic(code);
    }

    /** 上传本地累计的统计数据 */
    public static synchronized void uploadStatistics(Context context) {
        Map<String, ?> all = getStore(context).getAll();
        if (all.isEmpty()) {
            return;
        }
        final Map<String, Integer> uploading = new HashMap<String, Integer>();
        List<Map<String, Object>> statistics = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Values are expected to be Integers, as written by recordStatistic; a value of
            // another type would fail this cast.
            int count = (Integer) entry.getValue();
            uploading.put(entry.getKey(), count);
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("code", entry.getKey());
            item.put("count", count);
            statistics.add(item);
        }
        // The callback keeps the application context, so the pending request does not hold the
        // caller's Activity.
        final Context appContext = context.getApplicationContext();
        StatisticsRequestApi.getInstance().getStatisticsApis(context, statistics, new ResultCallback() {
            @Override
            public void onGetResult(String requestUrl, String interfaceName, JSONObject response, int status) {
                // Counts are cleared only when the transport status is 0 and the response state is
                // 1. On any failure they stay and are sent again on the next upload.
                if (status == 0 && response != null && response.optInt("state") == 1) {
                    removeUploaded(appContext, uploading);
                }
            }
        });
    }

    /** 扣除已上传的次数（上传期间新记录的次数保留） */
    private static synchronized void removeUploaded(Context context, Map<String, Integer> uploaded) {
        SharedPreferences sp = getStore(context);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, Integer> entry : uploaded.entrySet()) {
            // Example: 3 clicks are uploaded and 2 more are recorded meanwhile, so the store holds
            // 5 and 5 - 3 = 2 is kept. A result of zero or less removes the key.
            int left = sp.getInt(entry.getKey(), 0) - entry.getValue();
            if (left > 0) {
                editor.putInt(entry.getKey(), left);
            } else {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
