package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the per-minute response for one day and starts the save once every day has answered.
 */
class DailyMinuteRateCallback extends NetCallback {
    final HeartRateSyncManager manager;
    final String dayKey;

    DailyMinuteRateCallback(HeartRateSyncManager manager, String dayKey) {
        this.manager = manager;
        this.dayKey = dayKey;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        if (code == 0) {
            try {
                JSONObject json = new JSONObject(result);
                // A response without "day" ends the run like a failed request: the count never
                // reaches dayList's size, so nothing is saved and the range is requested again on
                // the next sync.
                if (json.toString().contains("day")) {
                    String date = json.getString("day");
                    JSONArray minuteArray = json.getJSONArray("minute");
                    String details = "";
                    for (int index = 0; index < minuteArray.length(); index++) {
                        JSONObject minuteObj = minuteArray.getJSONObject(index);
                        int minute = minuteObj.getInt("minute");
                        int value = minuteObj.getInt("value");
                        // Minutes are reduced to 5-minute slots with integer division. For
                        // example, minute 67 gives slot 13 and the entry "13&value,".
                        details = details + "" + (minute / 5) + "&" + value + ",";
                    }
                    manager.pendingRateList.add(new HeartRateData(details, date, 1));
                    // Callbacks run one at a time on the main thread, where HttpRequester posts them.
                    if (manager.dayList.size() == manager.pendingRateList.size()) {
                        new Thread(manager.saveDetailsTask).start();
                    }
                } else {
                    manager.syncing = false;
                }
            } catch (JSONException e) {
                LogUtil.infoClass(HeartRateSyncManager.TAG, "解析心率异常...");
                e.printStackTrace();
                manager.syncing = false;
            }
        } else {
            LogUtil.infoClass(HeartRateSyncManager.TAG, "---心率请求失败");
            // A failed day ends the run without marking the range, so it is requested again on the
            // next sync.
            manager.syncing = false;
        }
    }
}
