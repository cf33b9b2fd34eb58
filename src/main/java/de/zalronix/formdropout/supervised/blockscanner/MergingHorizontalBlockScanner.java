/*
 * Builds blocks row by row. Each row is split into runs of zero-valued pixels, and each run either
 * merges into a block that ended on the previous row, when tryToMergeBlocks accepts the pair, or
 * starts a new block. The set of all blocks and the queue of blocks ending on the previous row are
 * the state the loop carries between rows. A block that no run of the next row continues is not
 * extended further. A final pass drops blocks contained in other blocks and sorts the rest; all
 * working state is local to one call.
 */
package de.zalronix.formdropout.supervised.blockscanner;

import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.model.Block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

/**
 * Tolerant about lines in text.
 * Does not split corrupted blocks.
 */
@ThreadSafe
public class MergingHorizontalBlockScanner implements HorizontalBlockScanner {

    /**
     * A run bridges gaps of up to this many non-zero pixels and ends at the next non-zero pixel
     * after that.
     */
    private final int tolerance;
    private final int blockWidthTolerance;
    /**
     * Runs wider than this, on both rows, merge whenever they intersect, whatever their alignment.
     */
    private final int minMergeWidth;
    
    public MergingHorizontalBlockScanner() {
        this(3, 2, 50);
    }
    
    public MergingHorizontalBlockScanner(int tolerance) {
        this(tolerance, 2, 50);
    }
    
    public MergingHorizontalBlockScanner(int tolerance, int blockWidthTolerance) {
        this(tolerance, blockWidthTolerance, 50);
    }
    
    public MergingHorizontalBlockScanner(int tolerance, int blockWidthTolerance, int minMergeWidth) {
        this.tolerance = tolerance;
        this.blockWidthTolerance = blockWidthTolerance;
        this.minMergeWidth = minMergeWidth;
    }
    
    @Override
    public List<Block> scanHorizontalBlocks(ImageUInt8 image) {
        // A set, so an equal merged block produced twice is stored once.
        Set<Block> blocks = new HashSet<Block>();

        // initialize the first line
        Queue<Block> currentRow = scanRowForRuns(Arrays.copyOfRange(image.data, image.startIndex, image.startIndex + image.width), 0);
        blocks.addAll(currentRow);
        Queue<Block> lastRow = currentRow;

        for (int y = 1; y < image.height; y++) {
            int offset = image.startIndex + y * image.stride;
            currentRow = scanRowForRuns(Arrays.copyOfRange(image.data, offset, offset + image.width), y);
            Queue<Block> newLastRow = new LinkedList<Block>();
            
            for (Block currentBlock: currentRow) {
                // Once true the flag stays true, so a run may merge with several blocks above,
                // each giving its own merged block.
                boolean merged = false;
                for (Block blockAbove: lastRow) {
                    // test if current Block is under the blockAbove
                    merged = tryToMergeBlocks(blocks, newLastRow, currentBlock, merged, blockAbove);
                }
                if (!merged) {
                    blocks.add(currentBlock);
                    newLastRow.add(currentBlock);
                }
            }
            
            // Blocks above that no run continued are dropped from tracking here.
            lastRow = newLastRow;
        }
        
        List<Block> result = new ArrayList<Block>(blocks);
        // Because one block above can merge with several runs, nested blocks arise; this pass
        // removes any block contained in a different one.
        for (Block block: blocks) {
            for (Block block2: blocks) {
                if (!block.equals(block2)) {
                    if (block.contains(block2)) {
                        result.remove(block2);
                    }
                    else if (block2.contains(block)) {
                        result.remove(block);
                    }
                }
            }    
        }
        Collections.sort(result);
        return result;
    }

    private boolean tryToMergeBlocks(Set<Block> blocks, Queue<Block> newLastRow, Block currentBlock, boolean merged, Block blockAbove) {
        // Example with the defaults: intersecting runs of width 60 and 80 merge by the first rule.
        // Widths 10 and 11 with left x 5 and 6 need the second rule.
        if (blockAbove.intersects(currentBlock) && (blockAbove.width() > minMergeWidth) && (currentBlock.width() > minMergeWidth)) {
            Block mergedBlock = blockAbove.merge(currentBlock);
            // merge blocks
            blocks.remove(blockAbove);
            blocks.add(mergedBlock);
            newLastRow.add(mergedBlock);
            merged = true;
        }
        else if ((Math.abs(blockAbove.getUpperLeft().x - currentBlock.getUpperLeft().x) <= blockWidthTolerance) &&
                 (Math.abs(blockAbove.width() - currentBlock.width()) <= blockWidthTolerance) &&
                 blockAbove.intersects(currentBlock)) {
            Block mergedBlock = blockAbove.merge(currentBlock);
            // merge blocks
            blocks.remove(blockAbove);
            blocks.add(mergedBlock);
            newLastRow.add(mergedBlock);
            merged = true;
        }
        return merged;
    }
    
    private Queue<Block> scanRowForRuns(byte[] data, int y) {
        Queue<Block> blocks = new LinkedList<Block>();

        int firstPixelSet = -1;
        int numberOfNotBlackPixels = 0;

        for (int x = 0; x < data.length; x++) {
            byte pixel = data[x];

            if (firstPixelSet >= 0) {
                if (pixel != 0) {
                    // Example with tolerance 3 and row 0 0 1 1 1 1: the fourth non-zero pixel, at
                    // x 5, closes the run at 5 - 3 - 1 = 1.
                    if (tolerance <= numberOfNotBlackPixels) {
                        Block block = Block.create(firstPixelSet, x - numberOfNotBlackPixels - 1, y);
                        blocks.add(block);
                        firstPixelSet = -1;
                        numberOfNotBlackPixels = 0;
                    }
                    else {
                        numberOfNotBlackPixels++;
                    }
                }
                else {
                    // A zero pixel resets the gap count, so the run stays open.
                    numberOfNotBlackPixels = 0;
                }
            }
            else {
                if (pixel == 0) {
                    firstPixelSet = x;
                }
            }
        }

        // A run still open at the row end reaches the last pixel, including any trailing gap
        // within the tolerance.
        if (firstPixelSet >= 0) {
            Block block = Block.create(firstPixelSet, data.length - 1, y);
            blocks.add(block);
        }

        return blocks;
    }

    @Override
    public int getTolerance() {
        return tolerance;
    }
    
}
