// Stand-in for the comScore SDK's PublisherConfiguration (com.comscore.PublisherConfiguration and
// its Builder): holds a publisher's id, secret and usage-properties auto-update settings.
package com.comscore;

/**
 * Holds the Builder's values, but only the publisher id is read back; comScore's SDK also uses the
 * secret and the usage-properties auto-update settings.
 */
public class PublisherConfiguration {
    private final String mPublisherId;
    private final String mPublisherSecret;
    private final int mAutoUpdateMode;
    private final int mAutoUpdateInterval;

    private PublisherConfiguration(Builder builder) {
        mPublisherId = builder.mPublisherId;
        mPublisherSecret = builder.mPublisherSecret;
        mAutoUpdateMode = builder.mAutoUpdateMode;
        mAutoUpdateInterval = builder.mAutoUpdateInterval;
    }

    String getPublisherId() {
        return mPublisherId;
    }

    public static class Builder {
        private String mPublisherId;
        private String mPublisherSecret;
        private int mAutoUpdateMode;
        private int mAutoUpdateInterval;

        public Builder publisherId(String publisherId) {
            mPublisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            mPublisherSecret = publisherSecret;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            mAutoUpdateMode = mode;
            return this;
        }

        public Builder usagePropertiesAutoUpdateInterval(int interval) {
            mAutoUpdateInterval = interval;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
