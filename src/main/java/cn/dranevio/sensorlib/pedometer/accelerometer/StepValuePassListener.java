package cn.dranevio.sensorlib.pedometer.accelerometer;

/**
 * Told the new step total each time the accelerometer step detector finds a step.
 */
public interface StepValuePassListener {
    void stepChanged(int steps);
}
