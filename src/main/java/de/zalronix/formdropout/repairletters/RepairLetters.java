package de.zalronix.formdropout.repairletters;

import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.util.BoofUtils;

/**
 * This class uses binary closing to try to repair dropped out letters.
 */
public final class RepairLetters {

	private RepairLetters() { }
	
    /**
     * Repairs dropped out letters using binary closing and a mask.
     * @param image The image on which the letters were dropped out. Will be changed.
     * @param droppedOut The dropped out image, which is closed and used as a mask.
     * @param grayscale If {@code (0...1)} is used (binary image) or {@code (0...255)}.
     */
    public static void repairLetters(ImageUInt8 image, ImageUInt8 droppedOut, boolean grayscale) {
        // Five closing iterations are used when the caller gives no count.
        repairLetters(image, droppedOut, 5, grayscale);
    }
    
    /**
     * Repairs dropped out letters using binary closing and a mask.
     * @param image The image on which the letters were dropped out. Will be changed.
     * @param droppedOut The dropped out image, which is closed and used as a mask.
     * @param iterations The number of iterations of the closing operation.
     * @param grayscale If {@code (0...1)} is used (binary image) or {@code (0...255)}.
     */
    public static void repairLetters(ImageUInt8 image, ImageUInt8 droppedOut, int iterations, boolean grayscale) {
        // Closing works on a copy, so the caller's droppedOut image is left unchanged.
        ImageUInt8 closed = droppedOut.clone();
        BoofUtils.binaryClosing8(closed, iterations);
        // The closed copy is the mask that limits which pixels of image are changed; grayscale
        // selects 0/1 or 0/255 values.
        BoofUtils.mask(closed, image, grayscale);
    }

}
