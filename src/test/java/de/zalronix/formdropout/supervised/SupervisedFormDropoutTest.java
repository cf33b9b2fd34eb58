/*
 * Tests the supervised dropout end to end: train on the empty form, drop the form out of a filled
 * page shifted by a few pixels, and check what remains with TestForms. The cases cover a box that
 * reaches past the page, training while a dropout runs, and a model that has gone through Java
 * serialization. They also try other combinations of block scanner, graph generator and matcher,
 * and the exceptions for a missing model, null boxes or page, and an untrained box.
 */
package de.zalronix.formdropout.supervised;

import static de.zalronix.formdropout.TestForms.assertFormDroppedOut;
import static de.zalronix.formdropout.TestForms.page;
import static de.zalronix.formdropout.TestForms.wholePage;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import boofcv.struct.image.ImageUInt8;

import de.zalronix.formdropout.BoundingBox;
import de.zalronix.formdropout.ReferenceModel;
import de.zalronix.formdropout.TestForms;
import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.bag.BlockGraphBuilder;
import de.zalronix.formdropout.supervised.bag.GraphFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.BaselineConnectionFilter;
import de.zalronix.formdropout.supervised.bag.featuregenerators.CentroidLocationFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.CornerLocationFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.NumberOfEdgesFeatureGenerator;
import de.zalronix.formdropout.supervised.bag.featuregenerators.OrientationFilter;
import de.zalronix.formdropout.supervised.bag.offset.CoordinateOffsetFinder;
import de.zalronix.formdropout.supervised.bag.offset.HistogramOffsetFinder;
import de.zalronix.formdropout.supervised.bag.offset.histogram.AsAverageCombination;
import de.zalronix.formdropout.supervised.bag.offset.histogram.DiffsInverseScorer;
import de.zalronix.formdropout.supervised.bag.offset.histogram.HistogramMatcher;
import de.zalronix.formdropout.supervised.bag.offset.histogram.TopKCandidateFinder;
import de.zalronix.formdropout.supervised.blockscanner.MergingHorizontalBlockScanner;
import de.zalronix.formdropout.supervised.blockscanner.SimpleHorizontalBlockScanner;
import de.zalronix.formdropout.supervised.matching.GreedyGraphMatcher;
import de.zalronix.formdropout.supervised.matching.MergingGraphMatcher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SupervisedFormDropoutTest {

    /**
     * Trains on the unshifted empty form, with one box over all of page 0. It returns the same
     * instance so the call can be chained.
     */
    private static SupervisedFormDropout trained(final SupervisedFormDropout formDropout) {
        formDropout.train(wholePage(), page(true, false, 0, 0));
        return formDropout;
    }

    @Test
    public void dropsOutTheTrainedForm() {
        assertFormDroppedOut(trained(new SupervisedFormDropout()));
    }

    @Test
    public void trainsABoxReachingPastThePage() {
        // The box is 20 pixels wider and higher than the 400 by 200 page. Training must not fail,
        // and the model must return an entry for 0 and this box.
        BoundingBox box = new BoundingBox(0, 0, 0, TestForms.WIDTH + 20, TestForms.HEIGHT + 20);
        SupervisedFormDropout formDropout = new SupervisedFormDropout();
        formDropout.train(Arrays.asList(box), page(true, false, 0, 0));
        assertNotNull(formDropout.getModel().get(0, box));
    }

    /**
     * The timeout fails the test if the dropout and the second training never both finish.
     */
    @Test(timeout = 10000)
    public void trainingWaitsForARunningDropout() throws Exception {
        // Holds the second training thread until the first block scan takes it.
        final AtomicReference<Thread> trainer = new AtomicReference<>();
        // The scanner subclass is a hook. During the dropout's first scan it starts the training
        // thread, waits until that thread waits, blocks or ends, and then scans as usual.
        final SupervisedFormDropout formDropout = new SupervisedFormDropout(new MergingHorizontalBlockScanner() {
            @Override
            public List<Block> scanHorizontalBlocks(final ImageUInt8 image) {
                // getAndSet(null) hands the thread to one scan only. Later scans, including those
                // of the training it starts, find null and start nothing.
                Thread training = trainer.getAndSet(null);
                if (training != null) {
                    // trains again while this dropout holds the model
                    TestForms.runUntilStuck(training);
                }
                return super.scanHorizontalBlocks(image);
            }
        }, new GraphFeatureGenerator(), new GreedyGraphMatcher());
        // This training runs before the thread is set, so its scans start nothing.
        trained(formDropout);
        Thread training = new Thread(() -> trained(formDropout));
        trainer.set(training);

        // The dropout must meet the checks while the second training was started in the middle of
        // it. The join then waits until that training is done.
        assertFormDroppedOut(formDropout);
        training.join();
    }

    @Test
    public void reusesASerializedModel() throws Exception {
        // Writes the trained model with Java serialization and reads it back into a new, untrained
        // dropout, which must then drop out the form as well.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(trained(new SupervisedFormDropout()).getModel());
        }
        SupervisedFormDropout formDropout = new SupervisedFormDropout();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            formDropout.setModel((ReferenceModel) in.readObject());
        }
        assertFormDroppedOut(formDropout);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void dropsOutWithSwappedParts() {
        // Histogram offset with centroid locations, edge counts and an orientation filter. This
        // same instance is also handed to the merging matcher below.
        GraphFeatureGenerator histogramOffset = new GraphFeatureGenerator(new HistogramOffsetFinder(),
            new CentroidLocationFeatureGenerator(), new NumberOfEdgesFeatureGenerator(), new OrientationFilter());
        // Corner locations with a baseline connection filter, and an offset finder assembled from
        // explicit parts, one of them keeping the top 10 candidates.
        GraphFeatureGenerator corners = new GraphFeatureGenerator(
            new HistogramOffsetFinder(new HistogramMatcher(), new DiffsInverseScorer(), new TopKCandidateFinder(10),
                new AsAverageCombination(), new CoordinateOffsetFinder()),
            new CornerLocationFeatureGenerator(), new BaselineConnectionFilter());
        // Each of the three setups is trained and checked on its own. The last one passes a
        // BlockGraphBuilder as its second argument.
        for (SupervisedFormDropout formDropout : Arrays.asList(
            new SupervisedFormDropout(new MergingHorizontalBlockScanner(), histogramOffset,
                new MergingGraphMatcher(histogramOffset)),
            new SupervisedFormDropout(new SimpleHorizontalBlockScanner(3, 4), corners, new GreedyGraphMatcher(false)),
            new SupervisedFormDropout(new MergingHorizontalBlockScanner(), new BlockGraphBuilder(),
                new GreedyGraphMatcher()))) {
            assertFormDroppedOut(trained(formDropout));
        }
    }

    @Test
    public void refusesDropoutWithoutModelBoxesPageOrTrainedBox() {
        final BufferedImage scan = page(true, true, 0, 0);
        // A dropout that was never trained has no model, so it throws an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new SupervisedFormDropout().dropoutForms(wholePage(), scan));

        final SupervisedFormDropout formDropout = trained(new SupervisedFormDropout());
        // Null boxes and a null page are refused as arguments.
        assertThrows(IllegalArgumentException.class, () -> formDropout.dropoutForms(null, scan));
        assertThrows(IllegalArgumentException.class, () -> formDropout.dropoutForms(wholePage(), (BufferedImage) null));
        // A box that was never trained, here 100 by 100 instead of the whole page, throws an
        // IllegalStateException rather than an argument error.
        assertThrows(IllegalStateException.class,
            () -> formDropout.dropoutForms(Arrays.asList(new BoundingBox(0, 0, 0, 100, 100)), scan));
    }
}
