/*
 * Checks BoofUtils end to end on a small page: a white 10x10 gray image with a black rectangle is
 * written as PNG, read back, binarized, inverted, compared and masked, with pixel counts asserted
 * after each step.
 */
package de.zalronix.formdropout.util;

import static org.junit.Assert.assertEquals;

import boofcv.struct.image.ImageUInt8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class BoofUtilsTest {

    @Test
    public void readsConvertsInvertsAndCountsAnImage() throws Exception {
        BufferedImage page = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 10, 10);
        graphics.setColor(Color.BLACK);
        // Width 5 and height 4 give 20 black pixels, leaving 80 white ones out of 100, which the
        // counts below rely on.
        graphics.fillRect(2, 2, 5, 4);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(page, "png", png);

        ImageUInt8 gray = BoofUtils.imageUInt8FromStream(new ByteArrayInputStream(png.toByteArray()));
        ImageUInt8 binary = BoofUtils.grayToBinaryRepresentation(gray, null);
        assertEquals(1, binary.get(0, 0));
        assertEquals(80, BoofUtils.countNonBlackPixels(binary));

        BoofUtils.invertBinary(binary);
        assertEquals(20, BoofUtils.countNonBlackPixels(binary));
        // After inversion every pixel differs from the original gray, so the ratio is exactly 1.0
        // with zero tolerance.
        assertEquals(1.0, BoofUtils.pixelDiffRatio(BoofUtils.binaryToGrayRepresentation(binary, null), gray), 0.0);

        ImageUInt8 masked = BoofUtils.copyTo(gray, null);
        BoofUtils.mask(binary, masked, true);
        // Masking the copy with the inverted binary leaves all 100 pixels non-black.
        assertEquals(100, BoofUtils.countNonBlackPixels(masked));
    }
}
