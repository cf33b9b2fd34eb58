/*
 * Defines how an offset point is found from block collections; GraphFeatureGenerator passes each
 * result to every generator's prepare.
 */
package de.zalronix.formdropout.supervised.bag;

import de.zalronix.formdropout.supervised.BlockFeatures;

import georegression.struct.point.Point2D_F64;

import java.util.Collection;

public interface OffsetFinder {

	/**
	 * The reference set may differ from the graph, such as a parent form.
	 */
	Point2D_F64 findOffset(Collection<? extends BlockFeatures> graph, Collection<? extends BlockFeatures> referenceGraph);
	
	/**
	 * Equivalent to <code>findOffset(blocks, blocks)</code>.
	 */
	Point2D_F64 findOffset(Collection<BlockFeatures> blocks);
}
