package de.zalronix.formdropout.unsupervised;

import static de.zalronix.formdropout.TestForms.assertFormDroppedOut;
import static de.zalronix.formdropout.TestForms.wholePage;
import static org.junit.Assert.assertThrows;

import de.zalronix.formdropout.TestForms;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class UnsupervisedFormDropoutTest {

    @Test
    public void dropsOutLinesAndCombFieldsWithoutTraining() {
        assertFormDroppedOut(new UnsupervisedFormDropout());
    }

    @Test
    public void refusesNullBoxesOrPage() {
        final UnsupervisedFormDropout formDropout = new UnsupervisedFormDropout();
        assertThrows(IllegalArgumentException.class,
            () -> formDropout.dropoutForms(null, TestForms.page(true, true, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> formDropout.dropoutForms(wholePage(), (BufferedImage) null));
    }
}
