package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class to find matchings between two histograms.
 */
public class HistogramMatcher {

    /**
     * Puts higher counts first; counts are non-negative, so the subtraction stays in range.
     */
    private static final class ByCountOrdering extends Ordering<Integer> {
        private final Multiset<Integer> counts;

        @Override
        public int compare(Integer left, Integer right) {
            return counts.count(right) - counts.count(left);
        }

        public ByCountOrdering(Multiset<Integer> counts) {
            this.counts = counts;
        }
    }

    private List<Integer> sortBy_countDesc_indexAsc(Iterable<Integer> items,
            Multiset<Integer> counts) {
        // ByCountOrdering already puts higher counts first
        Ordering<Integer> ordering =
                new ByCountOrdering(counts);
        // Equal counts fall back to ascending index, keeping the processing order deterministic.
        ordering = ordering.compound(Ordering.natural());
        return ordering.sortedCopy(items);
    }

    private List<Integer> sortBy_scoreDesc_indexAsc(Iterable<Integer> items,
            Multiset<Integer> counts,
            int targetCount, int targetIndex, MatchScorer scorer) {
        Map<Integer, Double> scores = calculateScores(items, counts, targetCount, targetIndex, scorer);
        Ordering<Integer> ordering = Ordering.natural().onResultOf(Functions.forMap(scores)).reverse();
        ordering = ordering.compound(Ordering.natural());
        // Only scored items are sorted, since Functions.forMap throws for a key absent from the
        // map.
        Iterable<Integer> itemsWithScore = Iterables.filter(items, Predicates.in(scores.keySet()));
        return ordering.sortedCopy(itemsWithScore);
    }

    private Map<Integer, Double> calculateScores(Iterable<Integer> items,
            Multiset<Integer> counts,
            int targetCount, int targetIndex, MatchScorer scorer) {
        Map<Integer, Double> scores = Maps.newHashMap();
        for (int index : items) {
            int indexDiff = Math.abs(index - targetIndex);
            int countDiff = Math.abs(counts.count(index) - targetCount);
            double score = scorer.getScore(index, counts, targetIndex, targetCount, indexDiff, countDiff);
            // Scores of NEGATIVE_INFINITY, and NaN because the comparison fails, drop the
            // candidate entirely.
            if (score > Double.NEGATIVE_INFINITY) {
                scores.put(index, score);
            }
        }
        return scores;
    }

    /**
     * Matches histogram entries from a reference histogram to entries in an
     * observed histogram. Match compatibility is indicated by having the same
     * counts. Starting with the highest count, the entry is searched for in the
     * observed histogram. If a match exists, it is recorded, and the log
     * progresses on to the next entry in order of descending count. Out of all
     * matching entries from the observed histogram, the first but not previously
     * matching one in increasing index order is taken. The first in this context
     * refers to the order of the entry counts when descending, and for equal
     * counts then again the order of the indizes when ascending.
     */
    public Map<Integer, Integer> matchHistogramEntries(Iterable<Integer> refIndizes,
            Multiset<Integer> refHistogram, Multiset<Integer> scanHistogram, MatchScorer scorer) {
        // The highest reference peaks are matched first, so they set the ordering bounds for the
        // weaker ones.
        List<Integer> refIndizesOrdered = sortBy_countDesc_indexAsc(refIndizes, refHistogram);
        SortedMap<Integer, Integer> matches = new TreeMap<>();
        for (int refEntry : refIndizesOrdered) {
            int matchingIndex = findMatchingIndex(scanHistogram, refHistogram.count(refEntry),
                    refEntry, matches, scorer);
            // A result of -1 signals that no candidate survived the scoring and the range filters.
            if (matchingIndex > -1) {
                matches.put(refEntry, matchingIndex);
            }
        }
        // Keys are reference indices in ascending order, which the headMap/tailMap bounds rely on.
        return Collections.unmodifiableMap(matches);
    }

    private int findMatchingIndex(Multiset<Integer> histogram, int queryFreq, int queryIndex,
            SortedMap<Integer, Integer> matches, MatchScorer scorer) {
        Iterable<Integer> candidates =
                sortBy_scoreDesc_indexAsc(histogram.elementSet(), histogram, queryFreq, queryIndex, scorer);
        // Matches must preserve order: the scan index must lie strictly between the scan indices
        // matched to the nearest smaller and larger reference indices. With 10→15 and 30→40
        // already matched, reference 20 may only take 16..39.
        if (!matches.isEmpty()) {
            SortedMap<Integer, Integer> smallerMatches = matches.headMap(queryIndex);
            if (!smallerMatches.isEmpty()) {
                int lastMatchBefore = matches.get(smallerMatches.lastKey());
                candidates =
                        Iterables.filter(candidates, Range.atLeast(lastMatchBefore + 1));
            }
            SortedMap<Integer, Integer> largerMatches = matches.tailMap(queryIndex);
            if (!largerMatches.isEmpty()) {
                int firstMatchAfter = matches.get(largerMatches.firstKey());
                candidates = Iterables.filter(candidates, Range.atMost(firstMatchAfter - 1));
            }
        }
        // Filtering keeps score order, so the first element is the best-scoring allowed candidate.
        return Iterables.getFirst(candidates, -1);
    }
}
