/*
 * Finds blocks of pixel runs in an image and reports the gap tolerance used.
 */
package de.zalronix.formdropout.supervised.blockscanner;

import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.model.Block;

import java.util.List;

public interface HorizontalBlockScanner {

    List<Block> scanHorizontalBlocks(ImageUInt8 image);

    int getTolerance();
}
