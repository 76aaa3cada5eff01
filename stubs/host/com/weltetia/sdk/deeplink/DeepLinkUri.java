// Stands in for the host app's deep-link address class: only its builder, which the SDK uses to
// write "scheme://host".
package com.weltetia.sdk.deeplink;

public class DeepLinkUri {

    public static class Builder {
        private String scheme;
        private String host;

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        @Override
        public String toString() {
            return scheme + "://" + host;
        }
    }
}
