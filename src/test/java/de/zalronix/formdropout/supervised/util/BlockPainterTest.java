/*
 * Checks that the painter draws blocks scaled by its factor and saves the picture as a PNG.
 */
package de.zalronix.formdropout.supervised.util;

import static org.junit.Assert.assertEquals;

import de.zalronix.formdropout.model.Block;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlockPainterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesTheScaledBlocksAsPng() throws Exception {
        // A 10 by 10 canvas at scale 2 gives an image 20 pixels wide.
        BlockPainter painter = new BlockPainter(10, 10, 2);
        painter.setColor(Color.RED);
        painter.draw(Arrays.asList(Block.create(1, 1, 2, 3)));
        File file = folder.newFile("blocks.png");

        painter.save(file);

        BufferedImage image = ImageIO.read(file);
        assertEquals(20, image.getWidth());
        // At scale 2 the block fills x 2 to 5 and y 2 to 7. Both of its corners are red, while the
        // pixels just to its right and just below it stay black.
        assertEquals(0xFF0000, image.getRGB(2, 2) & 0xFFFFFF);
        assertEquals(0xFF0000, image.getRGB(5, 7) & 0xFFFFFF);
        assertEquals(0, image.getRGB(6, 2) & 0xFFFFFF);
        assertEquals(0, image.getRGB(2, 8) & 0xFFFFFF);
    }
}
