package de.zalronix.formdropout.supervised.matching;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.primitives.Doubles;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.GraphFeatureGenerator;
import de.zalronix.formdropout.supervised.util.EuclideanDistance;
import de.zalronix.formdropout.supervised.util.GraphUtils;

import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * A greedy graph matcher that only works on uncorrupted forms (Reference form) and calculates the merged feature set on
 * the fly for it. The reference form does not need to be present in the scan forms, i.e. no blocks usually need to be
 * inserted or dropped (but this can be compensated for by no returning a valid match, in which case the merging is
 * considered as being unsuccessful.).
 */
public class MergingGraphMatcher implements GraphMatcher {

    /**
     * Built from the generator given to the constructor. A null generator makes the merger skip
     * feature generation.
     */
    private final BlockMerger blockMerger;

    public MergingGraphMatcher(GraphFeatureGenerator graphFeatureGenerator) {
        blockMerger = new BlockMerger(graphFeatureGenerator);
    }

    @Override
    public Multimap<BlockFeatures, BlockFeatures> match(Graph<BlockFeatures, DefaultEdge> referenceGraph,
            Graph<BlockFeatures, DefaultEdge> scanGraph) {
        ArrayListMultimap<BlockFeatures, BlockFeatures> multimap = ArrayListMultimap.create();
        // Built once over all scan blocks and never shrunk, so one scan block can be matched by
        // several reference blocks.
        KnnSimple<BlockFeatures> nonMergedKnn = prepareKnn(scanGraph.vertexSet());
        int k = 6;

        for (BlockFeatures referenceBlock : referenceGraph.vertexSet()) {
            matchSingle(referenceGraph, scanGraph, nonMergedKnn, referenceBlock, multimap, k);
        }
        return multimap;
    }

    private KnnSimple<BlockFeatures> prepareKnn(Iterable<BlockFeatures> allBlocks) {
        KnnSimple<BlockFeatures> knn = new KnnSimple<>(new EuclideanDistance(), 0);

        for (BlockFeatures currentMerged : allBlocks) {
            knn.add(Doubles.toArray(currentMerged.getNumericalFeatures()), currentMerged);
        }
        return knn;
    }

    private List<BlockFeatures> getCandidates(KnnSimple<BlockFeatures> knn, BlockFeatures query, int k) {
        return knn.findKNearestNeighbour(Doubles.toArray(query.getNumericalFeatures()), k);
    }

    /**
     * Matches one reference block against its k nearest scan blocks and the blocks merged from
     * subsets of them. It records the atomic scan blocks behind the chosen candidate.
     */
    private void matchSingle(Graph<BlockFeatures, DefaultEdge> referenceGraph,
            Graph<BlockFeatures, DefaultEdge> scanGraph, KnnSimple<BlockFeatures> nonMergedKnn, BlockFeatures query,
            Multimap<BlockFeatures, BlockFeatures> matches, int k) {
        // get un-merged k nearest neighbours
        List<BlockFeatures> nonMergedCandidates = getCandidates(nonMergedKnn, query, k);

        List<List<BlockFeatures>> candidateSubsets = GraphUtils.generateSubsets(nonMergedCandidates);
        Multimap<BlockFeatures, BlockFeatures> merges = blockMerger.mergeBlockSets(candidateSubsets, scanGraph);

        // This second index is rebuilt per query. It holds only this query's raw candidates plus
        // the blocks merged from them.
        KnnSimple<BlockFeatures> mergedKnn = prepareKnn(Iterables.concat(nonMergedCandidates, merges.keySet()));
        List<BlockFeatures> mergedCandidates = getCandidates(mergedKnn, query, k);

        BlockFeatures match = GraphUtils.findFirstMatch(mergedCandidates, query);

        // Only a match that is a key of merges is recorded. A null match or a raw candidate
        // without an entry yields an empty collection and adds nothing.
        matches.putAll(query, merges.get(match));
    }
}
