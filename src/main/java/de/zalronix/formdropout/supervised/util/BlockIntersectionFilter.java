package de.zalronix.formdropout.supervised.util;

import com.google.common.base.Predicate;

import de.zalronix.formdropout.model.Block;

/**
 * Predicate for filtering blocks which intersect another block.
 *
 */
public final class BlockIntersectionFilter implements Predicate<Block> {

    private final Block activeBlock;

    /**
     * Constructor.
     *
     * @param activeBlock block to be tested against
     */
    public BlockIntersectionFilter(Block activeBlock) {
        this.activeBlock = activeBlock;
    }

    @Override
    public boolean apply(Block block) {
        // Matches any block that Block.intersects reports as touching the block fixed at
        // construction.
        return block.intersects(activeBlock);
    }
}
