package com.dravavo.base;

/**
 * One ad answer: the raw body as received, and the fields BaseAd.parseResponse reads from it.
 */
public class DravaVoResponse {
    /**
     * InterstitialAd parses this raw body again in its onSuccess.
     */
    public String json;
    public int adType;
    public String requestId;
    public int code;
    public String msg;
    public String id;
    public DravaVoItemBean item;
}
