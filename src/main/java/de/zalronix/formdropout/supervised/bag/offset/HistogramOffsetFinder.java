/*
 * Estimates how far the scanned blocks are shifted against the reference blocks, one integer per
 * axis. For each block set it builds x and y coverage histograms. It then matches candidate
 * entries of each reference histogram to scan entries and merges the matched index differences
 * into an offset. The matcher, scorer, candidate finder, combination and fallback are injected, so
 * each stage can be swapped. If either axis yields no match, the fallback finder is run on both
 * block sets and the two results are subtracted.
 */
package de.zalronix.formdropout.supervised.bag.offset;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.OffsetFinder;
import de.zalronix.formdropout.supervised.bag.offset.histogram.AboveAverageCandidateFinder;
import de.zalronix.formdropout.supervised.bag.offset.histogram.DiffsPlainScorer;
import de.zalronix.formdropout.supervised.bag.offset.histogram.HistogramCandidateFinder;
import de.zalronix.formdropout.supervised.bag.offset.histogram.HistogramMatcher;
import de.zalronix.formdropout.supervised.bag.offset.histogram.MajorityCombination;
import de.zalronix.formdropout.supervised.bag.offset.histogram.MatchScorer;
import de.zalronix.formdropout.supervised.bag.offset.histogram.OffsetCombination;

import georegression.struct.point.Point2D_F64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Finds offset by matching histograms of block x and y positions in the scan
 * with the reference page.
 */
public class HistogramOffsetFinder implements OffsetFinder {

    private final HistogramMatcher histogramMatcher;

    private final MatchScorer scorer;

    private final HistogramCandidateFinder candidateFinder;

    private final OffsetCombination offsetCombination;

    private final OffsetFinder fallback;

    /**
     * Default wiring: plain diff scoring, above-average candidate selection, majority vote over
     * offsets, and the width-constrained coordinate finder as fallback.
     */
    public HistogramOffsetFinder() {
        this(new HistogramMatcher(),
                new DiffsPlainScorer(),
                new AboveAverageCandidateFinder(),
                new MajorityCombination(),
                new WidthConstrainedCoordinateOffsetFinder());
    }

    public HistogramOffsetFinder(HistogramMatcher matcher, MatchScorer scorer,
            HistogramCandidateFinder candidateFinder, OffsetCombination offsetCombination,
            OffsetFinder fallback) {
        this.histogramMatcher = matcher;
        this.scorer = scorer;
        this.candidateFinder = candidateFinder;
        this.offsetCombination = offsetCombination;
        this.fallback = fallback;
    }

    /**
     * The single-collection overload has no reference to compare with, so it always returns (0,0).
     */
    @Override
    public Point2D_F64 findOffset(Collection<BlockFeatures> blockFeaturesSorted) {
        // without reference blocks there is nothing to match against
        return new Point2D_F64(0, 0);
    }

    /**
     * Each block adds its width to every row from its upper-left y to its lower-right y, both
     * inclusive, and adds its height to every column it spans. The counts are therefore the block
     * areas projected onto each axis. For example, a block spanning rows 5 to 6 with width w adds
     * w to y entries 5 and 6; overlapping blocks add up.
     */
    private void makeXYHistograms(Collection<? extends BlockFeatures> blockFeatures,
            Multiset<Integer> xHistogram, Multiset<Integer> yHistogram) {
        for (BlockFeatures blockFeature : blockFeatures) {
            Block block = blockFeature.getBlock();
            int width = block.width();
            int height = block.height();
            for (int y = block.getUpperLeft().y; y <= block.getLowerRight().y; y++) {
                yHistogram.add(y, width);
            }
            for (int x = block.getUpperLeft().x; x <= block.getLowerRight().x; x++) {
                xHistogram.add(x, height);
            }
        }
    }

    @Override
    public Point2D_F64 findOffset(Collection<? extends BlockFeatures> analyzedBlocks,
            Collection<? extends BlockFeatures> referenceBlocks) {
        // Only the reference collection is checked for null here; analyzedBlocks is iterated as
        // given.
        if (referenceBlocks == null) {
            return new Point2D_F64(0, 0);
        }
        Multiset<Integer> refXHist = HashMultiset.create();
        Multiset<Integer> refYHist = HashMultiset.create();
        makeXYHistograms(referenceBlocks, refXHist, refYHist);

        Multiset<Integer> scanXHist = HashMultiset.create();
        Multiset<Integer> scanYHist = HashMultiset.create();
        makeXYHistograms(analyzedBlocks, scanXHist, scanYHist);

        // find x offset
        Map<Integer, Integer> matchesX = histogramMatcher
                .matchHistogramEntries(candidateFinder.getCandidateIndizes(refXHist), refXHist,
                        scanXHist, scorer);
        // An empty map means no reference candidate found an admissible scan entry. The y
        // histograms are only matched once x has succeeded.
        if (matchesX.isEmpty()) {
            return findFallbackScanOffset(analyzedBlocks, referenceBlocks);
        }

        // find y offset
        Map<Integer, Integer> matchesY = histogramMatcher
                .matchHistogramEntries(candidateFinder.getCandidateIndizes(refYHist), refYHist,
                        scanYHist, scorer);
        if (matchesY.isEmpty()) {
            return findFallbackScanOffset(analyzedBlocks, referenceBlocks);
        }

        // findComponentOffset yields reference minus scan, so negating gives scan minus reference,
        // the same sign as the fallback result. For example, a reference peak at x=100 matched to
        // scan x=112 gives -12, so xOffset is 12.
        int xOffset = -findComponentOffset(matchesX);
        int yOffset = -findComponentOffset(matchesY);

        return new Point2D_F64(xOffset, yOffset);
    }

    /**
     * The reference anchor comes from the single-collection overload and the scan anchor from the
     * two-collection overload. Their difference is scan minus reference. Wrapping in
     * unmodifiableCollection adapts the wildcard-typed collection to the Collection<BlockFeatures>
     * parameter.
     */
    private Point2D_F64 findFallbackScanOffset(Collection<? extends BlockFeatures> analyzedBlocks,
            Collection<? extends BlockFeatures> referenceBlocks) {
        Point2D_F64 fallbackRefOffset =
                fallback.findOffset(Collections.unmodifiableCollection(referenceBlocks));
        Point2D_F64 fallbackScanOffset = fallback.findOffset(analyzedBlocks, referenceBlocks);
        return new Point2D_F64(fallbackScanOffset.x
                - fallbackRefOffset.x,
                fallbackScanOffset.y - fallbackRefOffset.y);
    }

    /**
     * Keys are reference indices and values are matched scan indices. Each pair contributes
     * reference minus scan, and the combination strategy reduces the list to one int; callers only
     * pass non-empty maps.
     */
    private int findComponentOffset(Map<Integer, Integer> matches) {
        List<Integer> matchOffsets = new ArrayList<>(matches.size());
        for (Map.Entry<Integer, Integer> matchEntry : matches.entrySet()) {
            matchOffsets.add(matchEntry.getKey() - matchEntry.getValue());
        }
        return offsetCombination.combine(matchOffsets);
    }
}
