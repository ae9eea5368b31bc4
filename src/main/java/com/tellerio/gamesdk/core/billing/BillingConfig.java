/*
 * The billing mode and, for REMOTE, the game server's address, app code and app key.
 */
package com.tellerio.gamesdk.core.billing;

/**
 * Holds a billing setup that can be made only through the nested Builder, since the constructor is
 * private. build copies the builder's current values, so changing the builder afterwards leaves
 * earlier configs as they were.
 */
public class BillingConfig {
    private final BillingMode mode;
    private final String baseUrl;
    private final String appCode;
    private final String appKey;

    private BillingConfig(Builder builder) {
        this.mode = builder.mode;
        this.baseUrl = builder.baseUrl;
        this.appCode = builder.appCode;
        this.appKey = builder.appKey;
    }

    public BillingMode getMode() {
        return mode;
    }

    public static class Builder {
        /**
         * Starts at LOCAL, so a builder that never calls setMode yields the local mode; setMode
         * accepts null without a check.
         */
        private BillingMode mode = BillingMode.LOCAL;
        private String baseUrl;
        private String appCode;
        private String appKey;

        public Builder setMode(BillingMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setRemoteConfig(String baseUrl, String appCode, String appKey) {
            this.baseUrl = baseUrl;
            this.appCode = appCode;
            this.appKey = appKey;
            return this;
        }

        public BillingConfig build() {
            return new BillingConfig(this);
        }
    }
}
