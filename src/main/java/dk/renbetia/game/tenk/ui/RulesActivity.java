package dk.renbetia.game.tenk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import dk.renbetia.game.tenk.R;

/**
 * Activity responsible for displaying rule instructions to help the user learn the game.
 *
 */
public class RulesActivity extends Activity {

    /**
     * Initializes the activity. Finds the description text field and sets it's content to the formatted rules text.
     *
     * @param savedInstanceState The saved instance state.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        String rulesString = getString(R.string.text_rules_body);
        TextView rulesText = findViewById(R.id.textRulesBody);
        // The rules string holds HTML markup. It is converted to styled text so the tags are not
        // shown as raw text.
        rulesText.setText(Html.fromHtml(rulesString));
    }
}
