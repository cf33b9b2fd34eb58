/*
 * Returns at most k histogram keys, ordered by count descending and then by key ascending. For
 * example, counts {3:5, 7:5, 9:2} with k=2 give [3, 7].
 */
package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;

import java.util.List;

/**
 * The top-k candidate finder uses a ranking based on frequency and then
 * returns the top k most frequent indizes.
 */
public class TopKCandidateFinder implements HistogramCandidateFinder {

    /**
     * Maps a key to the absolute difference between its count and target. With target 0 this is
     * the count itself, since multiset counts are non-negative.
     */
    private static final class CountDiffFrom<T> implements Function<T, Integer> {
        private final Multiset<T> counts;

        private final int target;

        public CountDiffFrom(Multiset<T> counts, int target) {
            this.counts = counts;
            this.target = target;
        }

        @Override
        public Integer apply(T input) {
            return Math.abs(counts.count(input) - target);
        }

    }

    private final int k;

    public TopKCandidateFinder(int k) {
        this.k = k;
    }

    /**
     * Reversing makes larger counts come first, and the natural compound breaks ties by ascending
     * key. Iterables.limit returns a view of at most k keys; a k larger than the key set yields
     * all of them.
     */
    @Override
    public Iterable<Integer> getCandidateIndizes(Multiset<Integer> histogram) {
        Ordering<Integer> ordering =
                Ordering.natural().onResultOf(new CountDiffFrom<Integer>(histogram, 0))
                        .reverse();
        ordering = ordering.compound(Ordering.<Integer> natural());
        List<Integer> refIndizesByFreq = ordering
                .sortedCopy(histogram.elementSet());
        return Iterables.limit(
                refIndizesByFreq, k);
    }
}
