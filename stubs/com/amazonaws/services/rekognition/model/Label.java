// Stand-in for com.amazonaws.services.rekognition.model.Label (AWS Rekognition).
package com.amazonaws.services.rekognition.model;

public class Label {
    private final String name;
    private final Float confidence;

    /**
     * The SDK's Label has no such constructor; it is filled through withName and withConfidence.
     */
    public Label(String name, Float confidence) {
        this.name = name;
        this.confidence = confidence;
    }

    public String getName() {
        return name;
    }

    /** In percent (0..100). */
    public Float getConfidence() {
        return confidence;
    }
}
