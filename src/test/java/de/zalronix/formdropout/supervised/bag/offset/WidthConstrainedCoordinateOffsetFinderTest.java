/*
 * Checks which block the width-constrained offset finder picks, and which of its coordinates it
 * returns as the offset.
 */
package de.zalronix.formdropout.supervised.bag.offset;

import static org.junit.Assert.assertEquals;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;

import georegression.struct.point.Point2D_F64;

import java.util.Arrays;

import org.junit.Test;

public class WidthConstrainedCoordinateOffsetFinderTest {

    @Test
    public void takesTheWidestBlockNearTheLeftmostOne() {
        // The block at the far right is widest at 90, and the one from 20 to 90 is wider than the
        // one from 12 to 40. Yet the result, (12, 71), is the left x and lower y of the block from
        // 12 to 40, the one nearest the leftmost block at x 5.
        Point2D_F64 offset = new WidthConstrainedCoordinateOffsetFinder().findOffset(Arrays.asList(
            BlockFeatures.create(Block.create(300, 10, 390, 12)),
            BlockFeatures.create(Block.create(5, 50, 7, 60)),
            BlockFeatures.create(Block.create(12, 70, 40, 71)),
            BlockFeatures.create(Block.create(20, 80, 90, 81))));
        assertEquals(12, offset.x, 0.0);
        assertEquals(71, offset.y, 0.0);
    }
}
