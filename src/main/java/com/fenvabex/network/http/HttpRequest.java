/*
 * Immutable holder for a request body, built only through ClientBuilder since the constructor is
 * private. getBody is package-private, so only the http package reads the body.
 */
package com.fenvabex.network.http;

/**
 * A request's body, made with ClientBuilder.
 */
public class HttpRequest {
    private final String body;

    private HttpRequest(String body) {
        this.body = body;
    }

    String getBody() {
        return body;
    }

    public static class ClientBuilder {
        /**
         * Defaults to empty, so build() without addBodyParams gives "" rather than null; each
         * addBodyParams call replaces the earlier body.
         */
        private String body = "";

        public ClientBuilder addBodyParams(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(body);
        }
    }
}
