// Stand-in for the consent service's form: showing it records the answer and reports the
// dismissal, with no dialog.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final Context context;

    ConsentForm(Context context) {
        this.context = context;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Records an answer with no dialog; the real form waits for the user's choice.
        ConsentInformation.preferences(context).edit().putBoolean(ConsentInformation.ANSWERED, true).apply();
        listener.onConsentFormDismissed(null);
    }
}
