/*
 * Scans a binarized test page. It checks that no two blocks overlap, that every form pixel lies in
 * a block, and that blocks cover at least 95% of all dark pixels.
 */
package de.zalronix.formdropout.supervised.blockscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import boofcv.core.image.ConvertBufferedImage;
import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.TestForms;
import de.zalronix.formdropout.imageprocessor.OtsuBinarization;
import de.zalronix.formdropout.model.Block;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class BlockScannerTest {

    @Test
    public void blocksCoverTheInkAndDoNotOverlap() {
        ImageUInt8 image = ConvertBufferedImage.convertFrom(TestForms.page(true, true, 0, 0), (ImageUInt8) null);
        // Ink becomes 0 and background 1, since the scanner reads 0 as a set pixel.
        new OtsuBinarization().processImage(image, false);

        // Counts, for each pixel, how many blocks hold it. Both corners of a block are taken as
        // inclusive here.
        int[][] holders = new int[image.height][image.width];
        for (Block block : new BlockScanner().scanBlocks(image)) {
            for (int y = block.getUpperLeft().y; y <= block.getLowerRight().y; y++) {
                for (int x = block.getUpperLeft().x; x <= block.getLowerRight().x; x++) {
                    // A second block on any pixel fails at once, and the message names that pixel.
                    assertEquals("(" + x + "," + y + ") lies in two blocks", 1, ++holders[y][x]);
                }
            }
        }

        // the form is covered whole; of the text, pieces of two pixels or less are left out
        BufferedImage form = TestForms.page(true, false, 0, 0);
        int ink = 0;
        int covered = 0;
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                // The blue channel is 0 only where the form is drawn in black. Each such pixel
                // must lie in exactly one block.
                if ((form.getRGB(x, y) & 0xFF) == 0) {
                    assertEquals(1, holders[y][x]);
                }
                if (image.get(x, y) == 0) {
                    ink++;
                    covered += holders[y][x];
                }
            }
        }
        // After the checks above, each holders entry is at most 1, so covered counts the dark
        // pixels that lie inside a block.
        assertTrue(covered >= 0.95 * ink);
    }
}
