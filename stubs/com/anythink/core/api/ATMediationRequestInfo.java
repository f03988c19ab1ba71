// Stand-in for the ad mediation SDK (no registry serves it): only the members the app calls.
package com.anythink.core.api;

public class ATMediationRequestInfo {
    protected String adSourceId;

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
