/*
 * Static helpers for BoofCV ImageUInt8 images, where binary images hold the pixel values 0 and 1
 * and gray images hold 0 and 255. They convert between the two forms, invert, mask, apply erosion
 * and dilation, load images from streams or classpath resources, and measure how many pixels
 * differ between two images. Most methods either change the passed image in place or write into an
 * optional output image, which is created by cloning the input when it is null.
 */
package de.zalronix.formdropout.util;

import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.misc.PixelMath;
import boofcv.core.image.ConvertBufferedImage;
import boofcv.core.image.ConvertImage;
import boofcv.gui.binary.VisualizeBinaryData;
import boofcv.gui.image.ShowImages;
import boofcv.struct.image.ImageSInt8;
import boofcv.struct.image.ImageUInt8;

import com.google.common.io.Closer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class BoofUtils {

    private BoofUtils() {
    }

    /**
     * When dst is null a new clone is returned. Otherwise dst is overwritten and returned itself,
     * so callers should always use the returned reference.
     */
    public static ImageUInt8 copyTo(ImageUInt8 src, ImageUInt8 dst) {
        if (dst == null) {
            return src.clone();
        } else {
            dst.setTo(src);
            return dst;
        }
    }

    public static void invertBinary(ImageUInt8 image) {
        // Works on a signed copy. invert negates each pixel and plus adds 1 within bounds [0,1]: a
        // 1 becomes -1 and then 0, while a 0 stays 0 and then becomes 1.
        ImageSInt8 imageSigned = ConvertImage.convert(image, (ImageSInt8) null);
        PixelMath.invert(imageSigned, imageSigned);
        PixelMath.plus(imageSigned, 1, 0, 1, imageSigned);
        ConvertImage.convert(imageSigned, image);
    }

    /**
     * Loops over image's dimensions and reads mask at the same coordinates, so mask must be at
     * least as large as image. Pixels where mask is zero are left untouched.
     */
    public static void mask(ImageUInt8 mask, ImageUInt8 image, boolean grayscale) {
        int pixelToSet = 255;
        if (!grayscale) {
            pixelToSet = 1;
        }
        for (int x = 0; x < image.width; x++) {
            for (int y = 0; y < image.height; y++) {
                if (mask.get(x, y) > 0) {
                    image.set(x, y, pixelToSet);
                }
            }
        }
    }

    public static ImageUInt8 grayToBinaryRepresentation(ImageUInt8 image, ImageUInt8 out) {
        if (out == null) {
            out = image.clone();
        }
        // Divides by 255 and bounds the result to [0,1], so a 0/255 image becomes a 0/1 image.
        PixelMath.divide(image, 255.0, 0, 1, out);
        return out;
    }

    public static ImageUInt8 binaryToGrayRepresentation(ImageUInt8 image, ImageUInt8 out) {
        if (out == null) {
            out = image.clone();
        }
        // Multiplies by 255 and bounds the result to [0,255], so a 1 becomes 255.
        PixelMath.multiply(image, 255.0, 0, 255, out);
        return out;
    }

    /**
     * Erodes iterations times and then dilates iterations times, so foreground specks that erosion
     * removes completely do not come back. temp is allocated on the first call and reused after
     * that. Copying it back with setTo makes each pass read the previous result. Zero iterations
     * leave the image unchanged.
     */
    public static void binaryClosing8(ImageUInt8 image, int iterations) {
        ImageUInt8 temp = null;
        for (int i = 0; i < iterations; i++) {
            temp = BinaryImageOps.erode8(image, temp);
            image.setTo(temp);
        }
        for (int i = 0; i < iterations; i++) {
            temp = BinaryImageOps.dilate8(image, temp);
            image.setTo(temp);
        }
    }

    /**
     * Same erosion-then-dilation sequence as binaryClosing8, but using 4-connected neighbourhoods.
     */
    public static void binaryClosing4(ImageUInt8 image, int iterations) {
        ImageUInt8 temp = null;
        for (int i = 0; i < iterations; i++) {
            temp = BinaryImageOps.erode4(image, temp);
            image.setTo(temp);
        }
        for (int i = 0; i < iterations; i++) {
            temp = BinaryImageOps.dilate4(image, temp);
            image.setTo(temp);
        }
    }

    public static void showBinary(ImageUInt8 binaryImage, String title) {
        ShowImages.showWindow(VisualizeBinaryData.renderBinary(binaryImage, null), title);
    }

    public static ImageUInt8 imageUInt8FromResource(Class<?> resClass, String resName) throws IOException {
        // The Closer closes the resource stream after decoding, even when decoding throws.
        final Closer closer = Closer.create();
        final InputStream stream = closer.register(resClass.getResourceAsStream(resName));
        final ImageUInt8 image;
        try {
            image = imageUInt8FromStream(stream);
        } finally {
            closer.close();
        }
        return image;
    }

    public static ImageUInt8 imageUInt8FromStream(InputStream stream) throws IOException {
        // The decoded image is converted to a single-band 8-bit image.
        BufferedImage bufImage = ImageIO.read(stream);
        return ConvertBufferedImage.convertFrom(bufImage, (ImageUInt8) null);
    }

    /**
     * Returns the fraction of positions where the two images differ, in the range 0 to 1. For
     * example, two 100x100 images differing at 250 pixels give 250 / 10000 = 0.025. Both images
     * are expected to have the same size.
     */
    public static double pixelDiffRatio(ImageUInt8 imageA, ImageUInt8 imageB) {
        ImageUInt8 diff = imageA.clone();
        PixelMath.diffAbs(imageA, imageB, diff);
        long nonBlackPixels = countNonBlackPixels(diff);
        long allPixels = diff.width * diff.height;
        return (double) nonBlackPixels / (double) allPixels;
    }

    /**
     * Counts every pixel with a value above zero.
     */
    public static long countNonBlackPixels(ImageUInt8 image) {
        long pixels = 0;
        for (int x = 0; x < image.width; x++) {
            for (int y = 0; y < image.height; y++) {
                if (image.get(x, y) > 0) {
                    pixels++;
                }
            }
        }
        return pixels;
    }

}
