/*
 * Pairs each reference-graph block with a scan-graph block by nearest-neighbour search over their
 * numerical feature vectors, using Euclidean distance. Each match call builds its own KnnSimple
 * index from the scan vertices, then walks the reference vertices, takes the four closest scan
 * blocks and lets GraphUtils.findFirstMatch choose among them. Graph edges are never consulted.
 */
package de.zalronix.formdropout.supervised.matching;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.primitives.Doubles;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.util.EuclideanDistance;
import de.zalronix.formdropout.supervised.util.GraphUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * A simple greedy graph matcher.
 */
@ThreadSafe
public class GreedyGraphMatcher implements GraphMatcher {

    /**
     * When false, a matched scan block leaves the index, so it can pair with at most one reference
     * block.
     */
    private final boolean allowMultipleMatches;

    public GreedyGraphMatcher() {
        this(true);
    }

    public GreedyGraphMatcher(boolean allowMultipleMatches) {
        this.allowMultipleMatches = allowMultipleMatches;
    }

    @Override
    public Multimap<BlockFeatures, BlockFeatures> match(Graph<BlockFeatures, DefaultEdge> referenceGraph,
            Graph<BlockFeatures, DefaultEdge> scanGraph) {

        // Learn KNN from test data.
        KnnSimple<BlockFeatures> nearestNeighbour = new KnnSimple<>(new EuclideanDistance(), 0);
        Set<BlockFeatures> scanVertices = scanGraph.vertexSet();

        // A max distance of 0 disables the cutoff; every vector must have the first one's length,
        // otherwise add throws.
        for (BlockFeatures vertex : scanVertices) {
            nearestNeighbour.add(Doubles.toArray(vertex.getNumericalFeatures()), vertex);
        }

        ArrayListMultimap<BlockFeatures, BlockFeatures> multimap = ArrayListMultimap.create();
        List<BlockFeatures> neighbours = Collections.<BlockFeatures>emptyList();

        for (BlockFeatures currentRefBlock : referenceGraph.vertexSet()) {
            double[] point = Doubles.toArray(currentRefBlock.getNumericalFeatures());
            neighbours = nearestNeighbour.findKNearestNeighbour(point, 4);

            BlockFeatures match = GraphUtils.findFirstMatch(neighbours, currentRefBlock);

            if (match == null) {
                continue;
            }
            multimap.put(currentRefBlock, match);

            // Removal stops later reference blocks from claiming this match, so results then
            // depend on the reference vertex iteration order.
            if (!allowMultipleMatches) {
                nearestNeighbour.remove(match);
            }
        }
        return multimap;
    }
}
