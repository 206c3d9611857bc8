/*
 * Immutable bundle of network settings: certificate trust, user agent, Accept-Language, header
 * interceptor factory and cookie handler. Instances come only from Builder.build. To change one
 * setting, call toBuilder, a setter and build; this gives a new object and leaves the old one as
 * it was.
 */
package app.net2;

import app.net3.CookieHandler;

public class NetworkConfig {

    /**
     * The fields are final, but the factory and handler are the same objects the builder held, not
     * copies.
     */
    public final boolean trustServerCertificate;
    public final String userAgent;
    public final String acceptLanguage;
    public final HeaderInterceptorFactory headerInterceptorFactory;
    public final CookieHandler cookieHandler;

    private NetworkConfig(Builder builder) {
        this.trustServerCertificate = builder.trustServerCertificate;
        this.userAgent = builder.userAgent;
        this.acceptLanguage = builder.acceptLanguage;
        this.headerInterceptorFactory = builder.headerInterceptorFactory;
        this.cookieHandler = builder.cookieHandler;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }


    public String getAcceptLanguageValue() {
        return acceptLanguage;
    }

    public CookieHandler getCookieHandlerValue() {
        return cookieHandler;
    }

    public HeaderInterceptorFactory getHeaderInterceptorFactoryValue() {
        return headerInterceptorFactory;
    }

    public String getUserAgentValue() {
        return userAgent;
    }

    public boolean isTrustServerCertificateValue() {
        return trustServerCertificate;
    }


    /**
     * Unset fields keep Java defaults, with trustServerCertificate false and the rest null, and
     * build accepts them without checks.
     */
    public final static class Builder {

        public boolean trustServerCertificate;
        public String userAgent;
        public String acceptLanguage;
        public HeaderInterceptorFactory headerInterceptorFactory;
        public CookieHandler cookieHandler;

        public Builder() {
        }

        /**
         * Copies all five fields; a null configuration gives the same empty builder as the
         * no-argument constructor.
         */
        public Builder(NetworkConfig configuration) {
            if (configuration != null) {
                this.trustServerCertificate = configuration.trustServerCertificate;
                this.userAgent = configuration.userAgent;
                this.acceptLanguage = configuration.acceptLanguage;
                this.headerInterceptorFactory = configuration.headerInterceptorFactory;
                this.cookieHandler = configuration.cookieHandler;
            }
        }

        /**
         * Each setter stores its value, null included, and returns this so that calls can be
         * chained.
         */
        public Builder setHeaderInterceptorFactory(HeaderInterceptorFactory headerInterceptorFactory) {
            this.headerInterceptorFactory = headerInterceptorFactory;
            return this;
        }

        public Builder setCookieHandler(CookieHandler cookieHandler) {
            this.cookieHandler = cookieHandler;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setTrustServerCertificate(boolean trustServerCertificate) {
            this.trustServerCertificate = trustServerCertificate;
            return this;
        }


        public Builder setAcceptLanguage(String acceptLanguage) {
            this.acceptLanguage = acceptLanguage;
            return this;
        }


        /**
         * The config reads the builder's fields once, so later builder changes do not affect
         * configs already built.
         */
        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }

}
