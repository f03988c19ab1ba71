package com.dravavo.http;

/**
 * HTTP method of an HttpRequest.
 */
public enum AlxHttpMethod {
    /**
     * GET is the only method; HttpTask passes name() to setRequestMethod.
     */
    GET
}
