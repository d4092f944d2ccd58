package com.intuit.utilities.components.reliabletransmission.Metrics;

import java.util.LinkedList;
import java.util.Queue;

// IntCounter will calculate the moving average from the inputs, it will track only "size" number of items for average.
class IntCounter {
    private Queue<Integer> queue;
    private int size;
    private int sum;

    IntCounter(int size) {
        queue = new LinkedList<>();
        this.size = size;
        sum = 0;
    }

    // takes an integer as input to track in its calculation.
    void count(int value) {
        // Adds before evicting so the sum and queue stay in step. The int sum can overflow on
        // large inputs.
        sum = sum + value;
        if (queue.size() == size) {
            Integer element = queue.poll();
            if (element != null)
                sum = sum - element;
        }
        queue.add(value);
    }

    int getAverage() {
        // Rounds up, so values 3 and 4 average to 4. An empty window yields 0 instead of dividing
        // by zero.
        return queue.size() == 0 ? 0 : (int) Math.ceil((double) sum / (double) queue.size());
    }

    void reset() {
        sum = 0;
        queue.clear();
    }
}
