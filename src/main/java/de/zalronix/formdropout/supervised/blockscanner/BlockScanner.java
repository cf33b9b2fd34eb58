/*
 * Turns horizontal blocks into non-overlapping pieces by cutting overlapping blocks apart.
 * scanBlocks queues blocks narrowest first and takes them out one at a time. Each queued block
 * that BlockIntersectionFilter picks against the taken block is pulled from the queue and cut by
 * BlockCutter. The resulting pieces, minus the taken block, are queued again if their area exceeds
 * minimumArea. The taken block is final and goes into the sorted result.
 */
package de.zalronix.formdropout.supervised.blockscanner;

import boofcv.struct.image.ImageUInt8;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.primitives.Ints;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.util.BlockIntersectionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class BlockScanner {

    private HorizontalBlockScanner horizontalBlockScanner;
    private BlockCutter blockCutter;
    private int minimumArea;

    public BlockScanner() {
        // Defaults are a SimpleHorizontalBlockScanner with zero gap and width tolerance, and a
        // minimum area of 2.
        this(new SimpleHorizontalBlockScanner(0, 0), new BlockCutter());
    }
    
    public BlockScanner(HorizontalBlockScanner horizontalBlockScanner, BlockCutter blockCutter) {
        this(2, horizontalBlockScanner, blockCutter);
    }
    
    public BlockScanner(int minimumArea, HorizontalBlockScanner horizontalBlockScanner, BlockCutter blockCutter) {
        this.horizontalBlockScanner = horizontalBlockScanner;
        this.blockCutter = blockCutter;
        this.minimumArea = minimumArea;
    }
    
    public List<Block> scanBlocks(ImageUInt8 image) {
        List<Block> result = new ArrayList<Block>();
        
        List<Block> horizontalBlocks = horizontalBlockScanner.scanHorizontalBlocks(image);
        Queue<Block> activeBlocksQueue = initializeActiveBlocksQueue(horizontalBlocks);
        
        while (!activeBlocksQueue.isEmpty()) {
            Block activeBlock = activeBlocksQueue.poll();
            
            // Collections2.filter returns a live view of the queue, so adjacentBlocks copies it
            // into a list; the removals below then do not disturb this iteration.
            for(Block adjacentBlock: adjacentBlocks(activeBlocksQueue, activeBlock)) {
                activeBlocksQueue.remove(adjacentBlock);
                List<? extends Block> cutBlocks = blockCutter.cutBlock(activeBlock, adjacentBlock);
                // Keeps the taken block from being queued again. When both blocks are equal this
                // empties the list, so the duplicate vanishes.
                cutBlocks.remove(activeBlock);
                
                // Only pieces that pass ToSmallAreaFilter go back into the queue, where they may
                // be cut again.
                activeBlocksQueue.addAll(Collections2.filter(cutBlocks, new ToSmallAreaFilter(minimumArea)));
            }
            
            // done!
            result.add(activeBlock);
        }
        
        Collections.sort(result);
        
        return result;
    }

    
    private Collection<Block> adjacentBlocks(Queue<Block> activeBlocksQueue, Block activeBlock) {
        return new ArrayList<Block>(Collections2.filter(activeBlocksQueue, new BlockIntersectionFilter(activeBlock)));
    }

    private Queue<Block> initializeActiveBlocksQueue(List<Block> horizontalBlocks) {
        // 11 is only an initial capacity, needed to reach the constructor that takes a comparator.
        Queue<Block> activeBlocksQueue = new PriorityQueue<Block>(11, new WidthComparator());
        activeBlocksQueue.addAll(horizontalBlocks);
        return activeBlocksQueue;
    }

    private static final class WidthComparator implements Comparator<Block> {
        @Override
        public int compare(Block o1, Block o2) {
            // Orders by width, then by left x; blocks equal in both have no fixed order between
            // them.
            int result = Ints.compare(o1.width(), o2.width());
            if (result == 0) {
                return Ints.compare(o1.getUpperLeft().x, o2.getUpperLeft().x);
            }
            else {
                return result;
            }
        }
    }
    
    private static final class ToSmallAreaFilter implements Predicate<Block> {
        private int minimumArea;
        
        public ToSmallAreaFilter(int minimumArea) {
            this.minimumArea = minimumArea;
        }

        @Override
        public boolean apply(Block block) {
            // Strictly greater, so with the default 2, pieces of area 1 or 2 are discarded.
            return block.area() > this.minimumArea;
        }
    }
    
}
