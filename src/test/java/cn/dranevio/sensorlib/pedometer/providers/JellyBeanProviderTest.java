/*
 * Robolectric tests that drive a JellyBeanProvider with shadowed sensor events and check the
 * shared step total. Each test adds only the sensors it needs to the shadow SensorManager before
 * building a provider. It then sends events through send or accelerate, which share one clock.
 * Tests compare against a total they read or seed first rather than assume a starting value.
 */
package cn.dranevio.sensorlib.pedometer.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class JellyBeanProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    /**
     * The same singleton the provider feeds, as the first test asserts.
     */
    private final AccumulatingStepCounter counter = AccumulatingStepCounter.getInstance(context);
    /**
     * Event timestamp in nanoseconds. Only accelerate advances it, so step counter and detector
     * events reuse the current value.
     */
    private long time;

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(time).build(), sensor);
    }

    /**
     * Each magnitude is sent on z with x and y at 0, so the vector magnitude equals it.
     * periodMillis becomes nanoseconds before each event, for example 200 ms gives 200,000,000 ns.
     */
    private void accelerate(Sensor accelerometer, long periodMillis, float... magnitudes) {
        for (float magnitude : magnitudes) {
            time += periodMillis * 1000000L;
            send(accelerometer, 0, 0, magnitude);
        }
    }

    @Test
    public void initSharesOneProviderThatPrefersTheStepCounter() {
        Sensor stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        JellyBeanProvider provider = (JellyBeanProvider) JellyBeanProvider.init(context);
        assertSame(provider, JellyBeanProvider.init(context));
        assertSame(counter, provider.getStepCounter());
        // With both sensors present, the provider listens to the step counter only.
        assertTrue(sensors.hasListener(provider, stepCounter));
        assertFalse(sensors.hasListener(provider, detector));
    }

    @Test
    public void stepCounterTotalsArePassedOn() {
        Sensor stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
        new JellyBeanProvider(context);
        send(stepCounter, 120);
        send(stepCounter, 125);
        // Step counter values replace the total rather than add to it: 120 then 125 gives 125.
        assertEquals(125, counter.getCurrentSteps());
    }

    @Test
    public void stepDetectorCountsOnlyEventsOfOne() {
        Sensor detector = addSensor(Sensor.TYPE_STEP_DETECTOR);
        new JellyBeanProvider(context);
        int total = counter.getCurrentSteps();
        send(detector, 1);
        send(detector, 0);
        send(detector, 1);
        // The event with value 0 adds nothing, and each event of 1 adds one step.
        assertEquals(total + 2, counter.getCurrentSteps());
    }

    @Test
    public void accelerometerStepsContinueFromTheStoredTotal() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        counter.onSteps(100);
        new JellyBeanProvider(context);
        // These values stay within about 0.5 of gravity and never exceed gravity plus the 2.0
        // margin, so no step is counted.
        accelerate(accelerometer, 200, 9.6f, 10.1f, 9.7f, 10.3f, 9.5f, 10.2f);
        assertEquals(100, counter.getCurrentSteps());
        // A step needs a fall below gravity first, and 250 ms since the last one.
        accelerate(accelerometer, 400, 8, 13, 12, 13, 8, 13);
        // In the 400 ms run, 8 sets the fall and 13 counts 101. Then 12 and 13 count nothing
        // without a new fall, and 8 and 13 count 102. Here the 13 comes only 100 ms after that
        // step, under 250 ms, so it is ignored.
        accelerate(accelerometer, 50, 8, 13);
        assertEquals(102, counter.getCurrentSteps());
    }

    @Test
    public void totalIsReadBackFromStorage() {
        // Two separate instances read and write the same preferences file, so the second sees the
        // total the first stored.
        new AccumulatingStepCounter(context).onSteps(42);
        assertEquals(42, new AccumulatingStepCounter(context).getCurrentSteps());
    }

    @Test
    public void stopEndsCountingFromEverySensor() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        JellyBeanProvider fallback = new JellyBeanProvider(context);
        Sensor stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
        // The first provider is built while only the accelerometer exists, the second once the
        // step counter is added too. Stopping both must silence both sensors.
        JellyBeanProvider provider = new JellyBeanProvider(context);
        fallback.stop();
        provider.stop();
        int total = counter.getCurrentSteps();
        send(stepCounter, total + 50);
        // Without stop, the step counter event would raise the total by 50 and this sequence would
        // count two steps.
        accelerate(accelerometer, 200, 8, 13, 8, 13);
        assertEquals(total, counter.getCurrentSteps());
    }
}
