package de.zalronix.formdropout.supervised.bag.featuregenerators;

import com.google.common.collect.Ordering;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.util.GraphUtils;

import georegression.struct.point.Point2D_F64;

import java.util.ArrayList;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Calculates an angle feature for each pair of a <code>BlockFeatures</code>' neighbor in a given
 * <code>Graph</code>. For graphs which are unlabeled or where edges have no predetermined order,
 * this should be called on every node in the graph to achieve full results.
 */
public class EdgeAngleFilter {

	/**
	 * Guava <code>Ordering</code> for edges within a single block that sorts directly by
	 * <code>BlockFeatures</code>' neighbor node.
	 */
	private static class NeighborEdgeOrdering extends Ordering<DefaultEdge> {
		
		private final Graph<BlockFeatures, DefaultEdge> blockGraph;
		private final BlockFeatures currBlock;

		public NeighborEdgeOrdering(Graph<BlockFeatures, DefaultEdge> blockGraph, BlockFeatures currBlock) {
			this.blockGraph = blockGraph;
			this.currBlock = currBlock;
		}

		@Override
		public int compare(DefaultEdge o1, DefaultEdge o2) {
			return GraphUtils.getNeighbor(o1, currBlock, blockGraph).getBlock()
					.compareTo(GraphUtils.getNeighbor(o2, currBlock, blockGraph).getBlock());
		}
	}
	
	/**
	 * Not a BlockFeatureGenerator. Angles are stored on each vertex via setEdgeAngles, not
	 * returned as features.
	 */
	public void calculateEdgePairAngles(Graph<BlockFeatures, DefaultEdge> blockGraph) {
		for (BlockFeatures block : blockGraph.vertexSet()) {
			calculateEdgePairAngles(block, blockGraph);
		}
	}

	public void calculateEdgePairAngles(BlockFeatures currBlock, Graph<BlockFeatures, DefaultEdge> blockGraph) {
		Ordering<DefaultEdge> edgeOrdering = new NeighborEdgeOrdering(blockGraph, currBlock);
		// Sorting by the neighbor block's compareTo makes the pair order independent of edgesOf
		// iteration order.
		List<DefaultEdge> neighborEdges = edgeOrdering.sortedCopy(blockGraph.edgesOf(currBlock));
		
		// n*n/2+1 covers the n(n-1)/2 pairs. For example, 4 neighbors give capacity 9 for 6 pairs.
		List<BlockFeatures.AngledEdgePair> edgePairs = new ArrayList<>(neighborEdges.size() * neighborEdges.size() / 2 + 1);
		
		for (DefaultEdge edge1 : neighborEdges) {
			// Pair each edge only with the edges sorted before it
			for (DefaultEdge edge2 : neighborEdges) {
				// Stopping at the identical edge yields each unordered pair exactly once, with
				// edge2 always sorted before edge1. A block with zero or one edge gets an empty
				// list.
				if (edge1 == edge2) {
					break;
				}
				Point2D_F64 currBlockCentroid = currBlock.getBlock().calculateCentroid();
				BlockFeatures neighbor1 = GraphUtils.getNeighbor(edge1, currBlock, blockGraph);
				Point2D_F64 n1centroid = neighbor1.getBlock().calculateCentroid();
				
				BlockFeatures neighbor2 = GraphUtils.getNeighbor(edge2, currBlock, blockGraph);
				Point2D_F64 n2centroid = neighbor2.getBlock().calculateCentroid();

				double angle = GraphUtils.calculateEdgePairAngle(currBlockCentroid, n1centroid, n2centroid);

				edgePairs.add(new BlockFeatures.AngledEdgePair(edge1, edge2, angle));
			}
		}
		currBlock.setEdgeAngles(edgePairs);
	}
}
