// Stand-in for the Sensors analytics SDK: no analytics service; events are checked and logged.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SensorsDataAPI {

    private static SensorsDataAPI instance;
    private final Map<String, Long> timers = new HashMap<>();

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    /** Starts the clock for eventName; the next track of that event logs the time since. */
    public synchronized void trackTimer(String eventName) throws InvalidDataException {
        checkName(eventName);
        timers.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void track(String eventName, JSONObject properties) throws InvalidDataException {
        checkName(eventName);
        Long start = timers.remove(eventName);
        Log.i("SensorsDataAPI", eventName + " " + properties
                + (start == null ? "" : " " + (SystemClock.elapsedRealtime() - start) + "ms"));
    }

    private static void checkName(String eventName) throws InvalidDataException {
        if (eventName == null || !eventName.matches("[a-zA-Z_$][a-zA-Z0-9_$]{0,99}")) {
            throw new InvalidDataException("The event name [" + eventName + "] is invalid.");
        }
    }
}
