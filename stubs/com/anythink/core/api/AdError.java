// Stand-in for the ad mediation SDK (no registry serves it): only the members the app calls.
package com.anythink.core.api;

public class AdError {
    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "AdError{desc=" + desc + "}";
    }
}
