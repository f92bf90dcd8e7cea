package cn.dranevio.sensorlib.pedometer.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Finds steps in accelerometer events: the magnitude of (x, y, z) rising a clear margin above
 * gravity after having fallen below it, at least MIN_INTERVAL_NS after the last step.
 */
public class StepDetector implements SensorEventListener {
    private static final float MARGIN = 2.0f;
    private static final long MIN_INTERVAL_NS = 250000000L;
    private final StepCount stepCount;
    private boolean fallen = true;
    private long lastStepTime = 0;

    StepDetector(final StepCount stepCount) {
        this.stepCount = stepCount;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude < SensorManager.STANDARD_GRAVITY) {
            this.fallen = true;
        } else if (this.fallen && magnitude > SensorManager.STANDARD_GRAVITY + MARGIN
                && event.timestamp - this.lastStepTime >= MIN_INTERVAL_NS) {
            this.fallen = false;
            this.lastStepTime = event.timestamp;
            this.stepCount.countStep();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
