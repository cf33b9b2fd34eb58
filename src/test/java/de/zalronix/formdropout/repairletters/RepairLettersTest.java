/*
 * Checks that letter repair restores a stroke where a removed form line cut through it, without
 * bringing back the rest of the line.
 */
package de.zalronix.formdropout.repairletters;

import static org.junit.Assert.assertEquals;

import boofcv.alg.misc.ImageMiscOps;
import boofcv.struct.image.ImageUInt8;

import org.junit.Test;

public class RepairLettersTest {

    @Test
    public void restoresAStrokeCutByARemovedLine() {
        // binary scan: a line in rows 20 and 21, crossed by a stroke in columns 30 and 31
        ImageUInt8 image = new ImageUInt8(60, 40);
        ImageMiscOps.fill(image, 1);
        ImageMiscOps.fillRectangle(image, 0, 30, 10, 2, 21);
        // The copy, taken before the line is drawn, holds only the stroke in columns 30 and 31,
        // rows 10 to 30. The image then gets the line across its full width.
        ImageUInt8 droppedOut = image.clone();
        ImageMiscOps.fillRectangle(image, 0, 0, 20, 60, 2);

        RepairLetters.repairLetters(image, droppedOut, false);

        // Each stroke pixel must be 0, including rows 20 and 21 where the line crossed it.
        for (int y = 10; y <= 30; y++) {
            assertEquals("stroke at row " + y, 0, image.get(30, y) + image.get(31, y));
        }
        // Away from the stroke, both line rows must be background 1, which gives a sum of 2.
        for (int x = 0; x < 60; x++) {
            if (x != 30 && x != 31) {
                assertEquals("line at column " + x, 2, image.get(x, 20) + image.get(x, 21));
            }
        }
    }
}
