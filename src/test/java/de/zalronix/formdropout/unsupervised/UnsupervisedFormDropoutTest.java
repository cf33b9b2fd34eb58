/*
 * Tests the unsupervised dropout, which needs no training. It must remove the lines and comb
 * fields of the test page, still pass the checks when a second dropout on the same instance starts
 * during its first scan, and refuse null boxes or a null page.
 */
package de.zalronix.formdropout.unsupervised;

import static de.zalronix.formdropout.TestForms.assertFormDroppedOut;
import static de.zalronix.formdropout.TestForms.wholePage;
import static org.junit.Assert.assertThrows;

import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.BoundingBox;
import de.zalronix.formdropout.TestForms;
import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.blockscanner.MergingHorizontalBlockScanner;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class UnsupervisedFormDropoutTest {

    @Test
    public void dropsOutLinesAndCombFieldsWithoutTraining() {
        assertFormDroppedOut(new UnsupervisedFormDropout());
    }

    /**
     * The timeout fails the test if the two dropouts hold each other up without end.
     */
    @Test(timeout = 10000)
    public void dropsOutAtItsOwnBoxWhileAnotherDropoutRuns() {
        final AtomicReference<Thread> other = new AtomicReference<>();
        // The scanner subclass starts the second dropout thread during the first scan and waits
        // until that thread waits, blocks or ends before scanning as usual.
        final UnsupervisedFormDropout formDropout = new UnsupervisedFormDropout(5.0, 100,
            new MergingHorizontalBlockScanner(1, 1) {
                @Override
                public List<Block> scanHorizontalBlocks(final ImageUInt8 image) {
                    // getAndSet(null) starts the thread only once, so the second dropout's own
                    // scans find null.
                    Thread second = other.getAndSet(null);
                    if (second != null) {
                        // lets the other dropout run until it waits or ends
                        TestForms.runUntilStuck(second);
                    }
                    return super.scanHorizontalBlocks(image);
                }
            });
        // The second dropout works on its own page, with a box that starts at x 7 and y 5. The
        // instance therefore serves two different boxes at once.
        other.set(new Thread(() -> formDropout.dropoutForms(
            Arrays.asList(new BoundingBox(0, 7, 5, TestForms.WIDTH, TestForms.HEIGHT)), TestForms.page(true, true, 0, 0))));

        // The thread is never joined. The checks apply only to the first dropout's page.
        assertFormDroppedOut(formDropout);
    }

    @Test
    public void refusesNullBoxesOrPage() {
        final UnsupervisedFormDropout formDropout = new UnsupervisedFormDropout();
        // A null list of boxes and a null page must each throw an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
            () -> formDropout.dropoutForms(null, TestForms.page(true, true, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> formDropout.dropoutForms(wholePage(), (BufferedImage) null));
    }
}
