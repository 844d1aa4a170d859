// Stand-in for the mobile ads service's banner: a plain view that keeps the request it was
// given and shows no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Only stores it; the real AdView loads and shows an ad.
        request = adRequest;
    }
}
