package de.zalronix.formdropout.supervised.bag.offset.histogram;

import de.zalronix.formdropout.model.Histogram;

import java.util.Collection;

/**
 * The majority combination offset combination selects one offset among the
 * candidate offsets, viewing them as a histogram; the most frequent offset.
 */
public class MajorityCombination implements OffsetCombination {
    @Override
    public int combine(Collection<Integer> candidateOffsets) {
        Histogram offsetHistogram = new Histogram();
        // Each match votes once for its offset, and the most frequent offset wins.
        for (Integer offset : candidateOffsets) {
            offsetHistogram.add(offset);
        }
        return offsetHistogram.getElementWithMaxCount();
    }
}
