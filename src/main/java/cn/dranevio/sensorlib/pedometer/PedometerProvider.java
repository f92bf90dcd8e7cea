package cn.dranevio.sensorlib.pedometer;

import cn.dranevio.sensorlib.pedometer.providers.AccumulatingStepCounter;

/**
 * A source of steps that feeds the stored step total.
 */
public interface PedometerProvider {
    AccumulatingStepCounter getStepCounter();

    boolean running();

    void stop();
}
