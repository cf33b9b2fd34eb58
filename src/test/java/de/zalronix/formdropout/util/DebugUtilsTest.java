/*
 * Checks that GML export of a block graph writes one node per block and one edge per intersecting
 * pair: three blocks are built into a graph, exported to a string, and the output lines are
 * counted.
 */
package de.zalronix.formdropout.util;

import static org.junit.Assert.assertEquals;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.BlockGraphBuilder;

import java.io.StringWriter;
import java.util.Arrays;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import org.junit.Test;

public class DebugUtilsTest {

    @Test
    public void exportsOneNodePerBlockAndOneEdgePerIntersection() throws Exception {
        UndirectedGraph<BlockFeatures, DefaultEdge> graph = (UndirectedGraph<BlockFeatures, DefaultEdge>)
            new BlockGraphBuilder().generateBlockGraph(Arrays.asList(Block.create(0, 0, 9, 1),
                Block.create(5, 2, 6, 8), Block.create(20, 0, 29, 1)));
        StringWriter gml = new StringWriter();

        DebugUtils.exportGraph(gml, graph);

        // \\R splits on any line-break sequence, and the filters compare whole lines, so the
        // counts only match when these markers are written without leading indentation.
        String[] lines = gml.toString().split("\\R");
        assertEquals(3, Arrays.stream(lines).filter("node ["::equals).count());
        assertEquals(1, Arrays.stream(lines).filter("edge ["::equals).count());
        assertEquals(1, Arrays.stream(lines).filter(line -> line.startsWith("source ")).count());
    }
}
