package dk.renbetia.game.tenk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dk.renbetia.game.tenk.R;

/**
 * Activity responsible for allowing the user to choose player type and set optional rules before starting a new game.
 *
 */
public class NewGameActivity extends Activity {

    //Player option button references.
    RadioButton[] playerOptions;

    //Variables to monitor selected player type and CPU difficulty.
    boolean gameVsCpu;
    /**
     * Index into difficultyOptions, so it must stay within 0 to 2. It is stored and passed to the
     * game as this index.
     */
    int gameCpuDifficulty;

    //Checkbox references.
    CheckBox[] rules;

    //Global rule settings.
    boolean ruleConfirm;
    boolean rule9k;
    boolean ruleMin;
    boolean ruleOpen;

    //Difficulty option button references.
    RadioButton[] difficultyOptions;

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState The saved instance state.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);

        // Setup references to layout components.
        playerOptions = new RadioButton[]{findViewById(R.id.radio1Player), findViewById(R.id.radio2Players)};
        // The order fixes each rule's index: 0 confirm, 1 9k, 2 min, 3 open. onResume, onPause and
        // startActivityActiveGame all rely on that order.
        rules = new CheckBox[]{findViewById(R.id.checkRuleConfirm), findViewById(R.id.checkRule9k), findViewById(R.id.checkRuleMin), findViewById(R.id.checkRuleOpen)};
        // A button's position in this array is its difficulty value, 0 to 2. onCpuDifficultyClick
        // maps a clicked button back to that position.
        difficultyOptions = new RadioButton[]{findViewById(R.id.radioDifficulty1), findViewById(R.id.radioDifficulty2), findViewById(R.id.radioDifficulty3)};
    }

    /**
     * Called after onCreate and onRestart. Makes sure fields on the activity are updated as per user selections.
     *
     */
    protected void onResume(){
        super.onResume();
        // Preferences are read here rather than in onCreate, so the choices onPause saved are
        // restored each time the screen returns. Without saved values: two players, difficulty 0,
        // all rules off.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        gameVsCpu = sharedPreferences.getBoolean("GAME_VS_CPU", false);
        gameCpuDifficulty = sharedPreferences.getInt("GAME_CPU_DIFFICULTY", 0);
        ruleConfirm = sharedPreferences.getBoolean("PREFS_RULE_CONFIRM", false);
        rule9k = sharedPreferences.getBoolean("PREFS_RULE_9K", false);
        ruleMin = sharedPreferences.getBoolean("PREFS_RULE_MIN", false);
        ruleOpen = sharedPreferences.getBoolean("PREFS_RULE_OPEN", false);

        // playerOptions[0] is the one-player button, which means playing against the CPU.
        if(gameVsCpu){
            playerOptions[0].setChecked(true);
        }
        else{
            playerOptions[1].setChecked(true);
        }
        rules[0].setChecked(ruleConfirm);
        rules[1].setChecked(rule9k);
        rules[2].setChecked(ruleMin);
        rules[3].setChecked(ruleOpen);
        // The stored value is used directly as an array index, so only 0 to 2 can be stored.
        difficultyOptions[gameCpuDifficulty].setChecked(true);
        // This must follow the player choice, so the difficulty controls are disabled when two
        // humans play.
        toggleDifficultyGroupEnabled(gameVsCpu);
    }

    /**
     * Write any user updates to shared preferences.
     *
     */
    protected void onPause(){
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putBoolean("GAME_VS_CPU", gameVsCpu);
        preferencesEditor.putInt("GAME_CPU_DIFFICULTY", gameCpuDifficulty);
        // Rules are read from the checkboxes, not the fields, because the fields are only set in
        // onResume and are not updated on clicks.
        preferencesEditor.putBoolean("PREFS_RULE_CONFIRM", rules[0].isChecked());
        preferencesEditor.putBoolean("PREFS_RULE_9K", rules[1].isChecked());
        preferencesEditor.putBoolean("PREFS_RULE_MIN", rules[2].isChecked());
        preferencesEditor.putBoolean("PREFS_RULE_OPEN", rules[3].isChecked());
        preferencesEditor.apply();
    }

    /**
     * Called when the start button is clicked. Starts activity where game is played using selected rules and player type.
     *
     * @param view The clicked start button.
     */

    public void startActivityActiveGame(View view){
        // Clearing the saved game state first means the new game replaces any game that could have
        // been continued.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putBoolean("GAME_CONTINUE", false);
        preferencesEditor.putString("GAME_STATE", null);
        preferencesEditor.putBoolean("GAME_SAVED", false);
        preferencesEditor.apply();
        Intent intent = new Intent(this, ActiveGameActivity.class);
        intent.putExtra("GAME_CONTINUE", false);
        intent.putExtra("GAME_VS_CPU", gameVsCpu);
        intent.putExtra("GAME_CPU_DIFFICULTY", gameCpuDifficulty);
        intent.putExtra("PREFS_RULE_CONFIRM", rules[0].isChecked());
        intent.putExtra("PREFS_RULE_9K", rules[1].isChecked());
        intent.putExtra("PREFS_RULE_MIN", rules[2].isChecked());
        intent.putExtra("PREFS_RULE_OPEN", rules[3].isChecked());
        startActivity(intent);
        // finish removes this screen, so going back from the game does not return to setup.
        finish();
    }

    /**
     * Called when either radio button is selected.
     *
     * @param view The object which called the function.
     */
    public void onRadioButtonClick(View view){
        RadioButton playerOption = (RadioButton)view;
        // Any radio button other than playerOptions[0] counts as a two-player game.
        gameVsCpu =  playerOption == playerOptions[0];
        toggleDifficultyGroupEnabled(gameVsCpu);
    }

    /**
     * Called when a new CPU difficulty is selected. Determines which difficulty the user choose and saves it.
     *
     * @param view The object which called the function.
     */
    public void onCpuDifficultyClick(View view){
        RadioButton difficultyOption = (RadioButton)view;
        // A view that is not in difficultyOptions leaves the current difficulty unchanged.
        for(int i = 0; i < difficultyOptions.length; i++){
            if(difficultyOption == difficultyOptions[i]){
                gameCpuDifficulty = i;
                return;
            }
        }
    }

    /**
     * Enables or disables the difficulty title and radio buttons.
     *
     * @param enabled Enables the difficulty menu when true and disables it when false.
     */
    private void toggleDifficultyGroupEnabled(boolean enabled){
        findViewById(R.id.textSelectDifficulty).setEnabled(enabled);
        RadioGroup group = findViewById(R.id.groupDifficulty);
        // Every child of the group is toggled, so difficulty buttons added to the layout are
        // covered as well.
        for(int i = 0; i < group.getChildCount(); i++){
            group.getChildAt(i).setEnabled(enabled);
        }
    }
}
