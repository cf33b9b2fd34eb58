package de.zalronix.formdropout.supervised.matching;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.GraphFeatureGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.GraphUnion;
import org.jgrapht.graph.SimpleGraph;
import org.jgrapht.graph.Subgraph;
import org.jgrapht.traverse.DepthFirstIterator;

/**
 * Merges sets of scan blocks into single blocks when the blocks of a set form one connected piece
 * of the block graph. Graph features for the new blocks can then be computed against the original
 * graph.
 */
public class BlockMerger {

    private final GraphFeatureGenerator graphFeatureGenerator;

    public BlockMerger(GraphFeatureGenerator graphFeatureGenerator) {
        this.graphFeatureGenerator = graphFeatureGenerator;
    }

    /**
     * Merges the given source BlockSets and generate all features on the merged candidates that can be generated from
     * the BlockGraph.
     * <p/>
     * For invalid merges (e.g. not contiguous), no merge candidates are added.
     *
     * @param blockSetsToMerge The block sets to merge.
     * @param blockGraph The BlockGraph where the merge candidates should be embedded and where features should be
     *     calculated from.
     * @return A multimap which maps all merged sets to the underlying atomic BlockFeatures of the input BlockSets for
     *     later reference. In the edge case that a BlockSet consists of only one block, the mapping will point to the
     *     block itself (so that every block created by this method has at least one entry in the map).
     */
    public Multimap<BlockFeatures, BlockFeatures> mergeBlockSets(
            Collection<? extends Collection<? extends BlockFeatures>> blockSetsToMerge,
            Graph<BlockFeatures, DefaultEdge> blockGraph) {

        ArrayListMultimap<BlockFeatures, BlockFeatures> multimap = ArrayListMultimap.create();
        List<BlockFeatures> newBlocks = new ArrayList<>(blockSetsToMerge.size());

        for (Collection<? extends BlockFeatures> blockSubset : blockSetsToMerge) {
            // A single block maps to itself and is not added to newBlocks. It is already a vertex
            // of the block graph, so no features are generated for it again.
            if (blockSubset.size() == 1) {
                BlockFeatures onlyBlock = Iterables.getOnlyElement(blockSubset);
                multimap.put(onlyBlock, onlyBlock);
                continue;
            }

            // This is null for empty sets and for sets that are not connected in blockGraph. Such
            // sets leave no entry in the map.
            BlockFeatures merged = mergeBlockSet(blockSubset, blockGraph);
            if (merged != null) {
                newBlocks.add(merged);
                multimap.putAll(merged, blockSubset);
            }
        }

        // Features for all new blocks are generated in one pass over a single overlay graph. A
        // null generator skips this step.
        if (!newBlocks.isEmpty() && graphFeatureGenerator != null) {
            generateMergedFeatures(newBlocks, blockGraph);
        }
        return multimap;
    }

    /**
     * Merges the given blocks into a single Block, if this is valid (no holes in the blockSet, i.e. no blocks that need
     * to be added for a contiguous set).
     *
     * @param blocksToMerge The blocks that should be merged.
     * @param blockGraph The BlockGraph from which adjacency information should be deducted.
     * @return the merged block in case of success or <code>null</code>, if merging is not possible.
     */
    public BlockFeatures mergeBlockSet(
            Collection<? extends BlockFeatures> blocksToMerge, Graph<BlockFeatures, DefaultEdge> blockGraph) {

        if (blocksToMerge.isEmpty()) {
            return null;
        }
        // The traversal reaches only blocks connected to the start block. Any block it misses
        // makes the sizes differ, and the set is rejected.
        List<BlockFeatures> blocksToMergeAdjacent = orderByAdjacency(blocksToMerge, blockGraph);

        // Duplicates in blocksToMerge are collapsed by the subgraph's vertex set, so a collection
        // with duplicates also fails this check.
        if (blocksToMergeAdjacent.size() != blocksToMerge.size()) {
            return null;
        }
        Iterator<BlockFeatures> blocksIt = blocksToMergeAdjacent.iterator();
        // The DFS order means each block after the first is adjacent to at least one block already
        // merged. Every merge step therefore joins touching blocks.
        Block merged = blocksIt.next().getBlock();

        while (blocksIt.hasNext()) {
            merged = merged.merge(blocksIt.next().getBlock());
        }
        return BlockFeatures.create(merged);
    }

