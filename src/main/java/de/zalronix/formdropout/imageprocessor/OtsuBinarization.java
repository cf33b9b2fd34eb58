package de.zalronix.formdropout.imageprocessor;

import boofcv.struct.image.ImageUInt8;

import net.jcip.annotations.ThreadSafe;

/**
 * Binarizes a grayscale image with a global threshold found by Otsu&#39;s method.<br>
 * Dark pixels (ink, form lines) become 0, since the block scanners read 0 as a set pixel; all
 * other pixels become background.
 */
@ThreadSafe
public final class OtsuBinarization {

    private static final int GRAY_LEVELS = 256;

    /**
     * Binarizes the image in place, with background pixels set to 255.
     * 
     * @param image
     *            the grayscale image or subimage to binarize. Can not be null.
     * @see #processImage(ImageUInt8, boolean)
     */
    public void processImage(final ImageUInt8 image) {
        processImage(image, true);
    }

    /**
     * Binarizes the image in place. The threshold is the grey level that maximizes the
     * between-class variance of the image&#39;s histogram; pixels at or below it become 0. An
     * image of a single grey level comes out all background.<br>
     * Only the pixels of the (sub)image itself are read and written.
     * 
     * @param image
     *            the grayscale image or subimage to binarize. Can not be null.
     * @param grayscale
     *            if background pixels are set to 255 {@code (0...255)} or to 1 {@code (0...1)}.
     */
    public void processImage(final ImageUInt8 image, final boolean grayscale) {
        final int[] histogram = new int[GRAY_LEVELS];
        for (int y = 0; y < image.height; y++) {
            final int rowStart = image.startIndex + y * image.stride;
            for (int i = rowStart; i < rowStart + image.width; i++) {
                histogram[image.data[i] & 0xFF]++;
            }
        }

        final int threshold = findThreshold(histogram, (long) image.width * image.height);
        final byte background = (byte) (grayscale ? 255 : 1);
        for (int y = 0; y < image.height; y++) {
            final int rowStart = image.startIndex + y * image.stride;
            for (int i = rowStart; i < rowStart + image.width; i++) {
                image.data[i] = (image.data[i] & 0xFF) <= threshold ? 0 : background;
            }
        }
    }

    /**
     * Finds the grey level that maximizes the between-class variance.
     * 
     * @return the threshold, or -1 if no level splits the pixels into two classes.
     */
    private static int findThreshold(final int[] histogram, final long total) {
        long sumAll = 0;
        for (int level = 0; level < GRAY_LEVELS; level++) {
            sumAll += (long) level * histogram[level];
        }

        long weightBelow = 0;
        long sumBelow = 0;
        double maxVariance = 0;
        int threshold = -1;
        for (int level = 0; level < GRAY_LEVELS; level++) {
            weightBelow += histogram[level];
            sumBelow += (long) level * histogram[level];
            final long weightAbove = total - weightBelow;
            if (weightBelow == 0 || weightAbove == 0) {
                continue;
            }
            final double meanDiff = (double) sumBelow / weightBelow - (double) (sumAll - sumBelow) / weightAbove;
            final double variance = (double) weightBelow * weightAbove * meanDiff * meanDiff;
            if (variance > maxVariance) {
                maxVariance = variance;
                threshold = level;
            }
        }
        return threshold;
    }

}
