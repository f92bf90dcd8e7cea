/*
 * Keeps a running step total that its StepDetector raises by one through countStep, passing each
 * new total to the listener set by initListener; setSteps seeds the starting value.
 */
package cn.dranevio.sensorlib.pedometer.accelerometer;

/**
 * Counts the steps that its StepDetector finds, on from a seeded total.
 */
public class StepCount {
    private final StepDetector stepDetector = new StepDetector(this);
    private StepValuePassListener listener = null;
    private int steps = 0;

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void initListener(StepValuePassListener listener) {
        this.listener = listener;
    }

    public StepDetector getStepDetector() {
        return this.stepDetector;
    }

    void countStep() {
        this.steps++;
        // initListener must have been called before the first step arrives, since the listener is
        // called on every step.
        this.listener.stepChanged(this.steps);
    }
}
