// Stand-in for the hCaptcha Android SDK (not served on Maven Central): configuration built with a builder.
package com.hcaptcha.sdk;

public class HCaptchaConfig {
    final String siteKey;
    final HCaptchaSize size;
    final String locale;
    final HCaptchaTheme theme;
    final long tokenExpiration;
    final IHCaptchaRetryPredicate retryPredicate;
    final boolean diagnosticLog;

    private HCaptchaConfig(Builder b) {
        siteKey = b.siteKey;
        size = b.size;
        locale = b.locale;
        theme = b.theme;
        tokenExpiration = b.tokenExpiration;
        retryPredicate = b.retryPredicate;
        diagnosticLog = b.diagnosticLog;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String siteKey;
        /**
         * This stub's builder defaults to COMPACT, whereas the hCaptcha SDK's builder defaults to
         * INVISIBLE.
         */
        private HCaptchaSize size = HCaptchaSize.COMPACT;
        /**
         * This stub fixes the default locale at "en", whereas the SDK defaults to the device's
         * language.
         */
        private String locale = "en";
        private HCaptchaTheme theme = HCaptchaTheme.LIGHT;
        private long tokenExpiration = 120;
        private IHCaptchaRetryPredicate retryPredicate;
        private boolean diagnosticLog;

        public Builder siteKey(String siteKey) {
            this.siteKey = siteKey;
            return this;
        }

        public Builder size(HCaptchaSize size) {
            this.size = size;
            return this;
        }

        public Builder locale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder theme(HCaptchaTheme theme) {
            this.theme = theme;
            return this;
        }

        /** Seconds a token stays valid before TOKEN_TIMEOUT unless it is marked used. */
        public Builder tokenExpiration(long seconds) {
            this.tokenExpiration = seconds;
            return this;
        }

        public Builder retryPredicate(IHCaptchaRetryPredicate retryPredicate) {
            this.retryPredicate = retryPredicate;
            return this;
        }

        public Builder diagnosticLog(boolean diagnosticLog) {
            this.diagnosticLog = diagnosticLog;
            return this;
        }

        public HCaptchaConfig build() {
            return new HCaptchaConfig(this);
        }
    }
}
