package de.zalronix.formdropout.supervised.bag.offset;

import com.google.common.collect.Ordering;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.OffsetFinder;

import georegression.struct.point.Point2D_F64;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Finds bag representation offset by comparing coordinates of top left content
 * boundary block. It takes the block with the lowest x coordinate, and if this
 * is not unique, the highest y coordinate of these blocks (the lowest block).
 */
public class CoordinateOffsetFinder implements OffsetFinder {
    @Override
    public Point2D_F64 findOffset(Collection<BlockFeatures> blockFeatures) {
        if (blockFeatures.isEmpty()) {
            // no blocks to take an offset from -> return (0,0)
            return new Point2D_F64(0, 0);
        }
        // The loop below reads only the leading run of this natural order whose upper-left x
        // equals the first block's x, and keeps the last block of that run.
        List<BlockFeatures> blockFeaturesSorted = Ordering.natural().sortedCopy(blockFeatures);
        int minX = blockFeaturesSorted.get(0).getBlock().getUpperLeft().x;
        BlockFeatures lastBlock = blockFeaturesSorted.get(0);
        for (int i = 0; i < blockFeaturesSorted.size(); i++) {
            BlockFeatures currentBlock = blockFeaturesSorted.get(i);
            if (currentBlock.getBlock().getUpperLeft().x != minX) {
                break;
            }
            lastBlock = currentBlock;
        }
        // The offset is the chosen block's left edge combined with its bottom edge.
        return new Point2D_F64(minX, lastBlock.getBlock().getLowerRight().y);
    }

    @Override
    public Point2D_F64 findOffset(Collection<? extends BlockFeatures> analyzedBlocks,
            Collection<? extends BlockFeatures> referenceBlocks) {
        // Reference blocks are ignored. The wrapper gives the Collection<BlockFeatures> type that
        // the one-argument overload needs.
        return findOffset(Collections.unmodifiableCollection(analyzedBlocks));
    }
}
