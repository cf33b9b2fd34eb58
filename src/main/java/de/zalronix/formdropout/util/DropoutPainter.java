package de.zalronix.formdropout.util;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

import net.jcip.annotations.NotThreadSafe;

/**
 * <strong>Disclaimer:</strong> This class is not thread-safe!<br>
 * Helper component to do the actual dropping out of blocks.
 */
@NotThreadSafe
public class DropoutPainter {

    /**
     * The offset applies to every later dropout call until changed, so calls with different
     * offsets must not interleave.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    private Color dropColor = Color.WHITE;

    /**
     * Applies to all subsequent dropoutBlocks and dropoutBlock calls.
     */
    public void setOffset(int xOff, int yOff) {
        xOffset = xOff;
        yOffset = yOff;
    }

    /**
     * Draws the passed blocks of the image using the internally set color.
     * Their position might be offset according to the last call to {@link #setOffset(int, int)}.
     *
     * @param image  The image on which the blocks will be rendered.
     * @param blocks Contains {@link BlockFeatures} objects with attached
     *               {@link Block} instances to be drawn.
     */
    public void dropoutBlocks(BufferedImage image, Collection<BlockFeatures> blocks) {
        // One Graphics serves the whole collection and is disposed afterwards.
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.setColor(dropColor);
        for (BlockFeatures blockFeature : blocks) {
            Block block = blockFeature.getBlock();
            // fillRect covers exactly width × height pixels. Example: upper left (10, 20) with
            // offset (5, -3) fills from (15, 17).
            graphics.fillRect(block.getUpperLeft().x + xOffset, block.getUpperLeft().y + yOffset, block.width(), block.height());
        }
        graphics.dispose();
    }

    /**
     * Draws the passed block on the image using the internally set color.
     * Its position might be offset according to the last call to {@link #setOffset(int, int)}.
     *
     * @param image The image on which the block will be rendered.
     * @param block The block to be drawn.
     */
    public void dropoutBlock(BufferedImage image, Block block) {
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.setColor(dropColor);
        graphics.fillRect(block.getUpperLeft().x + xOffset, block.getUpperLeft().y + yOffset, block.width(), block.height());
        graphics.dispose();
    }

    public Color getDropColor() {
        return dropColor;
    }

    public void setDropColor(Color dropColor) {
        // Takes effect on the next dropout call; earlier fills keep their color.
        this.dropColor = dropColor;
    }
}
