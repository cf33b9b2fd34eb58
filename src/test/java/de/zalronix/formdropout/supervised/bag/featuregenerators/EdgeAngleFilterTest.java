/*
 * Checks the angle the edge angle filter gives for the one pair of edges of a vertex whose two
 * neighbours lie exactly opposite each other.
 */
package de.zalronix.formdropout.supervised.bag.featuregenerators;

import static org.junit.Assert.assertEquals;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.BlockGraphBuilder;

import java.util.Arrays;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

import org.junit.Test;

public class EdgeAngleFilterTest {

    @Test
    public void givesPiForOppositeEdges() {
        // the bars of an "H": the crossbar's neighbours lie exactly opposite each other
        Block crossbar = Block.create(86, 74, 97, 75);
        Graph<BlockFeatures, DefaultEdge> graph = new BlockGraphBuilder().generateBlockGraph(
            Arrays.asList(Block.create(80, 60, 90, 77), crossbar, Block.create(93, 72, 103, 89)));

        new EdgeAngleFilter().calculateEdgePairAngles(graph);

        for (BlockFeatures vertex : graph.vertexSet()) {
            if (vertex.getBlock().equals(crossbar)) {
                // Only the crossbar is checked. It must carry exactly one angle, and that angle
                // must be pi to within 1e-9.
                assertEquals(1, vertex.getEdgeAngles().size());
                assertEquals(Math.PI, vertex.getEdgeAngles().get(0).getAngle(), 1e-9);
            }
        }
    }
}
