/*
 * Checks that Block refuses a negative coordinate and refuses to merge two blocks that do not
 * touch.
 */
package de.zalronix.formdropout.model;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class BlockTest {

    @Test
    public void refusesNegativeCoordinatesAndMergingApartBlocks() {
        assertThrows(IllegalArgumentException.class, () -> Block.create(0, -1, 5, 5));
        final Block block = Block.create(0, 0, 5, 5);
        // One block ends at x 5 and the other starts at 7, so the merge must throw.
        assertThrows(IllegalArgumentException.class, () -> block.merge(Block.create(7, 0, 9, 5)));
    }
}
