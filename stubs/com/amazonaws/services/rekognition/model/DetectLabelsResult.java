// Stand-in for com.amazonaws.services.rekognition.model.DetectLabelsResult (AWS Rekognition).
package com.amazonaws.services.rekognition.model;

import java.util.List;

public class DetectLabelsResult {
    private final List<Label> labels;

    public DetectLabelsResult(List<Label> labels) {
        this.labels = labels;
    }

    public List<Label> getLabels() {
        return labels;
    }
}
