package de.zalronix.formdropout.supervised.bag.featuregenerators;

import com.google.common.primitives.Doubles;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.BlockFeatureGenerator;

import georegression.struct.point.Point2D_F64;

import java.util.Collections;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Generates a location feature which measures the x/y location of this block's centroid. The x/y locations are relative
 * to the offset point passed in when preparing.
 */
public class CentroidLocationFeatureGenerator implements BlockFeatureGenerator {

	/**
	 * Null until prepare.
	 */
	private Point2D_F64 offset = null;

	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> blockGraph) {
		// Subtract out the (0,0) coordinates; we're just looking at the individual block.
		offset = new Point2D_F64(0, 0);
	}

	@Override
	public List<Double> calculateNumericalFeatures(BlockFeatures block) {
		if (offset == null) {
			throw new IllegalStateException("Must call prepare() before generating features.");
		}
		Point2D_F64 centroid = block.getBlock().calculateCentroid();
		// Example: centroid (120.5, 40) with offset (100, 30) gives [20.5, 10.0].
		return Doubles.asList(centroid.x - offset.x, centroid.y - offset.y);
	}
	
	@Override
	public List<Boolean> calculateBooleanFeatures(BlockFeatures block) {
		return Collections.emptyList();
	}

	@Override
	public BlockFeatureGenerator newInstance() {
		return new CentroidLocationFeatureGenerator();
	}

	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> refGraph, Point2D_F64 offset) {
		// Stored as given. Passing null here makes calculateNumericalFeatures throw
		// IllegalStateException.
		this.offset = offset;
	}
	
}
