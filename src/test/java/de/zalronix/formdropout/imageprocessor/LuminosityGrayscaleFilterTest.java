/*
 * Checks that the luminosity filter weights the colour bands of an image to give one grey band,
 * and that an image with a single band passes through with its value kept.
 */
package de.zalronix.formdropout.imageprocessor;

import static org.junit.Assert.assertEquals;

import boofcv.core.image.ConvertBufferedImage;
import boofcv.struct.image.ImageUInt8;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class LuminosityGrayscaleFilterTest {

    /**
     * Splits the BufferedImage into one ImageUInt8 band per channel and hands that multi-band
     * image to the filter, so a grey image arrives as a single band.
     */
    private static ImageUInt8 convert(final BufferedImage image) {
        return LuminosityGrayscaleFilter.convert(ConvertBufferedImage.convertFromMulti(image, null, true, ImageUInt8.class));
    }

    @Test
    public void weighsColourBandsAndPassesOneBandOn() {
        BufferedImage colour = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        colour.setRGB(0, 0, 0xFF0000);
        colour.setRGB(1, 0, 0x0000FF);
        ImageUInt8 gray = convert(colour);
        // Full red gives 54 and full blue 18, about 0.21 and 0.07 of 255, so red weighs about
        // three times as much as blue.
        assertEquals(54, gray.get(0, 0));
        assertEquals(18, gray.get(1, 0));

        BufferedImage oneBand = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        oneBand.getRaster().setSample(0, 0, 0, 77);
        assertEquals(77, convert(oneBand).get(0, 0));
    }
}
