package de.zalronix.formdropout;

import de.zalronix.formdropout.supervised.BlockFeatures;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.ThreadSafe;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;

/**
 * A storage object for bounding box-based graphs representing known layout-characteristics of page
 * types.<br>
 * It also provides some methods for convenient storage and retrieval of reference graphs.
 * 
 */
@ThreadSafe
public class ReferenceModel implements Serializable {

    private static final long serialVersionUID = 2601287344012663427L;
    private Map<BoundingBox, Graph<BlockFeatures, DefaultEdge>>[] referenceGraphs;

    /**
     * Creates a model with an empty graph map for each page.
     * 
     * @param numPages
     *            number of pages to be trained for this document.
     */
    @SuppressWarnings("unchecked")
    public ReferenceModel(final int numPages) {
        // Generic arrays can't be created directly, hence the raw ConcurrentHashMap array. A
        // negative numPages throws NegativeArraySizeException.
        referenceGraphs = new ConcurrentHashMap[numPages];
        for (int i = 0; i < numPages; i++) {
            referenceGraphs[i] = new ConcurrentHashMap<BoundingBox, Graph<BlockFeatures, DefaultEdge>>();
        }
    }

    /**
     * page must lie in 0..numPages-1. ConcurrentHashMap rejects null keys and values, so a null
     * box or graph throws. An existing graph for an equal box is replaced.
     */
    public void set(final int page, final BoundingBox bBox,
        final Graph<BlockFeatures, DefaultEdge> referenceGraph) {
        referenceGraphs[page].put(bBox, referenceGraph);
    }

    /**
     * Returns null when no graph was stored for this box on that page.
     */
    public Graph<BlockFeatures, DefaultEdge> get(final int page, final BoundingBox bBox) {
        return referenceGraphs[page].get(bBox);
    }

}
