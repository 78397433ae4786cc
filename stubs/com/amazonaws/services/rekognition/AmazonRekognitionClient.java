// Stand-in for com.amazonaws.services.rekognition.AmazonRekognitionClient (AWS Rekognition). No
// service here: detectLabels names the colour families of the picture's own pixels
// (PixelLabeller), with their share in percent as the confidence, largest first.
package com.amazonaws.services.rekognition;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.rekognition.model.DetectLabelsRequest;
import com.amazonaws.services.rekognition.model.DetectLabelsResult;
import com.amazonaws.services.rekognition.model.Label;
import com.talrevex.stubserver.PixelLabeller;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class AmazonRekognitionClient {
    /** Rekognition leaves out labels under this confidence unless the request asks otherwise. */
    private static final float DEFAULT_MIN_CONFIDENCE = 55f;

    private final AWSCredentialsProvider credentialsProvider;

    public AmazonRekognitionClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public DetectLabelsResult detectLabels(DetectLabelsRequest request) {
        ByteBuffer buffer = request.getImage().getBytes().duplicate();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        List<Pair<String, Float>> colours = PixelLabeller.label(bytes);
        if (colours == null) {
            throw new AmazonServiceException("Request has invalid image format");
        }
        List<Label> labels = new ArrayList<>();
        Integer maxLabels = request.getMaxLabels();
        for (Pair<String, Float> colour : colours) {
            float confidence = colour.getSecond() * 100f;
            if (confidence >= DEFAULT_MIN_CONFIDENCE && (maxLabels == null || labels.size() < maxLabels)) {
                labels.add(new Label(colour.getFirst(), confidence));
            }
        }
        return new DetectLabelsResult(labels);
    }
}
