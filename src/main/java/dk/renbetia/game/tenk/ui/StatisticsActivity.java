/*
 * Shows stored play statistics. onCreate sets the layout, and onResume reads eight integer
 * counters from the default shared preferences and writes each one into its own labelled text
 * view. Because the reads happen in onResume, values written by other activities show up again
 * each time this screen returns to the foreground.
 */
package dk.renbetia.game.tenk.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import dk.renbetia.game.tenk.R;

/**
 * Simple activity used to display statistics saved by other activities regarding the user's play history.
 *
 * <p>This simply displays the values stored in the shared preferences.</p>
 *
 */
public class StatisticsActivity extends Activity {

    /**
     * Initializes the activity and sets its layout.
     *
     * @param savedInstanceState Android standard.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be set here, because onResume looks up its text views with findViewById
        // and needs them to exist.
        setContentView(R.layout.activity_statistics);
    }

    /**
     * Populates all the fields with values fetched from sharedPreferences.
     */
    protected void onResume(){
        super.onResume();

        // This is the same default preference store that NewGameActivity reads and writes.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each getInt falls back to 0 when its key has never been written, so a player with no
        // history sees zeros.
        int totalGames = preferences.getInt("STATS_TOTAL_GAMES", 0);
        int totalPointsBanked = preferences.getInt("STATS_TOTAL_POINTS_BANKED", 0);
        int totalDiceRolled = preferences.getInt("STATS_TOTAL_DICE_ROLLED", 0);
        int totalGamesWonVsCPU = preferences.getInt("STATS_TOTAL_GAMES_WON_VS_CPU", 0);
        int longestWinningStreak = preferences.getInt("STATS_LONGEST_WIN_STREAK", 0);
        int currentWinningStreak = preferences.getInt("STATS_CURRENT_WIN_STREAK ", 0);
        int highestScoreGame = preferences.getInt("STATS_HIGH_SCORE_GAME", 0);
        int highestScoreRound = preferences.getInt("STATS_HIGH_SCORE_ROUND", 0);

        // Each view gets a localized label from string resources, then ": " and the number. For
        // example, a label L and a value of 12 give "L: 12". The single target variable is reused
        // for all eight views.
        TextView target = findViewById(R.id.textStatsGamesPlayed);
        target.setText(getResources().getString(R.string.text_stats_games_played) + ": " + totalGames);
        target = findViewById(R.id.textStatsPointsBanked);
        target.setText(getResources().getString(R.string.text_stats_points_banked) + ": " + totalPointsBanked);
        target = findViewById(R.id.textStatsDiceRolled);
        target.setText(getResources().getString(R.string.text_stats_dice_rolled) + ": " + totalDiceRolled);
        target = findViewById(R.id.textStatsGamesWonVsCPU);
        target.setText(getResources().getString(R.string.text_stats_games_won_vs_cpu) + ": " + totalGamesWonVsCPU);
        target = findViewById(R.id.textStatsLongestWinningStreak);
        target.setText(getResources().getString(R.string.text_stats_longest_winning_streak) + ": " + longestWinningStreak);
        target = findViewById(R.id.textStatsCurrentWinningStreak);
        target.setText(getResources().getString(R.string.text_stats_current_winning_streak) + ": " + currentWinningStreak);
        target = findViewById(R.id.textStatsHighestScoreGame);
        target.setText(getResources().getString(R.string.text_stats_highest_score_game) + ": " + highestScoreGame);
        target = findViewById(R.id.textStatsHighestScoreRound);
        target.setText(getResources().getString(R.string.text_stats_highest_score_round) + ": " + highestScoreRound);
    }
}
