/*
 * Debug visualizations for block matching. These methods draw block outlines, row and column
 * correspondences, y histograms and matched block pairs into BufferedImages and open them with
 * BoofCV's window and dialog helpers. A block graph can also be written as GML text. paintBlock is
 * the shared outline primitive used by the row, column, histogram and association-block views, so
 * it is the one place where block coordinates are turned into rectangles.
 */
package de.zalronix.formdropout.util;

import boofcv.gui.feature.AssociationPanel;
import boofcv.gui.image.ShowImages;
import org.ddogleg.struct.FastQueue;
import boofcv.struct.feature.AssociatedIndex;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;

import de.zalronix.formdropout.model.Block;
import de.zalronix.formdropout.supervised.BlockFeatures;
import de.zalronix.formdropout.supervised.bag.OffsetFinder;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point2D_I32;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * An assortment of utility methods for debugging purposes.
 * Most, if not all methods show GUI-Windows and should thus only be used when running
 * the program in debug mode.
 */
public final class DebugUtils {

    private static final boolean SHOW_IMAGES = true;

    private DebugUtils() {
    }

    /**
     * Each multimap entry adds one centroid pair at the same index i in both point lists, so every
     * association has equal src and dst indices and a fit score of 1.0. A reference block matched
     * to several scan blocks therefore appears once per match.
     */
    public static void showAssociation(BufferedImage refImage, BufferedImage scanImage, Multimap<BlockFeatures, BlockFeatures> matches) {
        List<Point2D_F64> refPoints = new ArrayList<>();
        List<Point2D_F64> testPoints = new ArrayList<>();
        // The queue is created without pre-declared instances, so it stores the AssociatedIndex
        // objects exactly as they are added.
        FastQueue<AssociatedIndex> associatedIndex = new FastQueue<>(matches.size(), AssociatedIndex.class, false);
        int i = 0;
        for (Map.Entry<BlockFeatures, BlockFeatures> entry : matches.entries()) {
            refPoints.add(entry.getKey().getBlock().calculateCentroid());
            testPoints.add(entry.getValue().getBlock().calculateCentroid());
            AssociatedIndex association = new AssociatedIndex();
            association.src = i;
            association.dst = i;
            association.fitScore = 1.0;
            associatedIndex.add(association);
            i++;
        }
        AssociationPanel panel = new AssociationPanel(20);
        panel.setAssociation(refPoints, testPoints, associatedIndex);
        panel.setImages(refImage, scanImage);
        ShowImages.showWindow(panel, "Associated Features");

        System.out.println();
    }

