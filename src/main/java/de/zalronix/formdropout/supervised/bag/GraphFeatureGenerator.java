package de.zalronix.formdropout.supervised.bag;

import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.featuregenerators.CentroidLocationFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.NumberOfEdgesFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.OrientationFilter;
import de.zalronix.formdropout.supervised.bag.offset.CoordinateOffsetFinder;
import de.zalronix.formdropout.supervised.bag.offset.WidthConstrainedCoordinateOffsetFinder;

import georegression.struct.point.Point2D_F64;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Builds a graph of features based on a set of provided feature generators and an offset finder.
 * The generation of the graph is performed in the following steps:
 * <ol>
 * <li>An offset point is calculated with the supplied <code>OffsetFinder</code>.</li>
 * <li>For each supplied <code>FeatureGenerator</code>:</li>
 * <ol>
 * <li>Calculate any graph-specific stats like graph baselines using the <code>prepare</code> methods.</li>
 * <li>For each block in question, use the given feature generator to generate features and add them to the block.</li>
 * </ol>
 * </ol>
 * Three constructors are defined, allowing specification of the <code>OffsetFinder</code> and <code>FeatureGenerator</code>
 * implementations.
 */
public class GraphFeatureGenerator {
	
	private final List<? extends BlockFeatureGenerator> generators;
	private final OffsetFinder offsetFinder;
	
	/**
	 * Creates a <code>GraphFeatureGenerator</code> with the given offset finder and feature generators.
	 */
	public GraphFeatureGenerator(OffsetFinder offsetFinder, BlockFeatureGenerator... generators) {
		this.offsetFinder = offsetFinder;
		// Backed by the varargs array. With no generators, generateFeatures adds no features.
		this.generators = Arrays.asList(generators);
	}
	
	public GraphFeatureGenerator(BlockFeatureGenerator... featureGenerators) {
		// Uses CoordinateOffsetFinder, unlike the no-arg constructor, which uses
		// WidthConstrainedCoordinateOffsetFinder.
		this(new CoordinateOffsetFinder(), featureGenerators);
	}
	
	/**
	 * Creates a <code>GraphFeatureGenerator</code> with a <code>WidthConstrainedCoordinateOffsetFinder</code> and the
	 * following feature generators:
	 * <ul>
	 *     <li>CentroidLocationFeatureGenerator</li>
	 *     <li>NumberOfEdgesFeatureGenerator</li>
	 *     <li>OrientationFilter</li>
	 * </ul>
	 */
	public GraphFeatureGenerator() {
		this(new WidthConstrainedCoordinateOffsetFinder(),
				new CentroidLocationFeatureGenerator(),
				new NumberOfEdgesFeatureGenerator(), 
				new OrientationFilter());
	}
	
	/**
	 * Returns the stored list itself. Arrays.asList allows set but throws on add or remove.
	 */
	public List<? extends BlockFeatureGenerator> getGenerators() {
		return generators;
	}

	public OffsetFinder getOffsetFinder() {
		return offsetFinder;
	}

	/**
	 * Each generator appends its output to every block before the next generator runs. A block's
	 * features are therefore ordered by generator, then by that generator's output order. Every
	 * call works on fresh instances, so the configured templates are never prepared and calls
	 * share no state.
	 */
	private void generateFeaturesWithOffset(Graph<BlockFeatures, DefaultEdge> graph,
			Collection<BlockFeatures> blocksToGenerateFeaturesFor, Point2D_F64 offset) {
		// Iterate over all generators, training each with the given graph
		for (BlockFeatureGenerator currentTemplate : generators) {
			// Create a fresh copy of the current generator
			BlockFeatureGenerator currentFeatureGen = currentTemplate.newInstance();
			
			// Train the current generator with the given reference points and offset values
			currentFeatureGen.prepare(graph, offset);
			for (BlockFeatures currentBlock : blocksToGenerateFeaturesFor) {
				// Generate the features using the current block specified and current generator
				currentBlock.addNumericalFeatures(currentFeatureGen.calculateNumericalFeatures(currentBlock));
				// Numerical and boolean lists are appended separately. A generator that returns an
				// empty list adds nothing to that list.
				currentBlock.addBooleanFeatures(currentFeatureGen.calculateBooleanFeatures(currentBlock));
			}
		}
	}
	
	/**
	 * Equivalent to calling <code>generateFeatures(graph, graph.vertexSet())</code>.
	 */
	public void generateFeatures(Graph<BlockFeatures, DefaultEdge> graph) {
		generateFeatures(graph, graph.vertexSet());
	}
	
	/**
	 * Generates the features for the given graph. The blocks in <code>blocksToGenerateFeaturesFor</code> are the
	 * actual blocks that guide the generation of features. The graph serves as a reference to calculate information
	 * about blocks through comparisons.
	 */
	public void generateFeatures(Graph<BlockFeatures, DefaultEdge> graph,
			Collection<BlockFeatures> blocksToGenerateFeaturesFor) {
		// Find the coordinate offsets (i.e. the top left of the graph we care about)
		Point2D_F64 offset = offsetFinder.findOffset(graph.vertexSet());
		// The offset is taken over the whole graph, not just blocksToGenerateFeaturesFor.
		generateFeaturesWithOffset(graph, blocksToGenerateFeaturesFor, offset);
	}
	
	/**
	 * Equivalent to calling <code>generateFeatures(graph, graph.vertexSet(), referenceGraph)</code>.
	 * @see #generateFeatures(Graph, Collection, Graph)
	 */
	public void generateFeatures(Graph<BlockFeatures, DefaultEdge> graph,
			Graph<BlockFeatures, DefaultEdge> referenceGraph) {
		generateFeatures(graph, graph.vertexSet(), referenceGraph);
	}

	/**
	 * Generates features across the specified <code>graph</code> by iterating over the configured generators. Key offset
	 * information for feature generation is taken from the reference graph with the <code>OffsetFinder</code>.
	 * Features are ultimately only generated for the blocks in <code>blocksToGenerateFeaturesFor</code>, with the rest
	 * of the graph serving as a reference set.
	 * @param graph Graph to generate features for.
	 * @param blocksToGenerateFeaturesFor Blocks to generate features for.
	 * @param referenceGraph Graph to use as a reference for offset information. If this should be the block, pass <code>graph</code>;
	 * if this should be a parent form, specify that here.
	 */
	public void generateFeatures(Graph<BlockFeatures, DefaultEdge> graph,
			Collection<BlockFeatures> blocksToGenerateFeaturesFor, Graph<BlockFeatures, DefaultEdge> referenceGraph) {
		// Find the coordinate offsets (i.e. the top left of the graph we care about)
		Point2D_F64 offset = offsetFinder.findOffset(graph.vertexSet(), referenceGraph.vertexSet());
		// Only the offset uses referenceGraph. Generators are still prepared against graph.
		generateFeaturesWithOffset(graph, blocksToGenerateFeaturesFor, offset);
	}
}
