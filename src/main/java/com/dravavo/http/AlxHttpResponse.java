package com.dravavo.http;

/**
 * Answer of one HttpTask: the status code (-1 when no answer came) and the body as text, or the
 * error text when the request failed.
 */
public class AlxHttpResponse {
    public int responseCode = -1;
    public String responseMsg;

    public boolean isOk() {
        // Any 2xx code counts as success, e.g. 204. A canceled or failed task keeps -1.
        return responseCode >= 200 && responseCode < 300;
    }
}
