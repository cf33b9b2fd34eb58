package de.zalronix.formdropout;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * The class implementing the {@link FormDropout} interface is the main component for
 * image-based document similarity detection.<br>
 * Standardized images are passed in for both training and processing.<br>
 * It&#39;s completely valid to supply images of all known or expected form-types for an organization
 * in a single training run, in order to create a reference model.
 */
public interface FormDropout {

    /**
     * Passes a complete training set for the implementing class to create a reference model. This
     * training set may include representatives of multiple form types. The inner workings of
     * learning/training depends completely on the implementing class.
     * <p>
     * For best results, an accurate binary file should be created by the user for the training
     * images using proper software.
     * 
     * @param boundingBoxes
     *            the BoundingBoxes for each block of interest on the image, created by the
     *            user beforehand. Can be null or empty if the implementing class doesn&#39;t have
     *            a supervised learning mode.
     * @param trainingSet
     *            the training images as an array of {@link BufferedImage}s. These must be
     *            grayscale images.
     */
    void train(List<BoundingBox> boundingBoxes, BufferedImage... trainingSet);

    /**
     * Executes the "dropout" (grouping/sorting/matching) operation to group, sort and match
     * incoming images against the internal {@link ReferenceModel}. Internal state
     * attributes of the implementing class may get modified to represent the result of this
     * operation.
     * <p>
     * This method can&#39;t be invoked before a model was either created using
     * {@link FormDropout#train(List, BufferedImage...)} or set externally using
     * {@link FormDropout#setModel(ReferenceModel)}.
     * 
     * @param boundingBoxes
     *            same as in {@link FormDropout#train(List, BufferedImage...)}.
     * @param images
     *            the grayscale images to group/sort/match as a {@link BufferedImage} array.
     */
    void dropoutForms(List<BoundingBox> boundingBoxes, BufferedImage... images);

    /**
     * Sets the internal {@link ReferenceModel} post-training.
     * 
     * @param model
     *            the reference model to use.
     */
    void setModel(ReferenceModel model);

    /**
     * Returns the internal {@link ReferenceModel} state attribute.
     * 
     * @return The model object.
     */
    ReferenceModel getModel();

}
