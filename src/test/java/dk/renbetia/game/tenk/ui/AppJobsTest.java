/*
 * Drives whole user tasks through the app's real screens under Robolectric: the menu, new-game
 * setup, play, saving, statistics, rules, sound and the ad banner. Tests open a game as a user
 * does with GameFixture.newGame, fix dice with place and rollsTo, and press on-screen buttons.
 * They then read the Model behind the screen by reflection. CPU turns only happen when a test
 * releases the held task or plays them through the model with the CPU identity. Results that
 * outlive a screen, such as the saved-game flag, chosen options and statistics, are read back from
 * default shared preferences or from a freshly built screen.
 */
package dk.renbetia.game.tenk.ui;

import static dk.renbetia.game.tenk.GameFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.UserMessagingPlatform;

import dk.renbetia.game.model.Dice.DieState;
import dk.renbetia.game.model.Player;
import dk.renbetia.game.tenk.R;
import dk.renbetia.game.tenk.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** One test a job, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void holdCpu() {
        // Runs before each test, so every AITask a screen starts is held until releaseLastTask.
        holdBackgroundTasks();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int index(Model model, Player player) {
        return player.equals(model.getPlayer(1)) ? 1 : 2;
    }

    /** The player on turn banks to 10000; the other rolls no points, which ends the final round. */
    private static Player finishTwoPlayerGame(ActiveGameActivity game) {
        Model model = model(game);
        // The leader is set to 9900 and banks 100 to reach 10000, which opens the final round with
        // no winner yet. The other player's pointless roll then ends it.
        Player leader = model.getCurrentPlayer();
        model.getPlayer(index(model, leader)).setScore(9900);
        rollMarkBank(game, 1, 2, 2, 3, 4, 6);
        assertTrue(model.isLastRound());
        assertNull(model.getWinner());
        endTurnWithoutPoints(game, model);
        return leader;
    }

    @Test
    public void mainMenuAsksForConsentAndOpensEachScreen() {
        assertEquals(ConsentStatus.REQUIRED, UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).getConsentStatus());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the menu is expected to load a consent form and leave consent OBTAINED where it
        // was REQUIRED before.
        assertNotNull(ReflectionHelpers.getField(menu, "consentForm"));
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(menu).getConsentStatus());

        View continueGame = menu.findViewById(R.id.buttonContinueGame);
        // With no saved game, Continue is switched off by making it unclickable and dimming it to
        // alpha 0.4.
        assertFalse(continueGame.isClickable());
        assertEquals(0.4f, continueGame.getAlpha(), 0);
        int[] buttons = {R.id.buttonNewGame, R.id.buttonRules, R.id.buttonStatistics};
        Class<?>[] screens = {NewGameActivity.class, RulesActivity.class, StatisticsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            // Each click starts exactly one activity, which getNextStartedActivity takes off the
            // queue, so buttons and screens are paired by position.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newGameSetupStartsTheChosenGameAndRemembersTheChoices() {
        // The saved-game flag is set first so the test can see starting a new game clear it.
        prefs.edit().putBoolean("GAME_SAVED", true).commit();
        ActivityController<NewGameActivity> setup = Robolectric.buildActivity(NewGameActivity.class).setup();
        NewGameActivity screen = setup.get();
        assertTrue(((CompoundButton) screen.findViewById(R.id.radio2Players)).isChecked());
        // Difficulty choices stay disabled while two players are selected and become enabled once
        // one player is chosen.
        assertFalse(screen.findViewById(R.id.radioDifficulty1).isEnabled());
        click(screen, R.id.radio1Player);
        assertTrue(screen.findViewById(R.id.textSelectDifficulty).isEnabled());
        assertTrue(screen.findViewById(R.id.radioDifficulty3).isEnabled());
        click(screen, R.id.radioDifficulty3);
        click(screen, R.id.checkRuleMin);
        click(screen, R.id.checkRuleOpen);
        click(screen, R.id.buttonStartGame);
        assertFalse(prefs.getBoolean("GAME_SAVED", true));

        Intent start = shadowOf(screen).getNextStartedActivity();
        setup.pause().stop().destroy();
        Model model = model(Robolectric.buildActivity(ActiveGameActivity.class, start).setup().get());
        assertTrue(model.isGameVsCpu());
        assertEquals(screen.getString(R.string.textCpuHard), model.getPlayerName(2));
        // The third difficulty button is stored as 2, and the CPU player is named after the hard
        // difficulty.
        assertEquals(2, (int) ReflectionHelpers.getField(model, "gameCpuDifficulty"));
        assertTrue(ReflectionHelpers.getField(model, "ruleMin"));
        assertTrue(ReflectionHelpers.getField(model, "ruleOpen"));
        assertFalse(ReflectionHelpers.getField(model, "rule9k"));

        // A second setup screen shows the choices made on the first, and the unchosen confirm rule
        // stays unchecked.
        NewGameActivity again = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        int[] checked = {R.id.radio1Player, R.id.radioDifficulty3, R.id.checkRuleMin, R.id.checkRuleOpen};
        for (int id : checked) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        assertFalse(((CompoundButton) again.findViewById(R.id.checkRuleConfirm)).isChecked());
    }

    @Test
    public void aTurnRollsMarksAndBanksAndARollWithoutPointsPassesTheTurn() {
        ActiveGameActivity game = newGame(R.id.radio2Players).get();
        Model model = model(game);
        Player first = model.getCurrentPlayer();
        TextView firstBox = game.findViewById(index(model, first) == 1 ? R.id.textPlayer1 : R.id.textPlayer2);
        TextView otherBox = game.findViewById(index(model, first) == 1 ? R.id.textPlayer2 : R.id.textPlayer1);
        // A player's box reads the name, a line break and the banked score. Only the box of the
        // player on turn has a left compound drawable.
        assertEquals(first.getName() + "\n0", firstBox.getText().toString());
        assertNotNull(firstBox.getCompoundDrawables()[0]);
        assertNull(otherBox.getCompoundDrawables()[0]);

        View bank = game.findViewById(R.id.buttonBank);
        // Bank is switched off before any roll. Clicking it anyway changes nothing, as
        // isTurnShifted still being true shows.
        assertFalse(bank.isClickable());
        assertEquals(0.4f, bank.getAlpha(), 0);
        click(game, R.id.buttonBank);
        assertTrue(model.isTurnShifted());

        // Dice read 1, 5, 2, 2, 3, 4, so the only scoring dice are die 1 and die 2.
        place(model, rollsTo(1, 5, 2, 2, 3, 4));
        click(game, R.id.buttonRoll);
        assertFalse(model.isTurnShifted());
        // Rolling leaves an animation on the die images, checked here on die 3.
        assertTrue(((ImageButton) game.findViewById(R.id.toggleDice3)).getDrawable() instanceof AnimationDrawable);
        click(game, R.id.toggleDice1);
        assertEquals(DieState.MARKED, model.getDiceState(1));
        assertEquals("(+100)", text(game, R.id.textUnbankedScore));
        click(game, R.id.toggleDice1);
        assertEquals(DieState.ROLLABLE, model.getDiceState(1));
        assertEquals("(+0)", text(game, R.id.textUnbankedScore));
        // Lock all also marks die 6, a non-scoring 4. The total still counts only 100 + 50 = 150.
        // With a non-scoring die marked, Roll is off while Bank stays on.
        click(game, R.id.buttonLockAll);
        assertEquals("(+150)", text(game, R.id.textUnbankedScore));
        assertEquals(DieState.MARKED, model.getDiceState(6));
        assertFalse(game.findViewById(R.id.buttonRoll).isClickable());
        assertTrue(bank.isClickable());

        click(game, R.id.buttonBank);
        // Banking moves the 150 into the first box and the turn marker to the other box.
        assertEquals(first.getName() + "\n150", firstBox.getText().toString());
        assertNull(firstBox.getCompoundDrawables()[0]);
        assertNotNull(otherBox.getCompoundDrawables()[0]);

        // The other player's pointless roll passes the turn back, with the turn-ended toast.
        endTurnWithoutPoints(game, model);
        assertEquals(first, model.getCurrentPlayer());
        assertTrue(model.isTurnShifted());
        assertEquals(game.getString(R.string.toast_turn_ended), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstTo10000EndsTheGameAndARematchKeepsThePlayers() {
        ActiveGameActivity game = newGame(R.id.radio2Players).get();
        Model model = model(game);
        Player winner = finishTwoPlayerGame(game);
        assertFalse(model.isGameActive());
        assertEquals(winner, model.getWinner());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rematch prompt names the winner. Accepting starts a new active game whose players
        // keep the setup screen's default names and start from 0.
        assertEquals(game.getString(R.string.popup_do_rematch, winner.getName()), shadowOf(dialog).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(model.isGameActive());
        assertEquals(game.getString(R.string.textPlayer1), model.getPlayerName(1));
        assertEquals(game.getString(R.string.textPlayer2), model.getPlayerName(2));
        assertEquals(0, model.getPlayerScore(1) + model.getPlayerScore(2));
    }

    @Test
    public void theCpuTakesItsTurnByItself() throws Exception {
        ActivityController<ActiveGameActivity> controller = newGame(R.id.radio1Player, R.id.radioDifficulty2);
        ActiveGameActivity game = controller.get();
        Model model = model(game);
        // Whoever starts, the human banks 100 if needed so that the CPU is on turn before its task
        // is released.
        if (model.getCurrentPlayer().getType() == Player.Type.HUMAN) {
            rollMarkBank(game, 1, 2, 2, 3, 4, 6);
        }
        assertEquals(Player.Type.CPU, model.getCurrentPlayer().getType());
        // the CPU's first roll is a straight
        place(model, rollsTo(1, 2, 3, 4, 5, 6));
        // The newest held task is the CPU's turn, started only after the straight is in place.
        releaseLastTask();
        // Real time passes here because the task sleeps between steps, hence the 90-second limit.
        idleUntil(() -> model.getCurrentPlayer().getType() == Player.Type.HUMAN, 90);
        String toast = ShadowToast.getTextOfLatestToast();
        // The CPU either lost the turn or banked; the banked toast starts with the name of the CPU
        // chosen with the second difficulty.
        assertTrue(toast, toast.equals(game.getString(R.string.toast_turn_ended))
                || toast.startsWith(game.getString(R.string.textCpuNormal) + " banked"));
        controller.pause();
    }

    @Test
    public void leavingAGameSavesItAndContinueRestoresIt() throws Exception {
        ActivityController<ActiveGameActivity> controller = newGame(R.id.radio1Player);
        Model model = model(controller.get());
        if (model.getCurrentPlayer().getType() == Player.Type.HUMAN) {
            rollMarkBank(controller.get(), 1, 2, 2, 3, 4, 6);
        }
        // Dice are placed but not rolled before leaving, so the saved game holds them as they are.
        place(model, rollsTo(1, 1, 2, 3, 4, 6));
        // Destroying the game screen saves the game, which turns Continue on in the menu.
        controller.pause().stop().destroy();

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(menu.findViewById(R.id.buttonContinueGame).isClickable());
        click(menu, R.id.buttonContinueGame);
        controller = Robolectric.buildActivity(ActiveGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        Model restored = model(controller.get());
        // The restored model is a new object equal in players, scores and each die's value and
        // state, with the CPU, player 2, still on turn.
        assertNotSame(model, restored);
        for (int i = 1; i <= 2; i++) {
            assertEquals(model.getPlayer(i), restored.getPlayer(i));
            assertEquals(model.getPlayerScore(i), restored.getPlayerScore(i));
        }
        assertEquals(Player.Type.CPU, restored.getCurrentPlayer().getType());
        assertNotNull(((TextView) controller.get().findViewById(R.id.textPlayer2)).getCompoundDrawables()[0]);
        for (int i = 1; i <= 6; i++) {
            assertEquals(model.getDiceValue(i), restored.getDiceValue(i));
            assertEquals(model.getDiceState(i), restored.getDiceState(i));
        }

        // The newest held task belongs to the restored screen.
        releaseLastTask();
        idleUntil(() -> restored.getCurrentPlayer().getType() == Player.Type.HUMAN, 90);
        controller.pause();
    }

    @Test
    public void aFinishedGameAddsToTheStatisticsScreen() {
        ActiveGameActivity game = newGame(R.id.radio2Players).get();
        finishTwoPlayerGame(game);
        // Declining the rematch finishes the game screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());

        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Expected figures: one game; 10000 for points banked and best game, though play banked
        // only 100 after the score was set to 9900; 12 dice, from two rolls of six; and 100 as the
        // best round.
        assertEquals(stats.getString(R.string.text_stats_games_played) + ": 1", text(stats, R.id.textStatsGamesPlayed));
        assertEquals(stats.getString(R.string.text_stats_points_banked) + ": 10000", text(stats, R.id.textStatsPointsBanked));
        assertEquals(stats.getString(R.string.text_stats_dice_rolled) + ": 12", text(stats, R.id.textStatsDiceRolled));
        assertEquals(stats.getString(R.string.text_stats_highest_score_game) + ": 10000", text(stats, R.id.textStatsHighestScoreGame));
        assertEquals(stats.getString(R.string.text_stats_highest_score_round) + ": 100", text(stats, R.id.textStatsHighestScoreRound));
    }

    /** Plays a game against the CPU to its end, the CPU's moves made for it through the model. */
    private void finishCpuGame(boolean humanWins) {
        ActivityController<ActiveGameActivity> controller = newGame(R.id.radio1Player);
        ActiveGameActivity game = controller.get();
        Model model = model(game);
        Player.Type leader = humanWins ? Player.Type.HUMAN : Player.Type.CPU;
        if (model.getCurrentPlayer().getType() != leader) {
            // If the leader is not on turn, a pointless roll hands the turn over first.
            endTurnWithoutPoints(game, model);
        }
        // The human is slot 1 and the CPU is slot 2, so the leader's slot follows from its type.
        model.getPlayer(leader == Player.Type.HUMAN ? 1 : 2).setScore(9900);
        if (humanWins) {
            rollMarkBank(game, 1, 2, 2, 3, 4, 6);
        } else {
            place(model, rollsTo(1, 2, 2, 3, 4, 6));
            // The CPU's moves go through the model with the CPU identity instead of through the
            // held task.
            model.performRoll(game, CPU);
            model.performLock(game, 1, CPU);
            model.performBank(game, CPU);
        }
        endTurnWithoutPoints(game, model);
        assertFalse(model.isGameActive());
        controller.pause().stop().destroy();
    }

    private static void endTurnWithoutPoints(ActiveGameActivity game, Model model) {
        // 2, 2, 3, 3, 4, 6 has no 1, no 5, no set, no straight and only two pairs, so it scores
        // nothing and ends the turn.
        place(model, rollsTo(2, 2, 3, 3, 4, 6));
        if (model.getCurrentPlayer().getType() == Player.Type.HUMAN) {
            click(game, R.id.buttonRoll);
        } else {
            model.performRoll(game, CPU);
        }
    }

    @Test
    public void gamesAgainstTheCpuCountWinsAndStreaks() {
        finishCpuGame(true);
        finishCpuGame(true);
        // Two human wins in a row give a win streak of 2.
        assertEquals(2, prefs.getInt("STATS_CURRENT_WIN_STREAK ", 0));
        // The CPU's win then resets the current win streak to 0, keeps the longest at 2, starts a
        // loss streak of 1 and brings total games to 3.
        finishCpuGame(false);

        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals(stats.getString(R.string.text_stats_games_won_vs_cpu) + ": 2", text(stats, R.id.textStatsGamesWonVsCPU));
        assertEquals(stats.getString(R.string.text_stats_longest_winning_streak) + ": 2", text(stats, R.id.textStatsLongestWinningStreak));
        assertEquals(stats.getString(R.string.text_stats_current_winning_streak) + ": 0", text(stats, R.id.textStatsCurrentWinningStreak));
        assertEquals(1, prefs.getInt("STATS_CURRENT_LOSS_STREAK ", 0));
        assertEquals(3, prefs.getInt("STATS_TOTAL_GAMES", 0));
    }

    @Test
    public void rulesScreenShowsTheRulesFormatted() {
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        CharSequence body = ((TextView) rules.findViewById(R.id.textRulesBody)).getText();
        // The rules text is rendered from markup: no raw tags remain, and styled spans are
        // present.
        assertFalse(body.toString().contains("<"));
        assertTrue(body.toString().contains("Three pairs"));
        assertNotEquals(0, ((Spanned) body).getSpans(0, body.length(), StyleSpan.class).length);
    }

    private static List<?> playedSounds(ActiveGameActivity game) {
        // Reads the list of sounds that Robolectric's SoundPool shadow recorded as played, reached
        // through the screen's soundManager.
        Object pool = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "soundManager"), "pool");
        return ReflectionHelpers.getField(shadowOf((android.media.SoundPool) pool), "playedSounds");
    }

    private static int soundImage(ActiveGameActivity game) {
        // Identifies the sound button's image by the drawable resource it was created from.
        return shadowOf(((ImageButton) game.findViewById(R.id.toggleSound)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSoundSwitchSilencesTheRollAndIsKept() {
        ActivityController<ActiveGameActivity> controller = newGame(R.id.radio2Players);
        ActiveGameActivity game = controller.get();
        assertEquals(R.drawable.button_sound_on, soundImage(game));
        click(game, R.id.buttonRoll);
        // Each roll with sound on adds one played sound and the roll with sound off adds none, so
        // the count goes 1, 1, 2.
        assertEquals(1, playedSounds(game).size());
        click(game, R.id.toggleSound);
        assertEquals(R.drawable.button_sound_off, soundImage(game));
        click(game, R.id.buttonRoll);
        assertEquals(1, playedSounds(game).size());
        click(game, R.id.toggleSound);
        assertEquals(R.drawable.button_sound_on, soundImage(game));
        click(game, R.id.buttonRoll);
        assertEquals(2, playedSounds(game).size());

        // Turning sound off last makes the next new game open with sound off too.
        click(game, R.id.toggleSound);
        controller.pause().stop().destroy();
        assertEquals(R.drawable.button_sound_off, soundImage(newGame(R.id.radio2Players).get()));
    }

    @Test
    public void theGameScreenRequestsItsBanner() {
        ActiveGameActivity game = newGame(R.id.radio2Players).get();
        View banner = game.findViewById(R.id.adView);
        assertTrue(banner instanceof AdView);
        // The banner is expected to have requested an ad, and the global ad request configuration
        // tags requests as under the age of consent.
        assertNotNull(ReflectionHelpers.getField(banner, "request"));
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE,
                (int) ReflectionHelpers.getField(MobileAds.getRequestConfiguration(), "tagForUnderAgeOfConsent"));
    }
}
