/*
 * Produces one numerical feature per block: its number of edges in the graph given to prepare.
 * Both prepare overloads only store that graph, and the offset is ignored.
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
 * Generates the number of edges of this node in the given graph as a feature.
 */
public class NumberOfEdgesFeatureGenerator implements BlockFeatureGenerator {

	/**
	 * Held by reference from prepare, so edits to the graph after prepare change the counts.
	 */
	private Graph<BlockFeatures, DefaultEdge> graph;

	@Override
	public BlockFeatureGenerator newInstance() {
		return new NumberOfEdgesFeatureGenerator();
	}

	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> blockGraph) {
		this.graph = blockGraph;
	}

	@Override
	public List<Double> calculateNumericalFeatures(BlockFeatures block) {
		// Requires prepare first, and the block must be a vertex of the stored graph; a block
		// intersecting three others yields [3.0].
		int numEdges = graph.edgesOf(block).size();
		return Collections.singletonList((double) numEdges);
	}
	
	@Override
	public List<Boolean> calculateBooleanFeatures(BlockFeatures block) {
		return Collections.emptyList();
	}

	@Override
	public void prepare(Graph<BlockFeatures, DefaultEdge> refGraph, Point2D_F64 offset) {
		prepare(refGraph);
	}
	
}
