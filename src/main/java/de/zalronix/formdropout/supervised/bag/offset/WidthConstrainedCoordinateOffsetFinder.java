/*
 * Picks an anchor point for a block set: the widest block whose upper-left x is at most 10 more
 * than minX. It returns that block's upper-left x and lower-right y. The two-collection overload
 * ignores the reference blocks.
 */
package de.zalronix.formdropout.supervised.bag.offset;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.OffsetFinder;

import georegression.struct.point.Point2D_F64;

import java.util.Collection;
import java.util.Collections;

/**
 * Takes the widest block which lies within 10 pixels of the most left block.
 */
public class WidthConstrainedCoordinateOffsetFinder implements OffsetFinder {
    @Override
    public Point2D_F64 findOffset(Collection<BlockFeatures> blockFeaturesSorted) {
        if (blockFeaturesSorted.isEmpty()) {
            // no blocks to take an offset from -> return (0,0)
            return new Point2D_F64(0, 0);
        }
        // minX is taken from the minimum under the natural ordering of BlockFeatures.
        int minX = Collections.min(blockFeaturesSorted).getBlock().getUpperLeft().x;
        Block minBlock = null;
        for (BlockFeatures currentBlockFeature : blockFeaturesSorted) {
            Block currentBlock = currentBlockFeature.getBlock();
            // Only the distance to the right is bounded; a block left of minX has a negative
            // difference and also qualifies. The strict greater-than keeps the first of equally
            // wide blocks. Example: widths 50 at minX and 80 at minX+8 select the second block; a
            // block at minX+11 is skipped.
            if ((currentBlock.getUpperLeft().x - minX <= 10)
                    && (minBlock == null || currentBlock.width() > minBlock.width())) {
                minBlock = currentBlock;
            }
        }
        if (minBlock == null) {
            return new Point2D_F64(0, 0);
        }
        return new Point2D_F64(minBlock.getUpperLeft().x, minBlock.getLowerRight().y);
    }

    @Override
    public Point2D_F64 findOffset(Collection<? extends BlockFeatures> analyzedBlocks,
            Collection<? extends BlockFeatures> referenceBlocks) {
        return findOffset(Collections.unmodifiableCollection(analyzedBlocks));
    }
}
