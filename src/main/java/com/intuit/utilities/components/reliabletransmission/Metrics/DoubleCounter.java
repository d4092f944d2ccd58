package com.intuit.utilities.components.reliabletransmission.Metrics;

import java.util.LinkedList;
import java.util.Queue;

// DoubleCounter will calculate the moving average from the inputs, it will track only "size" number of items for average.
class DoubleCounter {
    private Queue<Long> queue;
    private int size;
    private double sum;

    DoubleCounter(int size) {
        queue = new LinkedList<>();
        this.size = size;
        sum = 0;
    }

    // takes a long value as input to track in its calculation.
    void count(long value) {
        // The new value enters the sum before the oldest one is evicted, so a full window of size
        // 5 holds 5 values and the sum always matches the queue. With size 0 the queue never
        // equals 0 after the first add, so it grows without bound.
        sum += value;
        if (queue.size() == size) {
            Long element = queue.poll();
            if (element != null)
                sum -= element;
        }
        queue.add(value);
    }

    // average in seconds, inputs are in milliseconds
    double getAverage() {
        // Rounds the millisecond mean up before scaling: a mean of 1500.4 ms gives 1501 / 1000 =
        // 1.501 seconds. An empty window reports 0.
        return queue.size() == 0 ? 0 :
                Math.ceil(sum / queue.size()) /
                        1000.0;
    }

    void reset() {
        sum = 0;
        queue.clear();
    }
}
