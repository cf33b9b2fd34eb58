/*
 * Checks that binarization reads and writes only the pixels of the subimage it is given, following
 * the parent's start index and stride. It also checks that a region of a single grey level becomes
 * all background.
 */
package de.zalronix.formdropout.imageprocessor;

import static org.junit.Assert.assertEquals;

import boofcv.alg.misc.ImageMiscOps;
import boofcv.struct.image.ImageUInt8;

import org.junit.Test;

public class OtsuBinarizationTest {

    @Test
    public void binarizesOnlyTheSubimageAndLeavesABlankRegionBackground() {
        ImageUInt8 parent = new ImageUInt8(40, 20);
        ImageMiscOps.fill(parent, 128);
        // The subimage covers parent columns 10 to 29 and rows 5 to 14.
        ImageUInt8 subimage = parent.subimage(10, 5, 30, 15, null);
        ImageMiscOps.fill(subimage, 240);
        // Draws a dark bar of level 30 in subimage rows 4 and 5, which are parent rows 9 and 10.
        // Otsu splits it from the 240 around it.
        ImageMiscOps.fillRectangle(subimage, 30, 0, 4, 20, 2);
        ImageUInt8 blank = parent.subimage(0, 0, 5, 5, null);

        OtsuBinarization binarization = new OtsuBinarization();
        // With grayscale false, the bar becomes 0 and the rest of the subimage 1; the second call
        // then makes the all-128 corner 255.
        binarization.processImage(subimage, false);
        binarization.processImage(blank);

        for (int y = 0; y < parent.height; y++) {
            for (int x = 0; x < parent.width; x++) {
                // Pixels outside both subimages must keep the parent's 128.
                int expected = 128;
                if (x < 5 && y < 5) {
                    expected = 255;
                } else if (x >= 10 && x < 30 && y >= 5 && y < 15) {
                    expected = y == 9 || y == 10 ? 0 : 1;
                }
                assertEquals("(" + x + "," + y + ")", expected, parent.get(x, y));
            }
        }
    }
}
