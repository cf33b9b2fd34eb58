/*
 * Emits one boolean per block, whether it is vertical, taken straight from the block's own
 * isVertical. The graph and offset given to prepare play no part, and no numerical features are
 * produced.
 */
package de.zalronix.formdropout.supervised.bag.featuregenerators;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.BlockFeatureGenerator;

import georegression.struct.point.Point2D_F64;

import java.util.Collections;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Generates a boolean feature telling whether or not a block is vertically oriented.
 */
public class OrientationFilter implements BlockFeatureGenerator {

	@Override
	public BlockFeatureGenerator newInstance() {
		// Holds no state, so a fresh instance behaves exactly like this one.
		return new OrientationFilter();
	}

	// No data required.
	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> blockGraph) {}

	@Override
	public List<Double> calculateNumericalFeatures(BlockFeatures block) {
		return Collections.emptyList();
	}
	
	@Override
	public List<Boolean> calculateBooleanFeatures(BlockFeatures block) {
		return Collections.singletonList(block.isVertical());
	}

	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> refGraph, Point2D_F64 offset) {
		// Delegates to the no-op prepare, so the offset is unused.
		prepare(refGraph);
	}
}
