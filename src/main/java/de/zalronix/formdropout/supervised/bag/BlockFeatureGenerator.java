package de.zalronix.formdropout.supervised.bag;

import de.zalronix.formdropout.supervised.BlockFeatures;

import georegression.struct.point.Point2D_F64;

import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Per-block feature source. GraphFeatureGenerator never prepares a configured instance itself. It
 * takes newInstance, calls prepare with the graph and offset, then calls both calculate methods
 * for each block.
 */
public interface BlockFeatureGenerator {
	
	/**
	 * Must return a fresh instance that has not been prepared. Prepared state lives in the
	 * instance, so reusing one would let one graph's state leak into the next.
	 */
	BlockFeatureGenerator newInstance();

	/**
	 * Prepares this FeatureGenerator's internal state to generate features for the blocks in the graph. Assumes the
	 * graph is fully connected; if this FeatureGenerator needs to be prepared with a subset of the graph, prepare with
	 * the subgraph directly instead of the whole graph.
	 * @param blockGraph Graph to prepare this FeatureGenerator's internal state for.
	 */
	void prepare(Graph<BlockFeatures, DefaultEdge> blockGraph);

	/**
	 * Generates the numerical features for the given set of features.
	 * @param blockFeatures Block to generate numerical features for. May not be null.
	 * @return The generated features. May be empty.
	 */
	List<Double> calculateNumericalFeatures(BlockFeatures blockFeatures);

	/**
	 * Generates the boolean features for the given set of features.
	 * @param blockFeatures Block to generate boolean features for. May not be null.
	 * @return The generated features. May be empty.
	 */
	List<Boolean> calculateBooleanFeatures(BlockFeatures blockFeatures);

	/**
	 * Prepares this FeatureGenerator's internal state to generate features for the blocks in the graph. Assumes the
	 * graph is fully connected; if this FeatureGenerator needs to be prepared with a subset of the graph, prepare with
	 * the subgraph directly instead of the whole graph. A meta-calculated offset point is specified as part of the
	 * prepare call which should be used in offset calculation.
	 * @param graph Reference graph to prepare features for.
	 * @param offset Offset point calculated over the reference graph, typically to be used for positional offset normalization.
	 */
	void prepare(Graph<BlockFeatures, DefaultEdge> graph, Point2D_F64 offset);
	
}
