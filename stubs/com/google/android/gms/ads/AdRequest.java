// Stand-in for the mobile ads service's ad request: an empty request, sent nowhere.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Only build() exists here.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
