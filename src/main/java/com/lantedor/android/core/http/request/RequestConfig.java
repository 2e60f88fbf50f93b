/*
 * Immutable timeouts, retry and cache settings read by OkHttpClientImpl.init, built through the
 * nested Builder, whose field values are the defaults.
 */
package com.lantedor.android.core.http.request;

/**
 *
 * http 请求参数配置
 */
public final class RequestConfig {
    /**
     * Timeouts are milliseconds and apply to each attempt.
     */
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    /**
     * maxRetries counts attempts after the first; 0 or less adds no retry interceptor.
     */
    private final int maxRetries;
    private final long retryInterval;
    /**
     * The cache is enabled only when cacheDir is non-empty and cacheSize is positive.
     */
    private final String cacheDir;
    private final long cacheSize;

    public RequestConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.maxRetries = builder.maxRetries;
        this.retryInterval = builder.retryInterval;
        this.cacheDir = builder.cacheDir;
        this.cacheSize = builder.cacheSize;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public static class Builder {
        /**
         * Defaults give 2000 ms timeouts, one retry 500 ms after a failed attempt, and no cache,
         * because cacheSize is 0.
         */
        private int connectTimeout = 2000;
        private int readTimeout = 2000;
        private int writeTimeout = 2000;
        private int maxRetries = 1;
        private long retryInterval = 500;
        private String cacheDir = "";
        private long cacheSize = 0;

        public Builder() {
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
