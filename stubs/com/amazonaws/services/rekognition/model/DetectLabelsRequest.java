// Stand-in for com.amazonaws.services.rekognition.model.DetectLabelsRequest (AWS Rekognition).
package com.amazonaws.services.rekognition.model;

/**
 * Unlike the SDK's request, this stub has no minimum confidence field.
 */
public class DetectLabelsRequest {
    private Image image;
    private Integer maxLabels;

    public DetectLabelsRequest withImage(Image image) {
        this.image = image;
        return this;
    }

    public DetectLabelsRequest withMaxLabels(Integer maxLabels) {
        this.maxLabels = maxLabels;
        return this;
    }

    public Image getImage() {
        return image;
    }

    public Integer getMaxLabels() {
        return maxLabels;
    }
}
