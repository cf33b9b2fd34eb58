/*
 * Builds blocks row by row by walking two left-to-right sequences together: the runs of
 * zero-valued pixels in the current row, and the queue of blocks that ended on the row above. A
 * run whose left edge and width both lie within blockWidthTolerance of the current block above
 * extends that block. Otherwise the run starts a new block. Only extended or new blocks are
 * carried to the next row, so a block ends as soon as a row fails to continue it.
 */
package de.zalronix.formdropout.supervised.blockscanner;

import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.model.Block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.jcip.annotations.ThreadSafe;

/**
 * This class is not really tolerant about lines in text.
 * It returns many blocks corrupted by line text.
 */
@ThreadSafe
public class SimpleHorizontalBlockScanner implements HorizontalBlockScanner {

    private final int tolerance;
    private final int blockWidthTolerance;
    
    public SimpleHorizontalBlockScanner(int tolerance, int blockTolerance) {
        this.tolerance = tolerance;
        // Integer half of the given tolerance, so 5 gives 2 and 1 gives 0.
        this.blockWidthTolerance = blockTolerance / 2;
    }
    
    @Override
    public List<Block> scanHorizontalBlocks(ImageUInt8 image) {
        List<Block> blocks = new ArrayList<Block>();

        // initialize the first line
        Queue<Block> rowAbove = new LinkedList<Block>();
        for (int y = 0; y < image.height; y++) {
            // stride can exceed width, so each row starts at startIndex + y * stride and only
            // width bytes are copied.
            int offset = image.startIndex + y * image.stride;
            Queue<Block> currentRow = scanRowForRuns(Arrays.copyOfRange(image.data, offset, offset + image.width), y);
            // If this row has no runs, the block polled here is dropped along with the rest of
            // rowAbove.
            Block currentBlockAbove = advanceBlocksInRowAbove(rowAbove);
            Queue<Block> newRowAbove = new LinkedList<Block>();
            
            // No blocks above, as on the first row or after a row without runs: every run starts a
            // new block.
            if (currentBlockAbove != null) {
                for (Block currentRowBlock: currentRow) {
                    // Skips blocks above that start more than blockWidthTolerance left of the run;
                    // they are not carried on. Example with tolerance 2: a block above at x 10 is
                    // skipped for a run at x 13, since 13 - 10 - 2 > 0.
                    while ( (currentBlockAbove != null) && 
                            (currentRowBlock.getUpperLeft().x - currentBlockAbove.getUpperLeft().x - blockWidthTolerance > 0) ) {
                        currentBlockAbove = advanceBlocksInRowAbove(rowAbove);
                    }

                    boolean merged = false;
                    
                    if (currentBlockAbove != null) {

                        // Example with tolerance 2: a block above at x 10, width 20, and a run at
                        // x 11, width 21, merge.
                        if (  (Math.abs(currentBlockAbove.getUpperLeft().x - currentRowBlock.getUpperLeft().x) <= blockWidthTolerance) &&
                              (Math.abs(currentBlockAbove.width() - currentRowBlock.width()) <= blockWidthTolerance) ) {
                            // test if current Block is under the blockAbove
                            Block mergedBlock = currentBlockAbove.merge(currentRowBlock);
                            // Replaces the old block in the list by equality, which is a linear
                            // search.
                            blocks.remove(currentBlockAbove);
                            blocks.add(mergedBlock);
                            merged = true;
                            newRowAbove.add(mergedBlock);
                            
                            // process next block
                            currentBlockAbove = advanceBlocksInRowAbove(rowAbove);
                        }       
                    }

                    // An unmatched block above stays current, so the next run can still match it.
                    if (!merged) {
                        blocks.add(currentRowBlock);
                        newRowAbove.add(currentRowBlock);
                    }
                }
            }
            else {
                blocks.addAll(currentRow);
                newRowAbove = currentRow;
            }
            
            rowAbove = newRowAbove;
        }
        
        Collections.sort(blocks);

        return blocks;
    }

    private Block advanceBlocksInRowAbove(Queue<Block> rowAbove) {
        Block currentBlockAbove = null;
        if (!rowAbove.isEmpty()) {
            currentBlockAbove = rowAbove.poll();
        }
        return currentBlockAbove;
    }
    
    private Queue<Block> scanRowForRuns(byte[] data, int y) {
        Queue<Block> blocks = new LinkedList<Block>();

        int firstPixelSet = -1;
        int numberOfNotBlackPixels = 0;

        for (int x = 0; x < data.length; x++) {
            byte pixel = data[x];

            if (firstPixelSet >= 0) {
                if (pixel != 0) {
                    // With tolerance 0, the first non-zero pixel closes the run at x - 1.
                    if (tolerance <= numberOfNotBlackPixels) {
                        // create new block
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
                    numberOfNotBlackPixels = 0;
                }
            }
            else {
                if (pixel == 0) {
                    firstPixelSet = x;
                }
            }
        }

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
