package de.zalronix.formdropout;

import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * Draws the form images the tests work on: a box and a comb line on a white page, and text
 * written into both.
 */
public final class TestForms {

    /** The width of a page. */
    public static final int WIDTH = 400;
    /** The height of a page. */
    public static final int HEIGHT = 200;

    private TestForms() {
    }

    /**
     * Draws a page.
     * 
     * @param form
     *            if the box and the comb line are drawn.
     * @param text
     *            if the text is written in.
     * @param dx
     *            shift to the right.
     * @param dy
     *            shift downwards.
     * @return a white RGB page with what was drawn in black.
     */
    public static BufferedImage page(final boolean form, final boolean text, final int dx, final int dy) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // A new TYPE_INT_RGB image starts all black, so the page is painted white before anything
        // is drawn.
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, WIDTH, HEIGHT);
        graphics.setColor(Color.BLACK);
        // The shift is applied after the fill, so only the drawing moves and the page stays white
        // to its edges.
        graphics.translate(dx, dy);
        if (form) {
            graphics.setStroke(new BasicStroke(2));
            graphics.drawRect(20, 20, 360, 60);
            graphics.fillRect(20, 160, 361, 2);
            // There are thirteen teeth, at x = 20, 50, ..., 380, each resting on the line that
            // starts at row 160.
            for (int x = 20; x <= 380; x += 30) {
                graphics.fillRect(x, 150, 2, 10);
            }
        }
        if (text) {
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
            // The name lies inside the box, and the digits lie among the teeth just above the
            // line.
            graphics.drawString("Hans Meier", 40, 62);
            graphics.drawString("1  2  3", 60, 158);
        }
        graphics.dispose();
        return image;
    }

    /**
     * Drops the form out of a filled page shifted by a few pixels, and checks that at least 98%
     * of the form&#39;s own pixels are white afterwards and at least 90% of the text&#39;s remain.
     * 
     * @param formDropout
     *            the trained dropout to check.
     */
    public static void assertFormDroppedOut(final FormDropout formDropout) {
        BufferedImage scan = page(true, true, 3, 2);
        // The checks below read scan, so the dropout has to write its result into the image it is
        // given.
        formDropout.dropoutForms(wholePage(), scan);

        BufferedImage form = page(true, false, 3, 2);
        BufferedImage text = page(false, true, 3, 2);
        assertTrue(whiteShare(scan, form, text) >= 0.98);
        // This is the share of text pixels off the form that turned white; at most 10% may be
        // lost.
        assertTrue(whiteShare(scan, text, form) <= 0.1);
    }

    /**
     * @return a new list with one bounding box over the whole of page 0.
     */
    public static List<BoundingBox> wholePage() {
        return Arrays.asList(new BoundingBox(0, 0, 0, WIDTH, HEIGHT));
    }

    /**
     * Starts the thread and returns once it waits, is blocked or has ended.
     * 
     * @param thread
     *            the thread to start.
     */
    public static void runUntilStuck(final Thread thread) {
        thread.start();
        // TIMED_WAITING does not count here, so a thread in a timed wait keeps this loop spinning.
        while (thread.isAlive() && thread.getState() != Thread.State.WAITING
            && thread.getState() != Thread.State.BLOCKED) {
            Thread.yield();
        }
    }

    private static double whiteShare(final BufferedImage image, final BufferedImage where,
        final BufferedImage except) {
        int all = 0;
        int white = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (isDark(where, x, y) && !isDark(except, x, y)) {
                    all++;
                    if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) {
                        white++;
                    }
                }
            }
        }
        // If no pixel is counted, this is 0.0 / 0, which is NaN, and every assertion on it fails.
        return (double) white / all;
    }

    private static boolean isDark(final BufferedImage image, final int x, final int y) {
        // Only the blue channel is read; the pages are grey or black on white, so it stands for
        // all three channels.
        return (image.getRGB(x, y) & 0xFF) < 128;
    }
}