    // FIXME: magic numbers
    public static void showRowMatch(int height, int refWidth, int scanWidth, Collection<? extends BlockFeatures> allRef, Collection<? extends BlockFeatures> allScan, Map<Integer, Integer> matches) {
        // Layout: the reference area spans x from 0 to refWidth, a 50-pixel connector gap follows,
        // and the scan area starts at refWidth+50. Each match maps a reference row y (the key) to
        // a scan row y (the value). For example, refWidth 400 and match 120→130 draws a line at
        // y=120 from 0 to 400, a diagonal to (450,130), and a line at y=130 from 450 to
        // 450+scanWidth.
        double scale = 1;
        BufferedImage image = new BufferedImage((int) ((refWidth + scanWidth + 60) * scale), (int) ((height + 10)* scale), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.scale(scale, scale);
        // A fixed seed gives the same colour sequence on every run, so repeated debug images stay
        // comparable.
        Random rnd = new Random(2);
        for (Map.Entry<Integer, Integer> match : matches.entrySet()) {
            graphics.setColor(Color.getHSBColor(rnd.nextFloat(), 1f, 1f));
            graphics.drawLine(0, match.getKey(), refWidth, match.getKey());
            // A value of -1 marks a reference row with no scan counterpart. For such rows only the
            // reference line is drawn.
            if (match.getValue() != -1) {
                graphics.drawLine(refWidth, match.getKey(), refWidth + 50, match.getValue());
                graphics.drawLine(refWidth + 50, match.getValue(), refWidth + scanWidth + 50, match.getValue());
            }
        }
        graphics.setColor(Color.WHITE);
        for (BlockFeatures i : allRef) {
            paintBlock(graphics, i, 0, 0);
        }
        for (BlockFeatures i : allScan) {
            paintBlock(graphics, i, refWidth + 50, 0);
        }
        ShowImages.showDialog(image);
    }

    /**
     * Each histogram element is treated as a y coordinate and drawn as a red horizontal bar whose
     * length in pixels equals its count. Both the bars and the blocks are shifted by 5 pixels so
     * they line up with each other. Each count is also printed to standard output.
     */
    public static void showYHistogram(int imagewidth, int height, Multiset<Integer> histogram, Collection<? extends BlockFeatures> blocks) {
        BufferedImage image = new BufferedImage(imagewidth, height + 30, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.setColor(Color.RED);
        for (Multiset.Entry<Integer> entry : histogram.entrySet()) {
            graphics.drawLine(5, 5 + entry.getElement(), 5 + entry.getCount(), 5 + entry.getElement());
            System.out.println(entry.getCount());
        }
        graphics.setColor(Color.WHITE);
        for (BlockFeatures blockFeature : blocks) {
            paintBlock(graphics, blockFeature, 5, 5);
        }
        ShowImages.showDialog(image);
    }

    /**
     * Column counterpart of showRowMatch. Keys and values are x coordinates, the reference area
     * sits on top, and the scan area starts 50 pixels below it at y = refHeight+50.
     */
    public static void showColMatch(int width, int refHeight, int scanHeight, Collection<? extends BlockFeatures> allRef, Collection<? extends BlockFeatures> allScan, Map<Integer, Integer> matches) {
        double scale = 1;
        BufferedImage image = new BufferedImage((int) (width * scale), (int) ((refHeight + scanHeight + 50) * scale), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.scale(scale, scale);
        Random rnd = new Random(2);
        for (Map.Entry<Integer, Integer> match : matches.entrySet()) {
            graphics.setColor(Color.getHSBColor(rnd.nextFloat(), 1f, 1f));
            graphics.drawLine(match.getKey(), 0, match.getKey(), refHeight);
            if (match.getValue() != -1) {
                graphics.drawLine(match.getKey(), refHeight, match.getValue(), refHeight + 50);
                graphics.drawLine(match.getValue(), refHeight + 50, match.getValue(), refHeight + scanHeight + 50);
            }
        }
        graphics.setColor(Color.WHITE);
        for (BlockFeatures i : allRef) {
            paintBlock(graphics, i, 0, 0);
        }
        for (BlockFeatures i : allScan) {
            paintBlock(graphics, i, 0, refHeight + 50);
        }
        ShowImages.showDialog(image);
    }

    /**
     * Visualizes the connection of blocks from reference to scan image, belonging
     * to the given matches.
     *
     * @param width        Used to size the resulting image.
     * @param height       Used to size the resulting image.
     * @param allRef       A collection of all reference blocks.
     * @param allScan      A collection of all scan blocks.
     * @param matches      A map containing reference blocks as keys and all scan blocks
     *                     belonging to this reference block source as value.
     * @param offsetFinder Finds the offsets used to overlay the reference and scan blocks
     *                     with each other and draw them onto the debug image.
     */
    public static void showAssociationBlocks(int width, int height, Collection<BlockFeatures> allRef, Collection<BlockFeatures> allScan,
                                             Multimap<BlockFeatures, BlockFeatures> matches, OffsetFinder offsetFinder) {
        // Negating the reference offset and adding 200 moves the reference origin to (200,200) in
        // unscaled coordinates. For example, offsetRef (150,80) gives offsets (50,120). The scan
        // offset comes from findOffset(allScan, allRef), so scan blocks are placed relative to the
        // reference blocks.
        Point2D_F64 offsetRef = offsetFinder.findOffset(allRef);
        int xOffsetRef = (int) -offsetRef.x + 200;
        int yOffsetRef = (int) -offsetRef.y + 200;
        Point2D_F64 offsetScan = offsetFinder.findOffset(allScan, allRef);
        int xOffsetScan = (int) -offsetScan.x + 200;
        int yOffsetScan = (int) -offsetScan.y + 200;

        BufferedImage image = new BufferedImage(width + 100, height + 200, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        // The 0.5 scale applies to all later drawing, so everything appears at half size. In the
        // example above, the reference origin lands at (100,100) on the canvas.
        graphics.scale(0.5, 0.5);
        graphics.setColor(Color.WHITE);
        for (BlockFeatures i : allRef) {
            paintBlock(graphics, i, xOffsetRef, yOffsetRef);
        }
        for (BlockFeatures i : allScan) {
            paintBlock(graphics, i, xOffsetScan, yOffsetScan);
        }
        // Every block is first drawn in white. Each matched reference then gets its own hue i/n,
        // and its scan blocks are redrawn in that hue and joined to it centroid to centroid.
        // Blocks without a match therefore stay white.
        List<BlockFeatures> matchedRefs = new ArrayList<>(matches.keySet());
        for (int i = 0; i < matchedRefs.size(); i++) {
            graphics.setColor(Color.getHSBColor((float) i / (float) matchedRefs.size(), 1, 1));
            BlockFeatures matchedRef = matchedRefs.get(i);
            paintBlock(graphics, matchedRef, xOffsetRef, yOffsetRef);
            for (BlockFeatures matchedScan : matches.get(matchedRef)) {
                paintBlock(graphics, matchedScan, xOffsetScan, yOffsetScan);
                graphics.drawLine(
                        (int) matchedRef.getBlock().calculateCentroid().x + xOffsetRef, (int) matchedRef.getBlock().calculateCentroid().y + yOffsetRef,
                        (int) matchedScan.getBlock().calculateCentroid().x + xOffsetScan, (int) matchedScan.getBlock().calculateCentroid().y + yOffsetScan
                );
            }
        }
        ShowImages.showDialog(image);
    }

    public static void paintBlock(Graphics graphics, BlockFeatures blockFeatures, int xOffset, int yOffset) {
        Block block = blockFeatures.getBlock();
        Point2D_I32 upperLeft = block.getUpperLeft();
        // drawRect covers width+1 by height+1 pixels, so subtracting 1 makes the outline span
        // exactly block.width() by block.height() pixels.
        graphics.drawRect(upperLeft.x + xOffset, upperLeft.y + yOffset, block.width() - 1, block.height() - 1);
    }

    public static void showBlocks(Block... blocks) {
        // The canvas is a fixed 100x100, so anything outside it is clipped. Rectangles are drawn
        // straight from the corner differences, without the -1 used in paintBlock, and their hues
        // are spread evenly by index.
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = img.getGraphics();
        for (int i = 0; i < blocks.length; i++) {
            g.setColor(Color.getHSBColor((float) i / (float) blocks.length, 1f, 1f));
            Block b = blocks[i];
            Point2D_I32 p1 = b.getUpperLeft();
            Point2D_I32 p2 = b.getLowerRight();
            g.drawRect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
        }
        ShowImages.showDialog(img);
    }

    /**
     * Writes GML text. Nodes are numbered from 1, labelled with the block's toString, and placed
     * at the block centroid times 100 as 30x30 yellow rectangles. Edges are numbered from 0 and
     * refer to the node ids.
     */
    public static void exportGraph(Writer writer, UndirectedGraph<BlockFeatures, DefaultEdge> graph) throws IOException {
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("graph");
        printWriter.println("[");
        printWriter.println("label \"\"");
        printWriter.println("directed 0");
        // Edges refer to nodes by id, so ids are recorded here while the nodes are written, and
        // all nodes must be written before any edge.
        Map<BlockFeatures, Integer> vertexToId = new HashMap<>();
        Iterator<BlockFeatures> vertexIterator = graph.vertexSet().iterator();
        int i = 1;
        while (vertexIterator.hasNext()) {
            BlockFeatures vertex = vertexIterator.next();
            printWriter.println("node [");
            printWriter.println("id " + i);
            printWriter.println("label \"" + vertex.getBlock().toString() + "\"");
            printWriter.println("graphics");
            printWriter.println("[");
            Point2D_F64 centroid = vertex.getBlock().calculateCentroid();
            printWriter.println("x\t" + centroid.x * 100);
            printWriter.println("y\t" + centroid.y * 100);
            printWriter.println("w\t30.0");
            printWriter.println("h\t30.0");
            printWriter.println("type\t\"rectangle\"");
            printWriter.println("fill\t\"#FFCC00\"");
            printWriter.println("outline \"#000000\"");
            printWriter.println("]");
            vertexToId.put(vertex, i);
            printWriter.println("]");
            i++;
        }
        Iterator<DefaultEdge> it = graph.edgeSet().iterator();
        i = 0;
        while (it.hasNext()) {
            DefaultEdge edge = it.next();
            printWriter.println("edge [");
            printWriter.println("id " + i);
            printWriter.println("source " + vertexToId.get(graph.getEdgeSource(edge)));
            printWriter.println("target " + vertexToId.get(graph.getEdgeTarget(edge)));
            printWriter.println("]");
            i++;
        }
        printWriter.println("]");
        // Both the PrintWriter and the caller's writer are closed, so the writer cannot be used
        // after this call.
        printWriter.close();
        writer.close();
    }
}
