/*
 * Splits the wider of two blocks into vertical strips along the x edges of the narrower one.
 * cutBlock picks the roles, chooses one of three strip patterns by comparing x edges, and lets a
 * helper append the strips to a shared list. It then appends the narrower block whole and sorts.
 * Every strip keeps the wider block's full y range, and edges are inclusive, hence the -1 and +1
 * offsets.
 */
package de.zalronix.formdropout.supervised.blockscanner;

import de.zalronix.formdropout.model.Block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockCutter {

    /**
     * If the smaller block neither shares an x edge with the bigger one nor lies strictly inside
     * it, for example when it sticks out past one side, the bigger block is kept uncut.
     */
    public List<? extends Block> cutBlock(Block blockA, Block blockB) {
        List<Block> cutResult = new ArrayList<Block>();
        // Equal blocks yield a one-element list rather than the block twice.
        if (blockA.equals(blockB)) {
            cutResult.add(blockB);
        }
        else {
            // Width decides the roles; on equal widths blockA is treated as the bigger block.
            Block biggerBlock;
            Block smallerBlock;
    
            // determine bigger and smaller block
            if (blockA.width() >= blockB.width()) {
                biggerBlock = blockA;
                smallerBlock = blockB;
            }
            else {
                smallerBlock = blockA;
                biggerBlock = blockB;
            }
    
            if (smallerBlock.getUpperLeft().x == biggerBlock.getUpperLeft().x) {
                // L-shaped blocks case 1
                cutLShapedBlocks(smallerBlock, biggerBlock, cutResult);
                
            }
            else if (smallerBlock.getLowerRight().x == biggerBlock.getLowerRight().x) {
                // L-shaped blocks case 2
                cutInversedLShapedBlocks(smallerBlock, biggerBlock, cutResult);
                
            }
            else if (smallerBlock.getUpperLeft().x > biggerBlock.getUpperLeft().x && smallerBlock.getLowerRight().x < biggerBlock.getLowerRight().x) {
                // T-shaped blocks case
                cutTShapedBlocks(smallerBlock, biggerBlock, cutResult);
            }
            else {
                // nothing changes
                cutResult.add(biggerBlock);
            }
            
            // The smaller block is kept whole, whichever branch ran.
            cutResult.add(smallerBlock);
        }
        
        Collections.sort(cutResult);
        return cutResult;
    }

    /**
     * Example: bigger x 0..9 and smaller x 3..5 give strips 0..2, 3..5 and 6..9.
     */
    private void cutTShapedBlocks(Block smallerBlock, Block biggerBlock, List<Block> cutResult) {
        // 3 blocks required
        // left block
        cutResult.add(Block.create(biggerBlock.getUpperLeft().x, biggerBlock.getUpperLeft().y, smallerBlock.getUpperLeft().x - 1, biggerBlock.getLowerRight().y));
        // center block
        cutResult.add(Block.create(smallerBlock.getUpperLeft().x, biggerBlock.getUpperLeft().y, smallerBlock.getLowerRight().x, biggerBlock.getLowerRight().y));
        // right block
        cutResult.add(Block.create(smallerBlock.getLowerRight().x + 1, biggerBlock.getUpperLeft().y, biggerBlock.getLowerRight().x, biggerBlock.getLowerRight().y));
    }

    /**
     * Called with the smaller block first; the left strip runs from the shared left edge to the
     * smaller block's right edge.
     */
    private void cutLShapedBlocks(Block activeBlock, Block intersectingBlock, List<Block> cutResult) {
        // 2 Blocks required
        // active block is left
        // left block
        cutResult.add(Block.create(intersectingBlock.getUpperLeft().x, intersectingBlock.getUpperLeft().y, activeBlock.getLowerRight().x, intersectingBlock.getLowerRight().y));
        // right block
        if (activeBlock.getLowerRight().x < intersectingBlock.getLowerRight().x) {
            // Skipped when both right edges coincide, since the left strip then covers the whole
            // width. Example: bigger 0..9 and smaller 0..4 give 0..4 and 5..9.
            cutResult.add(Block.create(activeBlock.getLowerRight().x + 1, intersectingBlock.getUpperLeft().y, intersectingBlock.getLowerRight().x, intersectingBlock.getLowerRight().y));
        }
    }

    /**
     * Shared right edge. Example: bigger 0..9 and smaller 6..9 give strips 0..5 and 6..9.
     */
    private void cutInversedLShapedBlocks(Block smallerBlock, Block biggerBlock, List<Block> cutResult) {
        // 2 Blocks required
        // left block
        cutResult.add(Block.create(biggerBlock.getUpperLeft().x, biggerBlock.getUpperLeft().y, smallerBlock.getUpperLeft().x - 1, biggerBlock.getLowerRight().y));
        // right block
        cutResult.add(Block.create(smallerBlock.getUpperLeft().x, biggerBlock.getUpperLeft().y, biggerBlock.getLowerRight().x, biggerBlock.getLowerRight().y));
    }

}
