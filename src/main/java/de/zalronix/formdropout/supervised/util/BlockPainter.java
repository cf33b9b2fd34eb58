/*
 * Renders blocks as filled rectangles onto an RGB image enlarged by an integer scale, then writes
 * it as PNG or shows it in a BoofCV window or dialog. Repeated draw calls paint over the same
 * image. Each block gets a random colour unless setColor has fixed one; passing null restores
 * random colours.
 */
package de.zalronix.formdropout.supervised.util;

import boofcv.gui.image.ShowImages;

import de.zalronix.formdropout.model.Block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class BlockPainter {
private BufferedImage image;
private int scale;
  private Color color;
    
    public BlockPainter(int width, int height, int scale) {      
      // Width and height are in unscaled units, so the canvas is enlarged by scale in both
      // directions; for example 100x50 at scale 4 gives a 400x200 image.
      this(new BufferedImage(
          width * scale,
          height * scale,
          BufferedImage.TYPE_INT_RGB), scale);
    }
    
    public BlockPainter(BufferedImage bufferedImage, int scale) {
    	this.scale = scale;
       	  image = bufferedImage;
        color = null;
    }
    
   public void draw(List<Block> blocks) {
	    // Seeded from the clock, so colours differ between runs and between calls.
	    Random rand = new Random(System.currentTimeMillis());
     
   	 Graphics2D graphics = (Graphics2D)image.getGraphics();

   	 for(Block block : blocks) {
   	   // random color per block unless a fixed color was set
   	   if (this.color == null) 
   		   graphics.setColor(Color.decode(Integer.toString(rand.nextInt() % 0x1000000)));
   	   else
             graphics.setColor(this.color);
   	   // Block coordinates and sizes are multiplied by scale; a block at (3,2) that is 5 wide and
   	   // 1 high becomes a 20x4 rectangle at (12,8) when scale is 4.
   	   graphics.fillRect(block.getUpperLeft().x * scale, block.getUpperLeft().y * scale,
   			  block.width() * scale, block.height() * scale); 
    	}
   	 graphics.dispose();
    }
    
    public void save(File file) throws IOException {
    	ImageIO.write(image, "png", file);
    }
    
    public void show() {
    	ShowImages.showWindow(image, "Procedural Fixed Type");
    }
    
    public void showDialog() {
    	ShowImages.showDialog(image);
    }
    
    public void setColor(Color color) {
    	this.color = color;
    }
}
