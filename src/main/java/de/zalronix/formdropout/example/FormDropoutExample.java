package de.zalronix.formdropout.example;

import com.google.common.collect.ImmutableList;

import de.zalronix.formdropout.BoundingBox;
import de.zalronix.formdropout.FormDropout;
import de.zalronix.formdropout.supervised.SupervisedFormDropout;
import de.zalronix.formdropout.unsupervised.UnsupervisedFormDropout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A short example that drops the form out of a scanned page, with one bounding box over the
 * whole page.
 * <ul>
 * <li>{@code FormDropoutExample reference.png scan.png out.png}: a {@link SupervisedFormDropout}
 * is trained on the empty form and drops it out of the scan.</li>
 * <li>{@code FormDropoutExample scan.png out.png}: an {@link UnsupervisedFormDropout} drops the
 * lines and comb fields out of the scan.</li>
 * </ul>
 */
public final class FormDropoutExample {

    private FormDropoutExample() {
    }

    /**
     * Runs the example.
     * 
     * @param args
     *            {@code [reference.png] scan.png out.png}
     * @throws IOException
     *             if an image can not be read or written.
     */
    public static void main(final String[] args) throws IOException {
        if (args.length != 2 && args.length != 3) {
            System.err.println("usage: FormDropoutExample reference.png scan.png out.png");
            System.err.println("       FormDropoutExample scan.png out.png");
            System.exit(2);
        }
        final BufferedImage firstImage = ImageIO.read(new File(args[0]));
        final List<BoundingBox> wholePage =
            ImmutableList.of(new BoundingBox(0, 0, 0, firstImage.getWidth(), firstImage.getHeight()));

        final FormDropout formDropout;
        BufferedImage scan = firstImage;
        if (args.length == 3) {
            formDropout = new SupervisedFormDropout();
            formDropout.train(wholePage, firstImage);
            scan = ImageIO.read(new File(args[1]));
        } else {
            formDropout = new UnsupervisedFormDropout();
        }
        formDropout.dropoutForms(wholePage, scan);
        ImageIO.write(scan, "png", new File(args[args.length - 1]));
    }
}
