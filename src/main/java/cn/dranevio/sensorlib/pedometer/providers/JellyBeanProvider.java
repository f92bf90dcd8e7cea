/*
 * Picks a step source and feeds its readings into a shared AccumulatingStepCounter, exposed
 * through a lazily created singleton from init. On KitKat and later the constructor tries the
 * hardware step counter, then the step detector, and falls back to accelerometer-based detection
 * through StepCount. On older releases it goes straight to the accelerometer path. Hardware events
 * arrive in onSensorChanged, while accelerometer steps arrive through a StepValuePassListener
 * callback, and stop unregisters both.
 */
package cn.dranevio.sensorlib.pedometer.providers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import cn.dranevio.sensorlib.pedometer.PedometerProvider;
import cn.dranevio.sensorlib.pedometer.accelerometer.StepCount;
import cn.dranevio.sensorlib.pedometer.accelerometer.StepValuePassListener;

import com.orhanobut.logger.Logger;

/**
 * Android 4.+..4.4- 系统计步器
 */

public class JellyBeanProvider implements PedometerProvider, SensorEventListener{
    /**
     * Lock that makes the null check and construction in init atomic, so concurrent callers share
     * one instance.
     */
    private static final Object sync = new Object();
    private static PedometerProvider singletonInstance = null;
    /**
     * Static hardware sensor type chosen by addCountStepListener; it stays -1 on the accelerometer
     * path, so onSensorChanged ignores any event.
     */
    private static int stepSensorType = -1;
    private AccumulatingStepCounter stepCounter = null;
    private SensorManager sensorManager = null;
    private StepCount stepCount = null;

    /**
     * Needs the counter before either listener is added, because the accelerometer path reads its
     * current steps right away.
     */
    JellyBeanProvider(final Context context) {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        stepCounter = AccumulatingStepCounter.getInstance(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addCountStepListener();
        } else {
            addBasePedometerListener();
        }
    }

    /**
     * Only the first context passed in is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static PedometerProvider init(final Context context) {
        synchronized (sync) {
            if (singletonInstance == null) {
                singletonInstance = new JellyBeanProvider(context);
            }
        }
        return singletonInstance;
    }

    @Override
    public AccumulatingStepCounter getStepCounter() {
        return this.stepCounter;
    }

    @Override
    public boolean running() {
        // Depends only on whether the SensorManager lookup returned non-null, not on whether a
        // listener is registered.
        return this.sensorManager != null ? true : false;
    }

    @Override
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            if (stepCount != null) {
                // The accelerometer detector is registered as its own listener, so unregistering
                // this object alone would leave it attached.
                sensorManager.unregisterListener(stepCount.getStepDetector());
            }
        }
    }

    /**
     * 使用 google 自定义计步器
     */
    private void addCountStepListener() {
        // Counter is preferred over detector; if both are null, accelerometer detection takes
        // over.
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_COUNTER;
            Logger.i( "Sensor.TYPE_STEP_COUNTER");
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (detectorSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_DETECTOR;
            Logger.i( "Sensor.TYPE_STEP_DETECTOR");
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Logger.i( "Count sensor not available!");
            addBasePedometerListener();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (this.stepCounter == null) {
            return;
        }

        if (stepSensorType == Sensor.TYPE_STEP_COUNTER) {
            // A step-counter value is a running total since boot, so it is passed whole to
            // onSteps.
            int tempStep = (int)event.values[0];
            Logger.i( "step counter sensor value: " + tempStep);
            this.stepCounter.onSteps(tempStep);
        } else if (stepSensorType == Sensor.TYPE_STEP_DETECTOR) {
            int tempStep = (int)event.values[0];
            Logger.i( "step detection sensor value: " + tempStep);
            // Detector events carry 1.0 per detected step, so each event adds one step.
            if (tempStep == 1) {
                this.stepCounter.onStepIncrement();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 使用加速度传感器计步
     */
    private void addBasePedometerListener() {
        stepCount = new StepCount();
        // Seeds StepCount with the accumulated total so its reported totals continue from it
        // rather than from zero.
        stepCount.setSteps(this.stepCounter.getCurrentSteps());

        Sensor sensor = this.sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The result only drives the log message below; a failed registration still installs the
        // step callback.
        boolean isAvailable = this.sensorManager.registerListener(
                stepCount.getStepDetector(), sensor,
                SensorManager.SENSOR_DELAY_UI);

        stepCount
                .initListener(new StepValuePassListener() {
                    @Override
                    public void stepChanged(int steps) {
                        Logger.i("basePedometerListener step changed with " + steps);
                        // StepCount reports totals, so they go through onSteps rather than the
                        // increment path.
                        stepCounter.onSteps(steps);
                    }
                });

        if (isAvailable) {
            Logger.i( "\u52a0\u901f\u5ea6\u4f20\u611f\u5668\u53ef\u4ee5\u4f7f\u7528");
        } else {
            Logger.i( "\u52a0\u901f\u5ea6\u4f20\u611f\u5668\u65e0\u6cd5\u4f7f\u7528");
        }
    }
}
