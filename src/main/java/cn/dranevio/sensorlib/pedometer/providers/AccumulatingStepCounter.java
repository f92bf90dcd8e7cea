/*
 * Holds one process-wide step total, loaded from the "steps" key of a private preferences file
 * when constructed and written back on every change. getInstance builds the shared instance on its
 * first call and returns it afterwards; onSteps replaces the total, and onStepIncrement adds one
 * by going through onSteps.
 */
package cn.dranevio.sensorlib.pedometer.providers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The step total, kept in the app's SharedPreferences so that it outlives the process.
 */
public class AccumulatingStepCounter {
    private static final Object sync = new Object();
    private static AccumulatingStepCounter singletonInstance = null;
    private final SharedPreferences preferences;
    private int currentSteps;

    AccumulatingStepCounter(final Context context) {
        preferences = context.getSharedPreferences("sensorlib.pedometer", Context.MODE_PRIVATE);
        // With no stored value, for example on first use, the total starts at 0.
        currentSteps = preferences.getInt("steps", 0);
    }

    public static AccumulatingStepCounter getInstance(final Context context) {
        synchronized (sync) {
            if (singletonInstance == null) {
                singletonInstance = new AccumulatingStepCounter(context);
            }
        }
        return singletonInstance;
    }

    public int getCurrentSteps() {
        return this.currentSteps;
    }

    public void onSteps(int steps) {
        this.currentSteps = steps;
        this.preferences.edit().putInt("steps", steps).apply();
    }

    public void onStepIncrement() {
        onSteps(this.currentSteps + 1);
    }
}
