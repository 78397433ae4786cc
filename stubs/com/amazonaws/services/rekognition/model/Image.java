// Stand-in for com.amazonaws.services.rekognition.model.Image (AWS Rekognition).
package com.amazonaws.services.rekognition.model;

import java.nio.ByteBuffer;

/**
 * Bytes only; there is no S3 object, unlike the SDK.
 */
public class Image {
    private ByteBuffer bytes;

    public Image withBytes(ByteBuffer bytes) {
        this.bytes = bytes;
        return this;
    }

    public ByteBuffer getBytes() {
        return bytes;
    }
}
