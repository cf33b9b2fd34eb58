package de.zalronix.formdropout.supervised.bag.offset.histogram;

import java.util.Collection;

/**
 * Combines the offset values as an average of all offsets.
 */
public class AsAverageCombination implements OffsetCombination {
    @Override
    public int combine(Collection<Integer> candidateOffsets) {
        // A long sum avoids int overflow. Integer division truncates toward zero, and an empty
        // input throws ArithmeticException.
        long sum = 0;
        for (int offset : candidateOffsets) {
            sum += offset;
        }
        sum /= candidateOffsets.size();
        return (int) sum;
    }
}
