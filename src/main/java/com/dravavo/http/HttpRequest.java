package com.dravavo.http;

/**
 * One HTTP request. With a download dir the body is saved to a file instead of being read as text.
 */
public class HttpRequest {
    String url;
    AlxHttpMethod method = AlxHttpMethod.GET;
    /**
     * The User-Agent header is sent only when this is not empty; otherwise HttpURLConnection's
     * default is used.
     */
    String userAgent;
    /**
     * This must end with a separator, because HttpTask appends the file name to it directly.
     */
    String downloadDir;

    public static class Builder {
        private HttpRequest request = new HttpRequest();

        public Builder(String url) {
            request.url = url;
        }

        public Builder setMethod(AlxHttpMethod method) {
            request.method = method;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            request.userAgent = userAgent;
            return this;
        }

        public Builder setDownloadDir(String downloadDir) {
            request.downloadDir = downloadDir;
            return this;
        }

        public HttpRequest build() {
            return request;
        }
    }
}
