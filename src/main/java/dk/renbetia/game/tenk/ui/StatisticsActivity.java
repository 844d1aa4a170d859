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
        setContentView(R.layout.activity_statistics);
    }

    /**
     * Populates all the fields with values fetched from sharedPreferences.
     */
    protected void onResume(){
        super.onResume();

        // Values are read in onResume rather than onCreate, so figures written by other activities
        // are fresh each time this screen returns.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each statistic shows 0 when its key has never been written, for example before the first
        // game. A key must match the writing activity's key exactly, or 0 is shown silently.
        int totalTotalGames = preferences.getInt("STATS_TOTAL_GAMES", 0);
        int totalTotalPointsBanked = preferences.getInt("STATS_TOTAL_POINTS_BANKED", 0);
        int totalTotalDiceRolled = preferences.getInt("STATS_TOTAL_DICE_ROLLED", 0);
        int totalTotalGamesWonVsCPU = preferences.getInt("STATS_TOTAL_GAMES_WON_VS_CPU", 0);
        int totalLongestWinningStreak = preferences.getInt("STATS_LONGEST_WIN_STREAK", 0);
        int totalCurrentWinningStreak = preferences.getInt("STATS_CURRENT_WIN_STREAK ", 0);
        int totalHighestScoreGame = preferences.getInt("STATS_HIGH_SCORE_GAME", 0);
        int totalHighestScoreRound = preferences.getInt("STATS_HIGH_SCORE_ROUND", 0);

        TextView target = (TextView)findViewById(R.id.textStatsGamesPlayed);
        // Every line is built as the label, a colon and the value, for example "<label>: 12".
        target.setText(getResources().getString(R.string.text_stats_games_played) + ": " + totalTotalGames);
        target = (TextView)findViewById(R.id.textStatsPointsBanked);
        target.setText(getResources().getString(R.string.text_stats_points_banked) + ": " + totalTotalPointsBanked);
        target = (TextView)findViewById(R.id.textStatsDiceRolled);
        target.setText(getResources().getString(R.string.text_stats_dice_rolled) + ": " + totalTotalDiceRolled);
        target = (TextView)findViewById(R.id.textStatsGamesWonVsCPU);
        target.setText(getResources().getString(R.string.text_stats_games_won_vs_cpu) + ": " + totalTotalGamesWonVsCPU);
        target = (TextView)findViewById(R.id.textStatsLongestWinningStreak);
        target.setText(getResources().getString(R.string.text_stats_longest_winning_streak) + ": " + totalLongestWinningStreak);
        target = (TextView)findViewById(R.id.textStatsCurrentWinningStreak);
        target.setText(getResources().getString(R.string.text_stats_current_winning_streak) + ": " + totalCurrentWinningStreak);
        target = (TextView)findViewById(R.id.textStatsHighestScoreGame);
        target.setText(getResources().getString(R.string.text_stats_highest_score_game) + ": " + totalHighestScoreGame);
        target = (TextView)findViewById(R.id.textStatsHighestScoreRound);
        target.setText(getResources().getString(R.string.text_stats_highest_score_round) + ": " + totalHighestScoreRound);
    }
}
