package de.zalronix.formdropout.supervised.bag.featuregenerators;

import com.google.common.collect.Iterators;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.BlockFeatureGenerator;

import georegression.struct.point.Point2D_F64;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.ClosestFirstIterator;

/**
 * Generates a boolean feature for each block indicating whether or not the block is connected in the given graph with
 * the highest-width block. A set of all connected blocks is calculated upon prepare, so feature generation is very
 * cheap.
 */
public class BaselineConnectionFilter implements BlockFeatureGenerator {

	/**
	 * Null until prepare; calculateBooleanFeatures throws IllegalStateException before then.
	 */
	private Set<BlockFeatures> connectedBlocks = null;

	/**
	 * Runs a closest-first iterator over the given block graph starting at the specified baseline vertex; the result
	 * set consists of objects connected to the given baseline vertex.
	 */
	private static Set<BlockFeatures> checkConnectionsToBaseline(Graph<BlockFeatures, DefaultEdge> blockGraph,
			BlockFeatures baselineVertex) {
		Set<BlockFeatures> connectedBlocks = new HashSet<>();
		// ClosestFirstIterator yields only vertices reachable from the start, the start included.
		// The set is therefore the baseline's connected component.
		ClosestFirstIterator<BlockFeatures, DefaultEdge> connectedVerticesIt =
				new ClosestFirstIterator<BlockFeatures, DefaultEdge>(blockGraph, baselineVertex);
		Iterators.addAll(connectedBlocks, connectedVerticesIt);
		return connectedBlocks;
	}
	
	/**
	 * Finds the block in the given collection with the highest width. Assumes that the given input blocks collection is
	 * non-null and non-empty.
	 */
	private static BlockFeatures findBaseline(Collection<BlockFeatures> blocks) {
		// Initialize the container objects to something that is never the max.
		int maxWidth = Integer.MIN_VALUE;
		BlockFeatures maxBlockFeatures = null;
		for (BlockFeatures currentBlock : blocks) {
			int currentWidth = currentBlock.getBlock().width();
			// Strict >, so among equal widths the first block in iteration order wins.
			if (currentWidth > maxWidth) {
				maxBlockFeatures = currentBlock;
				maxWidth = currentWidth;
			}
		}
		// Null for an empty collection, which prepare then passes on as the iterator start.
		return maxBlockFeatures;
	}
	
	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> blockGraph) {
		BlockFeatures baselineBlock = findBaseline(blockGraph.vertexSet());
		connectedBlocks = checkConnectionsToBaseline(blockGraph, baselineBlock);
	}

	@Override
	public List<Double> calculateNumericalFeatures(BlockFeatures block) {
		return Collections.emptyList();
	}

	@Override
	public List<Boolean> calculateBooleanFeatures(BlockFeatures block) {
		if (connectedBlocks == null) {
			throw new IllegalStateException("Must call prepare() before generating features.");
		}
		// Yields one boolean per block. A block outside the prepared graph gives false.
		return Collections.singletonList(connectedBlocks.contains(block));
	}

	@Override
	public BlockFeatureGenerator newInstance() {
		return new BaselineConnectionFilter();
	}

	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> refGraph, Point2D_F64 offset) {
		// Offset is ignored, because connectivity does not depend on position.
		prepare(refGraph);
	}

}
