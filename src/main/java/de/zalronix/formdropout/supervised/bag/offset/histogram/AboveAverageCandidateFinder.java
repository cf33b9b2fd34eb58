/*
 * Selects the histogram keys whose count is at least the mean count over distinct keys. For
 * example, counts 2, 4 and 6 average 4, so the keys with counts 4 and 6 are returned. An empty
 * histogram has no entries and gives an empty list.
 */
package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.List;

/**
 * The above average candidate set include all indizes above (or equal) the
 * average entries frequency.
 */
public class AboveAverageCandidateFinder implements HistogramCandidateFinder {
    @Override
    public List<Integer> getCandidateIndizes(Multiset<Integer> histogram) {
        float average = getAverage(histogram);
        List<Integer> indizesAboveAverage = new ArrayList<>();
        for (Multiset.Entry<Integer> histEntry : histogram.entrySet()) {
            if (histEntry.getCount() >= average) {
                indizesAboveAverage.add(histEntry.getElement());
            }
        }
        return indizesAboveAverage;
    }

    /**
     * Divides the total count by the number of distinct keys, in float.
     */
    private static float getAverage(Multiset<Integer> histogram) {
        float sum = 0;
        for (Multiset.Entry<Integer> histEntry : histogram.entrySet()) {
            sum += histEntry.getCount();
        }
        return sum / histogram.elementSet().size();
    }
}
