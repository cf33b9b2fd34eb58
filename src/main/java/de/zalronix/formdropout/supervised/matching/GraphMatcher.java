/*
 * Declares the contract for pairing vertices of a reference block graph with vertices of a scan
 * block graph, returning a multimap from reference block to its matches.
 */
package de.zalronix.formdropout.supervised.matching;

import com.google.common.collect.Multimap;

import de.zalronix.formdropout.supervised.BlockFeatures;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

public interface GraphMatcher {

    public Multimap<BlockFeatures, BlockFeatures> match(Graph<BlockFeatures, DefaultEdge> referenceGraph,
            Graph<BlockFeatures, DefaultEdge> scanGraph);
}
