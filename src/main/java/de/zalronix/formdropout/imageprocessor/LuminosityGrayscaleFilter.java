package de.zalronix.formdropout.imageprocessor;

import boofcv.alg.misc.GPixelMath;
import boofcv.struct.image.ImageUInt8;
import boofcv.struct.image.MultiSpectral;

import net.jcip.annotations.ThreadSafe;

/**
 * Calculates the grayscale value of an image using photometric conversions.<br>
 */
@ThreadSafe()
public final class LuminosityGrayscaleFilter {

    private LuminosityGrayscaleFilter() {
    }

    /**
     * Converts an image to grayscale using a grayscale conversion algorithm for the HDTV
     * colorspace.<br>
     * Images that are already monochrome are passed back unchanged.
     * 
     * @param image
     *            the multispectral image which may or may not be composed of multiple bands. Can
     *            not be null.
     * @return gray-scale ImageUInt8 representation of the given image.
     */
    public static ImageUInt8 convert(final MultiSpectral<ImageUInt8> image) {

        ImageUInt8 result = new ImageUInt8(image.width, image.height);

        // Single-band input skips conversion, and the band from getBand is returned in place of
        // the allocated result.
        if (image.getNumBands() == 1) {
            result = image.getBand(0);
        } else if (image.getNumBands() == 3) { // a color image
            final ImageUInt8 redBand = image.getBand(0);
            final ImageUInt8 greenBand = image.getBand(1);
            final ImageUInt8 blueBand = image.getBand(2);

            // HDTV formula for conversion, pixel bytes are read as unsigned values
            for (int i = 0; i < redBand.data.length; i++) {
                // The weights sum to 1.0, so the rounded value stays within 0..255. Example: (200,
                // 100, 50) gives 42 + 72 + 3.5 = 117.5, rounded to 118.
                result.data[i] =
                    (byte) Math.round(0.21 * (redBand.data[i] & 0xFF) + 0.72 * (greenBand.data[i] & 0xFF)
                        + 0.07 * (blueBand.data[i] & 0xFF));
            }

        } else { // use the average method
            // Band counts other than one and three, such as two or four, fall back to the
            // unweighted per-pixel mean of all bands.
            GPixelMath.averageBand(image, result);
        }

        return result;

    }

}
