/*
 * Main menu. On creation it asks the User Messaging Platform for the consent status and, when a
 * form is available, loads it and shows it for as long as consent is required. On each resume the
 * Continue button is enabled only if GAME_SAVED is set in the default preferences, which
 * ActiveGameActivity writes when it pauses. The button handlers start the new-game, game, rules
 * and statistics screens, and the game screen is launched with GAME_CONTINUE set to true.
 */
package dk.renbetia.game.tenk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import dk.renbetia.game.tenk.R;

public class MainActivity extends Activity {

    /* Private fields */

    private ConsentForm consentForm;
    /**
     * Shared by the update and form callbacks, which read the current consent status from it.
     */
    private ConsentInformation consentInformation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /* GDPR Popup handling */
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The consent status is requested again on every creation; a failed update is ignored, so
        // the menu still works without a form.
        consentInformation.requestConsentInfoUpdate(
                this, parameters, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // A form is loaded only when the platform reports one; whether it is shown
                        // depends on the status at load time.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                    }
                });
    }

    /**
     * Same values the game screen uses, so a disabled Continue button looks like the game's
     * disabled buttons.
     */
    float alphaOn = 1.0f; //Constant for turning a button on
    float alphaOff = 0.4f; //Constant for turning a button off

    @Override
    protected void onResume() {
        super.onResume();

        /* Check for saved game */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); //Preferences
        // GAME_SAVED is true only after ActiveGameActivity paused during an active game.
        boolean saved = prefs.getBoolean("GAME_SAVED", false); //Game saved
        TextView textButtonSaved = this.findViewById(R.id.buttonContinueGame);
        if (saved) {
            textButtonSaved.setClickable(true);
            textButtonSaved.setAlpha(this.alphaOn);
        } else {
            textButtonSaved.setClickable(false);
            textButtonSaved.setAlpha(this.alphaOff);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void startActivityNewGame(View view) {
        Intent intent = new Intent(this, NewGameActivity.class);
        startActivity(intent);
    }

    public void startActivityActiveGame(View view) {
        Intent intent = new Intent(this, ActiveGameActivity.class);
        // The game screen reads this extra in onCreate, and in onResume takes GAME_CONTINUE from
        // preferences.
        intent.putExtra("GAME_CONTINUE", true); //Indicate that a game should continue
        startActivity(intent);
    }

    public void startActivityRules(View view) {
        Intent intent = new Intent(this, RulesActivity.class);
        startActivity(intent);
    }

    public void startActivityStatistics(View view) {
        Intent intent = new Intent(this, StatisticsActivity.class);
        startActivity(intent);
    }

    /**
     * Calls itself again through the dismiss listener, so the form reloads and reappears until the
     * status is no longer REQUIRED.
     */
    public void loadForm() {
        // Loads a consent form and shows it while consent is required.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The loaded form is kept in the field; it is shown only while the status
                        // is REQUIRED.
                        MainActivity.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            consentInformation.getConsentStatus();
                                            // The next load shows the form only if consent is
                                            // still required, which ends the cycle once the user
                                            // has answered.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {

                    }
                }
        );
    }
}
