package com.engine.lib;

import android.app.Activity;
import android.util.Log;

import java.util.TimeZone;

public class MarketingHelper {

    private static final String TAG = "MarketingHelper";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Reports the retention day (whole days since the first launch) once a day.
     * There is no analytics service here: the report goes to the log, and tracker is not used.
     */
    public static void reportRetantion(Activity activity, Object tracker) {
        long now = System.currentTimeMillis();
        int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS);
        int firstDay = Settings.getInt(activity, "firstLaunchDay", -1);
        if (firstDay < 0) {
            firstDay = today;
            Settings.setInt(activity, "firstLaunchDay", firstDay);
        }
        int retentionDay = today - firstDay;
        if (retentionDay > Settings.getInt(activity, "retentionReportedDay", -1)) {
            Settings.setInt(activity, "retentionReportedDay", retentionDay);
            Log.i(TAG, "retention day " + retentionDay);
        }
    }
}
