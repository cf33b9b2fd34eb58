package de.zalronix.formdropout.supervised.bag;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.featuregenerators.CentroidLocationFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.NumberOfEdgesFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.OrientationFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

/**
 * Builds an intersection graph from the given BlockFeatures by checking for intersection of blocks in the input list.
 */
@ThreadSafe
public class BlockGraphBuilder {

	/**
	 * Kept only for getFeatureGenerators; building the graph never uses these generators.
	 */
	private final List<? extends BlockFeatureGenerator> featureGenerators;
	
	/**
	 * Same default generators as GraphFeatureGenerator's no-arg constructor.
	 */
	public BlockGraphBuilder() {
		this(Arrays.asList(new CentroidLocationFeatureGenerator(), new NumberOfEdgesFeatureGenerator(), new OrientationFilter()));
	}
		
	@Deprecated
	public BlockGraphBuilder(List<? extends BlockFeatureGenerator> featureGenerators) {
		this.featureGenerators = featureGenerators;
	}

	/**
	 * blocksSorted must be in ascending upper-left x order. Pruning in the scan line relies on
	 * that order, and an unsorted list can silently miss intersections. One new BlockFeatures
	 * vertex is made per block.
	 */
	public Graph<BlockFeatures, DefaultEdge> generateBlockGraph(List<Block> blocksSorted) {
		// Generate BlockFeatures
		List<BlockFeatures> blockFeaturesSorted = createBlockFeatures(blocksSorted);
		
		// Generate block graph
		return createBlockGraphScanline(blockFeaturesSorted);
	}
	
	private static List<BlockFeatures> createBlockFeatures(List<Block> blocks) {
		List<BlockFeatures> blockFeatures = new ArrayList<>(blocks.size());
		for (Block block : blocks) {
			blockFeatures.add(BlockFeatures.create(block));
		}
		return blockFeatures;
	}
	
	/**
	 * Sweeps the blocks in x order and tests each new block only against blocks still active. Each
	 * intersecting pair gets one undirected edge. SimpleGraph stores vertices as a set, so equal
	 * BlockFeatures collapse into one vertex.
	 */
	private static Graph<BlockFeatures, DefaultEdge> createBlockGraphScanline(List<BlockFeatures> blockFeaturesSorted) {
		Graph<BlockFeatures, DefaultEdge> graph = new SimpleGraph<BlockFeatures, DefaultEdge>(DefaultEdge.class);
		Set<BlockFeatures> activeBlocks = new HashSet<>();
		ListIterator<BlockFeatures> scanlineBlocksIt = blockFeaturesSorted.listIterator();
		while (scanlineBlocksIt.hasNext()) {
			// Get the next block in the scan line (also implicitly the next vertex in the graph).
			// WARNING: this is tied to and relies on a correct implementation of the Vertex-Vertex equals method.
			BlockFeatures currScanlineBlock = scanlineBlocksIt.next();
			
			// Initialize vertex to which we'll add edges in the graph
			graph.addVertex(currScanlineBlock);
			
			// Iterate through the active Vertices set
			// (the set is frequently pruned, so we can't use a dumb enhanced for loop, run through and toss everything)
			Iterator<BlockFeatures> activeBlocksIt = activeBlocks.iterator();
			
			// Check whether the current block is the last block in the scan line (different variable to prevent confusion)
			boolean lastBlockInScanline = isLastBlockInScanline(currScanlineBlock, scanlineBlocksIt);
			// The current block is added to activeBlocks only after this loop. So it is never
			// tested against itself, and SimpleGraph never sees a self-loop.
			while (activeBlocksIt.hasNext()) {
			
				
				// WARNING: this is tied to and relies on a correct implementation of the Vertex-Vertex equals method.
				BlockFeatures currActiveBlock = activeBlocksIt.next();

				if (currActiveBlock.getBlock().intersects(currScanlineBlock.getBlock())) {
					// Add the edge to the output graph
					// The direction of the edge doesn't really matter; arbitrarily point it from the scan-line block
					// to active block.
					graph.addEdge(currScanlineBlock, currActiveBlock);
				} else {
					/*
					 * Remove the non-active block from the activeBlocks set. We can safely remove the blocks
					 * because the input list is sorted by starting x, so the x-position of currScanlineBlock must be
					 * greater than or equal to the x-position of the current block.
					 * 
					 * In this step, we compare the ending x coordinate of the active block against the
					 * starting x coordinate of the current block. If the current block starts after the end of this
					 * active block, then this active block is no longer active on the scan line.
					 * 
					 * Blocks are only removed when we are on the last block in the scanline.
					 */
					if (lastBlockInScanline &&
							currActiveBlock.getBlock().getLowerRight().x < currScanlineBlock.getBlock().getUpperLeft().x) {
						// Example: an active block ending at x=10 is dropped once the last block
						// of a group starting at x=12 arrives. A block ending at exactly 12 stays
						// active.
						activeBlocksIt.remove();
						// Continue in the loop, no more change needed.
					}
				}
			}
			// The inner loop has exhausted the previous blocks, so add the next block to the scan line that we believe
			// might intersect with future blocks.
			activeBlocks.add(currScanlineBlock);
		}
		return graph;
	}

	/**
	 * Assuming that the given iterator comes from a list sorted by increasing x coordinate, return true if the
	 * given iterator points past the last element in the current scan line (where "the last element"
	 * indicates that the next element has a greater starting x coordinate, or that there is no next element)
	 */
	private static boolean isLastBlockInScanline(BlockFeatures currScanlineBlock, ListIterator<BlockFeatures> blocksIt) {
		if (!blocksIt.hasNext()) {
			// At end of the iterator, trivially true
			return true;
		}
		// Take a peek to see what's coming next
		BlockFeatures nextBlock = blocksIt.next();
		// Steps back so that the outer loop's next() still returns the block peeked at here.
		blocksIt.previous(); // undo the "next" call by calling "previous"
		// Uses strict >, so a next block with the same start x keeps the current one inside its
		// group. Starts 5, 5, 7 give false, true, true.
		return nextBlock.getBlock().getUpperLeft().x > currScanlineBlock.getBlock().getUpperLeft().x;
	}

	/**
	 * A read-only view over the caller's list, not a copy.
	 */
	@Deprecated
	public List<BlockFeatureGenerator> getFeatureGenerators() {
		return Collections.unmodifiableList(featureGenerators);
	}
	
}