    /**
     * Orders the blocks of the given BlockSet according to the BlockGraph adjacency, i.e. elements that are not
     * adjacent are not contained in the resulting order.
     *
     * @param blocksToMerge The BlockSet to reorder by adjacency.
     * @param blockGraph The BlockGraph which defines the adjacency relationship between vertices.
     * @return A List that is ordered by adjacency (consecutive list elements represent a connected path in the
     *     Blockgraph). The iterator starts at an arbitrarily chosen block.
     */
    private List<BlockFeatures> orderByAdjacency(Collection<? extends BlockFeatures> blocksToMerge,
            Graph<BlockFeatures, DefaultEdge> blockGraph) {

        // create a subgraph that only contains the blocks that a merged and its edges
        Graph<BlockFeatures, DefaultEdge> blockSubGraph = new Subgraph<BlockFeatures, DefaultEdge, Graph<BlockFeatures,
                DefaultEdge>>(
                blockGraph, new HashSet<BlockFeatures>(blocksToMerge), null);

        // create an iterator over the subgraph in which the traversal follows the edges
        List<BlockFeatures> blocksInMergeOrder = new ArrayList<>(blocksToMerge.size());
        // The subgraph is built with a null edge subset, so it is induced: it keeps every
        // blockGraph edge between the chosen blocks. The caller guarantees blocksToMerge is
        // non-empty, so next() has an element to return.
        Iterators.addAll(blocksInMergeOrder, new DepthFirstIterator<>(blockSubGraph, blocksToMerge.iterator().next()));
        return blocksInMergeOrder;
    }

    /**
     * Generates graph-based features (like graph kernels) for the merged blocks, using the graph that is a union of the
     * given blockGraph and the merged block vertices.
     *
     * @param merged The non-empty list of blocks for which graph-based features should be created.
     * @param blockGraph The blockGraph where the given merged blocks should be embedded.
     */
    private void generateMergedFeatures(List<BlockFeatures> merged, Graph<BlockFeatures, DefaultEdge> blockGraph) {

        // blockGraph itself is never modified; the overlay edges live only in the returned union.
        Graph<BlockFeatures, DefaultEdge> blockGraphWithMerged = generateOverlayAdjacencyGraph(blockGraph, merged);
        graphFeatureGenerator.generateFeatures(blockGraphWithMerged, merged);
    }

    /**
     * Return a graph that is a union of the given blockGraph and the given blocksToOverlay which are inserted into the
     * graph and added using edges to their adjacent existing blocks.
     *
     * @param blockGraph The Blockgraph where the graph should be generated from.
     * @param blocksToOverlay The blocks that should be overlaid on the graph.
     * @return A new graph containing both the existing vertices and the ones to overlay and new edges indicating
     *     adjacency in this new graph.
     */
    private Graph<BlockFeatures, DefaultEdge> generateOverlayAdjacencyGraph(
            Graph<BlockFeatures, DefaultEdge> blockGraph, List<BlockFeatures> blocksToOverlay) {

        // Cache for newly added edges.
        Graph<BlockFeatures, DefaultEdge> graph = new SimpleGraph<BlockFeatures, DefaultEdge>(DefaultEdge.class);

        // For each added vertex, run over all already added vertices of the new graph and bridge it using edges (in case
        // of intersection between the given added vertices).
        for (BlockFeatures currentOverlaidBlock : blocksToOverlay) {
            // This loop runs before any original block is added. It therefore only links overlay
            // blocks to each other.
            graph.addVertex(currentOverlaidBlock);

            for (BlockFeatures currentBlockToTest : graph.vertexSet()) {
                // This relies on vertexSet iterating in insertion order. Reaching the block just
                // added means every earlier overlay block has been tested, and the break avoids a
                // self-loop.
                if (currentOverlaidBlock.equals(currentBlockToTest)) {
                    break;
                }

                if (currentOverlaidBlock.getBlock().intersects(currentBlockToTest.getBlock())) {
                    graph.addEdge(currentOverlaidBlock, currentBlockToTest);
                }
            }
        }

        // The early break below assumes the natural ordering of BlockFeatures ascends by
        // upper-left x.
        List<BlockFeatures> nonOverlaidBlocksSorted = Ordering.natural().sortedCopy(blockGraph.vertexSet());

        // for each new vertex, find all intersecting blocks from the original graph and add them to new graph as well
        for (BlockFeatures currentOverlaidBlock : blocksToOverlay) {

            for (BlockFeatures currentBlockToTest : nonOverlaidBlocksSorted) {

                if (currentBlockToTest.getBlock().intersects(currentOverlaidBlock.getBlock())) {
                    // addVertex does nothing for a block added by an earlier overlay block, so
                    // shared neighbours appear once.
                    graph.addVertex(currentBlockToTest);
                    graph.addEdge(currentOverlaidBlock, currentBlockToTest);
                }
                else if (currentBlockToTest.getBlock().getUpperLeft().x > currentOverlaidBlock.getBlock().getLowerRight()
                        .x) {

                    // iterate in ascending x order so that we can stop if the rect left is larger than the
                    // overlaid rect
                    break;
                }
            }
        }

        // Original blocks present in both graphs are the same vertices, so the union connects
        // overlay blocks into the existing graph.
        return new GraphUnion<BlockFeatures, DefaultEdge, Graph<BlockFeatures,
                DefaultEdge>>(
                blockGraph, graph);
    }

}
