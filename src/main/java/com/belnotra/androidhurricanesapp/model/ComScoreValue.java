package com.belnotra.androidhurricanesapp.model;

/**
 * comscore key value
 */
public class ComScoreValue {
    private String c2Value;
    private String publisherSecretCode;


    /**
     * Gets c2 value.
     *
     * @return the c2 value
     */
    public String getC2Value() {
        return c2Value;
    }

    /**
     * Sets c2 value.
     *
     * @param c2Value the c2 value
     */
    public void setC2Value(String c2Value) {
        this.c2Value = c2Value;
    }

    /**
     * Gets publisher secret code.
     *
     * @return the publisher secret code
     */
    public String getPublisherSecretCode() {
        return publisherSecretCode;
    }

    /**
     * Sets publisher secret code.
     *
     * @param publisherSecretCode the publisher secret code
     */
    public void setPublisherSecretCode(String publisherSecretCode) {
        this.publisherSecretCode = publisherSecretCode;
    }
}
