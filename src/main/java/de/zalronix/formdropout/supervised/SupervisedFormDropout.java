/*
 * Drops printed form elements out of scanned pages by comparing what lies inside each bounding box
 * with a stored reference graph for the same page and box. Training and dropout prepare a page the
 * same way: redraw custom-typed images, convert to luminosity grayscale, binarize with Otsu, crop
 * to the box, scan horizontal blocks and build a block graph. Training stores one featured graph
 * per page and box in a new ReferenceModel. Dropout looks that graph up, matches it against the
 * scan graph and paints the matched blocks on the original input image. The model is built,
 * replaced and used for matching while modelLock is held.
 */
package de.zalronix.formdropout.supervised;

import boofcv.core.image.ConvertBufferedImage;
import boofcv.struct.image.ImageUInt8;
import boofcv.struct.image.MultiSpectral;

import com.google.common.collect.Multimap;

import de.zalronix.formdropout.BoundingBox;
import de.zalronix.formdropout.FormDropout;
import de.zalronix.formdropout.ReferenceModel;
import de.zalronix.formdropout.imageprocessor.LuminosityGrayscaleFilter;
import de.zalronix.formdropout.imageprocessor.OtsuBinarization;
import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.bag.BlockFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.BlockGraphBuilder;
import de.zalronix.formdropout.supervised.bag.GraphFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.offset.WidthConstrainedCoordinateOffsetFinder;
import de.zalronix.formdropout.supervised.blockscanner.HorizontalBlockScanner;
import de.zalronix.formdropout.supervised.blockscanner.MergingHorizontalBlockScanner;
import de.zalronix.formdropout.supervised.matching.GraphMatcher;
import de.zalronix.formdropout.supervised.matching.GreedyGraphMatcher;
import de.zalronix.formdropout.util.DropoutPainter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drops out form elements by matching scanned blocks against a reference model.
 * A {@link #train(List, BufferedImage...)} or {@link #setModel(ReferenceModel)} call is required before running the
 * method {@link #dropoutForms(List, BufferedImage...)}, since this method uses the reference model.
 */
@ThreadSafe
public class SupervisedFormDropout implements FormDropout {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupervisedFormDropout.class);

    /**
     * Serializes train, setModel and the per-page dropout loop, so a model cannot be swapped while
     * a page's boxes are being matched.
     */
    private Lock modelLock;

    private HorizontalBlockScanner blockScanner;
    private BlockGraphBuilder blockGraphBuilder;

    private OtsuBinarization otsuBinarization;

    /**
     * Null until train or setModel runs; dropoutForms throws IllegalStateException while it is
     * null.
     */
    @GuardedBy("modelLock")
    private ReferenceModel referenceModel;
    private GraphMatcher graphMatcher;
    /**
     * Holds an offset set per bounding box, so it is shared mutable state; it is only set and used
     * inside the locked section of dropoutForms.
     */
    private DropoutPainter dropoutPainter;
    private GraphFeatureGenerator graphFeatureGenerator;

    /**
     * Initializes the algorithm with default components:
     * a {@link MergingHorizontalBlockScanner}, a default {@link GraphFeatureGenerator}
     * and a {@link GreedyGraphMatcher}.
     */
    public SupervisedFormDropout() {
        // The default feature generator is built with its own no-argument constructor, unlike the
        // deprecated constructor, which supplies an offset finder explicitly.
        this(new MergingHorizontalBlockScanner(), new GraphFeatureGenerator(), new GreedyGraphMatcher());
    }

    /**
     * Create a new class to dropout form elements.
     * @param blockScanner A filter that can scan for blocks.
     * @param blockGraphBuilder A builder whose block feature generators are used.
     * @param graphMatcher A class that uses the reference and the scan graph to match each other.
     * @deprecated Please use {@link #SupervisedFormDropout(HorizontalBlockScanner, GraphFeatureGenerator, GraphMatcher)}
     */
    @Deprecated
    public SupervisedFormDropout(HorizontalBlockScanner blockScanner, BlockGraphBuilder blockGraphBuilder,
            GraphMatcher graphMatcher) {
        // Only the builder's block feature generators are reused, wrapped with a
        // WidthConstrainedCoordinateOffsetFinder; the builder itself is not kept, because the main
        // constructor always creates a fresh BlockGraphBuilder.
        this(blockScanner, new GraphFeatureGenerator(new WidthConstrainedCoordinateOffsetFinder(),
                blockGraphBuilder.getFeatureGenerators().toArray(new BlockFeatureGenerator[0])), graphMatcher);
    }

    /**
     * Create a new class to dropout form elements.
     * @param blockScanner A filter that can scan for blocks.
     * @param graphFeatureGenerator Generates the features of the block graphs.
     * @param graphMatcher A class that uses the reference and the scan graph to match each other.
     */
    public SupervisedFormDropout(HorizontalBlockScanner blockScanner, GraphFeatureGenerator graphFeatureGenerator,
            GraphMatcher graphMatcher) {
        modelLock = new ReentrantLock();
        this.blockScanner = blockScanner;
        this.blockGraphBuilder = new BlockGraphBuilder();
        this.graphMatcher = graphMatcher;
        this.graphFeatureGenerator = graphFeatureGenerator;
        this.dropoutPainter = new DropoutPainter();
        this.otsuBinarization = new OtsuBinarization();
    }

    @Override
    public void dropoutForms(List<BoundingBox> boundingBoxes, BufferedImage... inputImages) {
        // An empty array is accepted here and simply processes no pages, whereas train rejects an
        // empty array.
        if (inputImages == null) {
            LOGGER.error("Scan images are not allowed to be null");
            throw new IllegalArgumentException("Scan images are not allowed to be null");
        }

        if (boundingBoxes == null) {
            LOGGER.error("Must contain at least zero bounding boxes");
            throw new IllegalArgumentException("Must contain at least zero bounding boxes");
        }

        // Checked before any page is converted, so no work is done without a model.
        if (referenceModel == null) {
            LOGGER.error("Need a reference model to drop form elements");
            throw new IllegalStateException("Need a reference model to drop form elements");
        }

        for (int currentPage = 0; currentPage < inputImages.length; ++currentPage) {
            if (inputImages[currentPage] == null) {
                LOGGER.error("Page " + currentPage + " of reference form is null");
                throw new IllegalArgumentException("Page " + currentPage + " of reference form is null");
            }
            // Binarization happens outside the lock, so concurrent callers can prepare pages in
            // parallel and only contend for the matching step.
            ImageUInt8 image = convertToBinaryImage(inputImages[currentPage]);

            modelLock.lock();
            try {
                for (BoundingBox bBox : boundingBoxes) {
                    // Each box belongs to one page index, so a box is only processed for the image
                    // at that index; boxes whose page is out of range are silently skipped.
                    if (bBox.getPage() == currentPage) {
                        // Blocks are found in the cropped subimage, so their coordinates are
                        // relative to the box corner; this offset lets the painter map them back
                        // onto the full input image.
                        dropoutPainter.setOffset(bBox.getX0(), bBox.getY0());
                        ImageUInt8 subimage = createSubImage(image, bBox);
                        List<Block> blocks = blockScanner.scanHorizontalBlocks(subimage);
                        Graph<BlockFeatures, DefaultEdge> referenceGraph = findReferenceGraph(currentPage, bBox);
                        // Painting goes onto the original colour image, not the binarized copy, so
                        // the caller's image is modified in place.
                        matchAndDropout(inputImages[currentPage], blocks, referenceGraph);
                    }
                }
            } finally {
                modelLock.unlock();
            }
        }

    }

    /**
     * Clamps the box to the image bounds before cropping; for a 100 by 80 image and a box from
     * (-5, 10) to (120, 90), the crop runs from (0, 10) to (100, 80), with the end coordinates
     * treated as exclusive by BoofCV's subimage.
     */
    private ImageUInt8 createSubImage(ImageUInt8 image, BoundingBox bBox) {
        int x0 = Math.max(0, bBox.getX0());
        int y0 = Math.max(0, bBox.getY0());

        int x1 = Math.min(image.width, bBox.getX1());
        int y1 = Math.min(image.height, bBox.getY1());

        return image.subimage(x0, y0, x1, y1, null);
    }

    /**
     * Looks the graph up by page and box, so the boxes given to dropoutForms must match the ones
     * used when the model was trained or loaded.
     */
    private Graph<BlockFeatures, DefaultEdge> findReferenceGraph(int page, BoundingBox bBox) {
        Graph<BlockFeatures, DefaultEdge> referenceGraph = referenceModel.get(page, bBox);
        if (referenceGraph == null) {
            LOGGER.error(bBox + " not found in reference form. Please check.");
            throw new IllegalStateException(bBox
                    + " not found in reference form. Please check the reference model. Using many threads?");
        }
        return referenceGraph;
    }

    private void matchAndDropout(BufferedImage inputImage, List<Block> blocks, Graph<BlockFeatures, DefaultEdge> referenceGraph) {
        // The scan graph is built with the same builder as in training, so reference and scan
        // graphs share one structure.
        Graph<BlockFeatures, DefaultEdge> scanGraph = blockGraphBuilder.generateBlockGraph(blocks);
        // The reference graph is passed along with the scan graph, so scan features can be
        // computed relative to the reference, unlike in training, where only the reference graph
        // is given.
        graphFeatureGenerator.generateFeatures(scanGraph, referenceGraph);
        Multimap<BlockFeatures, BlockFeatures> matches = graphMatcher.match(referenceGraph, scanGraph);
        // Only the value side of the match multimap is painted; the keys are not used here.
        dropoutPainter.dropoutBlocks(inputImage, matches.values());
    }

    private ImageUInt8 convertToBinaryImage(BufferedImage inputImage) {
        BufferedImage workImage = null;
        if (inputImage.getType() == BufferedImage.TYPE_CUSTOM) {
            // Images of a custom type are redrawn as INT_RGB before the grayscale conversion and binarization
            workImage = new BufferedImage(inputImage.getWidth(), inputImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = workImage.createGraphics();
            g2d.drawImage(inputImage, 0, 0, null);
            g2d.dispose();
        } else {
            workImage = inputImage;
        }
        // BoofCV's conversion with RGB ordering enabled creates a new multi-band image, so the
        // input BufferedImage is never changed by binarization.
        MultiSpectral<ImageUInt8> multiSpectralImage = ConvertBufferedImage.convertFromMulti(workImage, null, true, ImageUInt8.class);
        ImageUInt8 image = LuminosityGrayscaleFilter.convert(multiSpectralImage);
        // Otsu thresholding changes the grayscale image in place, and that same image is returned
        // as the binary result.
        otsuBinarization.processImage(image, false);
        return image;
    }

    @Override
    public void train(List<BoundingBox> boundingBoxes, BufferedImage... referenceImages) {
        // Training needs at least one page because the model is sized by the number of reference
        // images.
        if (referenceImages == null || referenceImages.length == 0) {
            LOGGER.error("Reference form image is not allowed to be null or empty");
            throw new IllegalArgumentException("Reference form image is not allowed to be null or empty");
        }

        if (boundingBoxes == null) {
            LOGGER.error("Must contain at least zero bounding boxes");
            throw new IllegalArgumentException("Must contain at least zero bounding boxes");
        }

        modelLock.lock();
        try {
            // A fresh model replaces any previous one, so training never merges with earlier
            // results.
            this.referenceModel = new ReferenceModel(referenceImages.length);
            for (int currentPage = 0; currentPage < referenceImages.length; ++currentPage) {
                if (referenceImages[currentPage] == null) {
                    LOGGER.error("Page " + currentPage + " of reference form is null");
                    throw new IllegalArgumentException("Page " + currentPage + " of reference form is null");
                }
                ImageUInt8 image = convertToBinaryImage(referenceImages[currentPage]);

                // Unlike dropoutForms, every box is processed for every page regardless of its
                // page field, so the model holds a graph for each page and box combination.
                for (BoundingBox bBox : boundingBoxes) {
                    ImageUInt8 subimage = createSubImage(image, bBox);
                    List<Block> blocks = blockScanner.scanHorizontalBlocks(subimage);
                    Graph<BlockFeatures, DefaultEdge> referenceGraph = blockGraphBuilder.generateBlockGraph(blocks);
                    // Features are generated from the reference graph alone here, since no scan
                    // exists yet.
                    graphFeatureGenerator.generateFeatures(referenceGraph);
                    referenceModel.set(currentPage, bBox, referenceGraph);
                }
            }
        } finally {
            modelLock.unlock();
        }
    }

    @Override
    public void setModel(ReferenceModel referenceModel) {
        if (referenceModel == null) {
            LOGGER.error("Reference model is not allowed to be null");
            throw new IllegalArgumentException("Reference model is not allowed to be null");
        }
        modelLock.lock();
        try {
            // Assigned under the lock so it cannot replace the model while a page is being
            // matched.
            this.referenceModel = referenceModel;
        } finally {
            modelLock.unlock();
        }
    }

    @Override
    public ReferenceModel getModel() {
        // Returns the current model, which may be null before training, and is read without taking
        // modelLock.
        return referenceModel;
    }

}
