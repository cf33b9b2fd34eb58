package de.zalronix.formdropout.util;

import de.zalronix.formdropout.supervised.BlockFeatures;

import georegression.struct.point.Point2D_F64;

import java.util.List;

import net.jcip.annotations.ThreadSafe;

/**
 * Provides static utility methods for operations on {@link de.zalronix.formdropout.model.Block}s.
 */
@ThreadSafe
public final class BlockUtils {

    private BlockUtils() {
    }

    /**
     * Finds the lower left corner of the leading run of blocks that share the left coordinate
     * of the first block in the list.<br>
     * The x coordinate of the result is the left coordinate of the first block, the y coordinate
     * is the lower coordinate of the last block in that run.<br>
     * Precondition: The blocks inside the list must be sorted in ascending order according to their
     * left coordinates.<br>
     * Postcondition: The list of blocks is unchanged upon completion of this method.
     *
     * @param blockFeaturesSorted The blocks to analyze for the most left corner.
     * @return the lower left corner of the leading run of blocks
     */
    public static Point2D_F64 findLeftCorner(List<BlockFeatures> blockFeaturesSorted) {
        // An empty list fails here, since the first block is read unconditionally. Example: left
        // coordinates 3, 3, 7 give x = 3 and y from the second block.
        int minX = blockFeaturesSorted.get(0).getBlock().getUpperLeft().x;
        BlockFeatures lastBlock = blockFeaturesSorted.get(0);
        for (int i = 0; i < blockFeaturesSorted.size(); i++) {
            BlockFeatures currentBlock = blockFeaturesSorted.get(i);
            // The run ends at the first different left coordinate, so correctness relies on the
            // ascending sort.
            if (currentBlock.getBlock().getUpperLeft().x != minX) {
                break;
            }
            lastBlock = currentBlock;
        }
        return new Point2D_F64(minX, lastBlock.getBlock().getLowerRight().y);
    }
}
