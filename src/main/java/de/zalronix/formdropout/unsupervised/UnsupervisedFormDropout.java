/*
 * Removes form lines from page images without training. For each page and each bounding box, the
 * page is converted to grayscale, cropped to the box, Otsu-binarized and scanned into blocks. Long
 * horizontal blocks are treated as lines, and vertical blocks crossing them are kept only when
 * they fit a regular spacing estimated from a gap histogram. All erasing is painted straight onto
 * the caller's images. The painter's offset and the binarizer are shared across calls, which is
 * why dropoutForms is synchronized.
 */
package de.zalronix.formdropout.unsupervised;

import boofcv.core.image.ConvertBufferedImage;
import boofcv.struct.image.ImageUInt8;
import boofcv.struct.image.MultiSpectral;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import de.zalronix.formdropout.BoundingBox;
import de.zalronix.formdropout.FormDropout;
import de.zalronix.formdropout.ReferenceModel;
import de.zalronix.formdropout.imageprocessor.LuminosityGrayscaleFilter;
import de.zalronix.formdropout.imageprocessor.OtsuBinarization;
import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.model.Histogram;
import de.zalronix.formdropout.supervised.blockscanner.HorizontalBlockScanner;
import de.zalronix.formdropout.supervised.blockscanner.MergingHorizontalBlockScanner;
import de.zalronix.formdropout.util.DropoutPainter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.jcip.annotations.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class UnsupervisedFormDropout implements FormDropout {
	private static final Logger LOGGER = LoggerFactory.getLogger(UnsupervisedFormDropout.class);
    private final int minimumLineLength;
    private final double distanceSlope;
    private final OtsuBinarization binarization;
    private final DropoutPainter dropoutPainter;
    private final HorizontalBlockScanner horizontalBlockScanner;

    /**
     * Constructor. Uses default parameters for line-length and slope-distance. The used horizontal block scanner
     * depends on the default parameters.
     */
    public UnsupervisedFormDropout() {
    	// The defaults are a tolerance of 5.0 pixels, a minimum horizontal line length of 100
    	// pixels and a merging scanner built with (1, 1).
    	this(5.0, 100, new MergingHorizontalBlockScanner(1, 1));
    }

    /**
     * Constructor with user defined parameters for line-length and vertical-line-slope.
     * 
     * @param distanceSlope vertical line length, detection tolerance in pixels
     * @param minHorizontalLineLength minimum horizontal line length in pixels
     */
    public UnsupervisedFormDropout(double distanceSlope, int minHorizontalLineLength) {
    	this(distanceSlope, minHorizontalLineLength, new MergingHorizontalBlockScanner(1, 1));
    }

    /**
     * custom constructor with user defined parameters for line-length and slope as well as a
     * specific HorizontalBlockScanner implementation.
     * 
     * @param distanceSlope vertical line detection tolerance in pixels
     * @param minHorizontalLineLength minimum horizontal line length in pixels
     * @param horizontalBlockScanner scanner used to find blocks
     */
    public UnsupervisedFormDropout(double distanceSlope, int minHorizontalLineLength,
    		HorizontalBlockScanner horizontalBlockScanner) {
    	this.distanceSlope = distanceSlope;
    	this.horizontalBlockScanner = horizontalBlockScanner;
    	
    	minimumLineLength = minHorizontalLineLength;
    	binarization = new OtsuBinarization();
    	dropoutPainter = new DropoutPainter();
    }

    @Override
	public synchronized void dropoutForms(List<BoundingBox> boundingBoxes, BufferedImage... inputImages){
        // A null list is rejected, but an empty list is accepted and leaves every page unchanged.
        if (boundingBoxes == null) {
        	LOGGER.error("Must contain at least zero bounding boxes");
            throw new IllegalArgumentException("Must contain at least zero bounding boxes");
        }
        
    	for (int currentPage = 0; currentPage  < inputImages.length; currentPage ++) {
    		
    		// Pages are handled in order, so pages before a null one have already been modified
    		// when this throws.
    		if(inputImages[currentPage] == null) {
    			LOGGER.warn("Page " + currentPage + " of reference form is null");
    			throw new IllegalArgumentException("Page " + currentPage + " of reference form is null");
    		}

    		ImageUInt8 image = loadAndConvertToGrayscale(inputImages[currentPage]);

    		for (BoundingBox bBox : boundingBoxes) {
    			// Block coordinates are local to the cropped region, so the painter is shifted by
    			// the box origin to hit the matching page pixels.
    			dropoutPainter.setOffset(bBox.getX0(), bBox.getY0());
    			ImageUInt8 subimage = createSubImage(image, bBox);
    			binarization.processImage(subimage);	
    			
                dropout(subimage, inputImages[currentPage]);
    		}
    	}
	}

    private void dropout(ImageUInt8 subimage, BufferedImage outputImage) {
        // Candidates and the verticals that cross them both come from the same scanned block list.
        List<Block> blocks = horizontalBlockScanner.scanHorizontalBlocks(subimage);
        List<Block> horizontalBlockCandidates = findHorizontalLineCandidates(blocks);

        for (Block block : horizontalBlockCandidates) {
            List<Block> verticalBlocks = filterConnectedVerticalBlocks(blocks, block);
            // After sorting, the histogram measures gaps between neighbouring blocks, and the
            // first block becomes the reference position.
            Collections.sort(verticalBlocks);
           
            Histogram distanceHistogram = new Histogram();
            int distanceAdd = makeDistanceHistogram(verticalBlocks, distanceHistogram);
            int distanceGuess = distanceHistogram.getElementWithMaxCount();
            
            double baseDistance = 0;
            if(!verticalBlocks.isEmpty())
            	baseDistance=verticalBlocks.get(0).calculateCentroid().x;
            
            for(Block vLine:verticalBlocks) {
            	double dist=Math.abs(vLine.calculateCentroid().x-baseDistance);
            	// Example with a most frequent gap of 20, distanceSlope 2, distanceAdd 1 and a
            	// base at x=100: a line at 141 has dist 41 and n 2.05, which rounds to 2. Its
            	// residual is 1, inside ±5, so it is erased. A line at 128 instead has a residual
            	// of 8 and is skipped.
            	double n=dist/distanceGuess;

                int roundedN = (int) Math.round(n);

                double recalculatedDistance = dist - (roundedN * distanceGuess);

                // keep lines whose offset from the expected grid position lies within the tolerance
                if (recalculatedDistance >= distanceSlope * -2.0 - distanceAdd
                		&& recalculatedDistance <= distanceSlope * 2.0 + distanceAdd) {
	            	// The base moves to each accepted line, so the next line is measured against
	            	// the last accepted one rather than the first.
	            	baseDistance=vLine.calculateCentroid().x;
                	dropoutPainter.dropoutBlock(outputImage, vLine);
            	}
            }       
            // The horizontal line is erased after its vertical lines, whether or not any of them
            // were accepted.
            dropoutPainter.dropoutBlock(outputImage, block);
        }
    }

    private ImageUInt8 loadAndConvertToGrayscale(BufferedImage inputImage) {
    	BufferedImage workImage = null;
    	// TYPE_CUSTOM images are redrawn into a TYPE_INT_RGB copy before the BoofCV conversion;
    	// other types are converted directly.
    	if(inputImage.getType() == BufferedImage.TYPE_CUSTOM) {
    		workImage = new BufferedImage(inputImage.getWidth(),inputImage.getHeight(),BufferedImage.TYPE_INT_RGB);
    		Graphics2D g2d = workImage.createGraphics();
    		g2d.drawImage(inputImage, 0, 0, null);
    		g2d.dispose();
    	}
    	else
    		workImage = inputImage;
    	
    	MultiSpectral<ImageUInt8> multiSpectralImage = ConvertBufferedImage.convertFromMulti(workImage, null, true, ImageUInt8.class);
        return LuminosityGrayscaleFilter.convert(multiSpectralImage);
    }

    /**
     * The box is clamped to the image bounds. For example, x0=-10 and x1=5000 on a 2000-wide image
     * become 0 and 2000.
     */
    private ImageUInt8 createSubImage(ImageUInt8 image, BoundingBox bBox) {
        int x0 = Math.max(0, bBox.getX0());
        int y0 = Math.max(0, bBox.getY0());
        int x1 = Math.min(image.width, bBox.getX1());
        int y1 = Math.min(image.height, bBox.getY1());
        return image.subimage(x0, y0, x1, y1, null);
    }

    private List<Block> findHorizontalLineCandidates(List<Block> blocks) {
        return new ArrayList<Block>(Collections2.filter(blocks, new Predicate<Block>() {

            @Override
            public boolean apply(Block block) {
            	// Vertical blocks and blocks narrower than minimumLineLength are dropped; with the
            	// default of 100, a width of 99 is rejected.
            	return !block.isVertical() && block.width() >= minimumLineLength;
            }
        }));
    }

    private List<Block> filterConnectedVerticalBlocks(List<Block> blocks, final Block horizontalBlock) {
        return new ArrayList<Block>(Collections2.filter(blocks, new Predicate<Block>() {

            @Override
            public boolean apply(Block block) {
                // Verticals must also be at least 5 pixels high. This limit is fixed and does not
                // depend on distanceSlope.
                return block.isVertical() && block.intersects(horizontalBlock) && block.height() >= 5;
            }
        }));
    }
    
    /**
     * The histogram is filled with gaps between consecutive blocks. The method returns the summed
     * widths of the blocks behind counted gaps, divided by the total number of blocks using
     * integer division. For example, three blocks of width 2 with both gaps counted give 4/3 = 1.
     * The caller adds this value to the tolerance.
     */
    private int makeDistanceHistogram(List<Block> verticalBlocks, Histogram histogram) {
    	Iterator<Block> iterator = verticalBlocks.iterator();
    	Block previousBlock=null;
    	int sum=0;    	              

    	// assure we have a next element
    	if(iterator.hasNext())	    	
    		previousBlock = iterator.next();

    	while (iterator.hasNext()) {
    		Block currentBlock = iterator.next();
    		// The gap is measured from the previous block's left edge to the current block's right
    		// edge.
    		int distance = Math.abs(previousBlock.getUpperLeft().x - currentBlock.getLowerRight().x);
    		// ignore overlapping blocks, we can't reliably measure the line distance...
                if(distance > 1) {
                  histogram.add(Integer.valueOf(distance));
                  sum+=currentBlock.width();
                }
              previousBlock=currentBlock;
    	}
        // An empty list returns 0, which avoids division by zero.
        if(verticalBlocks.size()>0)
            return sum/verticalBlocks.size();
        else
            return 0;
    }

	@Override
	public void train(List<BoundingBox> boundingBoxes,
			BufferedImage... referenceImages) {
		// do nothing - unsupervised methods need no training objects
		
	}

	@Override
	public void setModel(ReferenceModel referenceModel) {
		// does nothing, user has no control over unsupervised training methods
	}

	/**
	 * Each call returns a new ReferenceModel, because this class keeps no trained state.
	 */
	@Override
	public ReferenceModel getModel() {
		return new ReferenceModel(1);
	}
	
    public double getDistanceSlope() {
		return distanceSlope;
	}

	public int getMinimumLineLength() {
		return minimumLineLength;
	}
}
