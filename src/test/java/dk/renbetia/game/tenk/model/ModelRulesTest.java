/*
 * Exercises the Model's scoring and turn rules directly, without a screen. Each test starts a
 * two-player game with chosen house rules, overwrites the dice through GameFixture.place, then
 * acts with the HUMAN identity. Setting dice to MARKED directly scores a hand without rolling it,
 * while rollsTo dice fix what the next roll shows. Every event the model fires lands in events, so
 * a test can check the first or latest one.
 */
package dk.renbetia.game.tenk.model;

import static dk.renbetia.game.tenk.GameFixture.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;

import dk.renbetia.game.model.Dice;
import dk.renbetia.game.model.Dice.DieState;
import dk.renbetia.game.model.Player;
import dk.renbetia.game.tenk.event.GameEvent;
import dk.renbetia.game.tenk.event.GameEvent.GameEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<GameEvent> events = new ArrayList<>();

    /** A game of two humans (both act as id 1) with the given house rules. */
    private Model game(boolean confirm, boolean nineK, boolean min, boolean open) {
        Model model = new Model();
        model.addGameEventListener(events::add);
        // The two values after the names are fixed at false and 0 here. The four house-rule flags
        // follow in the order confirm, 9k, min, open.
        model.startGame(app, new String[]{"Ann", "Bob"}, false, 0, confirm, nineK, min, open);
        return model;
    }

    private static int onTurn(Model model) {
        return model.getCurrentPlayer().equals(model.getPlayer(1)) ? 1 : 2;
    }

    private static Dice[] marked(int... values) {
        Dice[] dice = new Dice[6];
        for (int i = 0; i < 6; i++) {
            // Unmarked places are filled with rollable 2s that add nothing. For example, marked(1,
            // 5) gives a marked 1 and 5 followed by four rollable 2s.
            dice[i] = i < values.length ? die(values[i], DieState.MARKED) : die(2, DieState.ROLLABLE);
        }
        return dice;
    }

    private int points(int... markedValues) {
        Model model = game(false, false, false, false);
        place(model, marked(markedValues));
        // No roll is made, so the score comes only from the marked dice just placed.
        return model.getUnbankedPoints();
    }

    /** Whether the player on turn, with the given banked score, may bank the marked dice after a roll. */
    private boolean mayBank(boolean confirm, boolean nineK, boolean min, boolean open, int banked, int... markedValues) {
        Model model = game(confirm, nineK, min, open);
        model.getPlayer(onTurn(model)).setScore(banked);
        // A roll comes first because banking is refused before any roll. The marked dice then
        // replace the rolled ones.
        place(model, rollsTo(1, 2, 2, 3, 4, 6));
        model.performRoll(app, HUMAN);
        place(model, marked(markedValues));
        return model.canBank(HUMAN);
    }

    @Test
    public void markedDiceScoreSinglesSetsStraightAndThreePairs() {
        // Expected values: a 1 is 100 and a 5 is 50, so 1 and 5 give 150. Three 4s give 400, and a
        // fourth doubles that to 800. Three 2s plus a 1 give 200 + 100 = 300. The straight gives
        // 1000, three pairs give 750, and lone 2, 3, 4 and 6 give 0.
        assertEquals(100, points(1));
        assertEquals(150, points(1, 5));
        assertEquals(0, points(2, 3, 4, 6));
        assertEquals(400, points(4, 4, 4));
        assertEquals(800, points(4, 4, 4, 4));
        assertEquals(1000, points(1, 1, 1));
        assertEquals(500, points(5, 5, 5));
        assertEquals(300, points(2, 2, 2, 1));
        assertEquals(1000, points(1, 2, 3, 4, 5, 6));
        assertEquals(750, points(1, 1, 5, 5, 6, 6));
    }

    @Test
    public void aClaimedSetTakesSingleDiceOfItsValue() {
        Model model = game(false, false, false, false);
        place(model, rollsTo(4, 4, 4, 2, 3, 6));
        model.performRoll(app, HUMAN);
        // Dice 1 to 3 hold the marked set of three 4s, and die 4 will roll a 4.
        place(model, die(4, DieState.MARKED), die(4, DieState.MARKED), die(4, DieState.MARKED), rollsTo(4), rollsTo(2), rollsTo(3));
        model.performRoll(app, HUMAN);
        // The claimed set is recorded under its face, index 4. Its dice become LOCKED, so they can
        // be neither marked nor unmarked.
        assertTrue(model.getSetsClaimed()[4]);
        assertEquals(DieState.LOCKED, model.getDiceState(1));
        assertFalse(model.performLock(app, 1, HUMAN));
        assertFalse(model.performUnlock(app, 1, HUMAN));

        assertTrue(model.performLock(app, 4, HUMAN));
        // The fourth 4 counts on top of the claimed set, doubling 400 to 800, and it scores enough
        // to allow another roll.
        assertEquals(800, model.getUnbankedPoints());
        assertTrue(model.canRoll(HUMAN));
    }

    @Test
    public void allSixDiceUsedRollsSixFreshDice() {
        Model model = game(false, false, false, false);
        place(model, rollsTo(1, 2, 2, 3, 4, 6));
        model.performRoll(app, HUMAN);
        place(model, marked(1, 2, 3, 4, 5, 6));
        // With all six dice used, the roll continues the same turn on six ROLLABLE dice and keeps
        // the straight's 1000 unbanked.
        model.performRoll(app, HUMAN);
        for (int i = 1; i <= 6; i++) {
            assertEquals(DieState.ROLLABLE, model.getDiceState(i));
        }
        assertEquals(1000, model.getUnbankedPoints());
        assertFalse(model.isTurnShifted());
    }

    @Test
    public void rollingAgainNeedsMarkedDiceThatAllScore() {
        Model model = game(false, false, false, false);
        assertFalse(model.canBank(HUMAN));
        assertFalse(model.canLock(HUMAN));
        assertFalse(model.performLock(app, 1, HUMAN));
        // Dice read 1, 5, 2, 2, 2, 3. With nothing marked yet, another roll is refused.
        place(model, rollsTo(1, 5, 2, 2, 2, 3));
        model.performRoll(app, HUMAN);
        assertFalse(model.canRoll(HUMAN));
        assertFalse(model.canBank(HUMAN));

        model.performLock(app, 1, HUMAN);
        model.performLock(app, 6, HUMAN);
        assertFalse("a single 3 does not score", model.canRoll(HUMAN));
        model.performUnlock(app, 6, HUMAN);
        // Swapping the 3 for the 5 leaves only the 1 and the 5 marked, and both score.
        model.performLock(app, 2, HUMAN);
        assertTrue(model.canRoll(HUMAN));
        model.performLock(app, 3, HUMAN);
        assertFalse("a pair of 2s does not score", model.canRoll(HUMAN));
        model.performLock(app, 4, HUMAN);
        model.performLock(app, 5, HUMAN);
        assertTrue(model.canRoll(HUMAN));

        events.clear();
        // Acting with the CPU identity in a human turn fires INVALID_ACTION and leaves the marked
        // dice as they were.
        model.performRoll(app, CPU);
        assertEquals(GameEventType.INVALID_ACTION, events.get(0).getType());
        assertEquals(DieState.MARKED, model.getDiceState(1));
        assertFalse(model.canBank(CPU));
    }

    @Test
    public void bankingFollowsTheHouseRules() {
        // With no rules, any scoring mark banks. Under min, 250 is refused and 300 allowed. Under
        // open, a first bank of 750 is refused and 1000 allowed, while a player already at 1000
        // may bank 50. Under 9k, 9200 + 700 = 9900 is refused, but 9200 + 800 = 10000 and 8900 +
        // 50 = 8950 are allowed. Under confirm, three 2s marked on this roll are refused while
        // singles are allowed.
        assertTrue(mayBank(false, false, false, false, 0, 5));
        assertFalse(mayBank(false, false, false, false, 0));

        assertFalse(mayBank(false, false, true, false, 0, 1, 1, 5));
        assertTrue(mayBank(false, false, true, false, 0, 1, 1, 5, 5));

        assertFalse(mayBank(false, false, false, true, 0, 1, 1, 5, 5, 6, 6));
        assertTrue(mayBank(false, false, false, true, 0, 1, 1, 1));
        assertTrue(mayBank(false, false, false, true, 1000, 5));

        assertFalse(mayBank(false, true, false, false, 9200, 5, 5, 5, 1, 1));
        assertTrue(mayBank(false, true, false, false, 9200, 4, 4, 4, 4));
        assertTrue(mayBank(false, true, false, false, 8900, 5));

        assertFalse(mayBank(true, false, false, false, 0, 2, 2, 2));
        assertTrue(mayBank(true, false, false, false, 0, 1, 5));
    }

    @Test
    public void aConfirmedSetCanBeBankedAfterTheNextRoll() {
        Model model = game(true, false, false, false);
        place(model, rollsTo(2, 2, 2, 3, 4, 6));
        model.performRoll(app, HUMAN);
        // Dice 1 to 3 hold three marked 2s, and die 4 will roll a 1.
        place(model, die(2, DieState.MARKED), die(2, DieState.MARKED), die(2, DieState.MARKED), rollsTo(1), rollsTo(3), rollsTo(4));
        assertFalse(model.canBank(HUMAN));
        model.performRoll(app, HUMAN);
        // Once the set has been carried through a roll, marking the new 1 on die 4 allows banking.
        model.performLock(app, 4, HUMAN);
        assertTrue(model.canBank(HUMAN));
    }

    @Test
    public void aRollWithoutPointsLosesTheTurnsPoints() {
        Model model = game(false, false, false, false);
        Player first = model.getCurrentPlayer();
        place(model, rollsTo(1, 2, 2, 3, 4, 6));
        model.performRoll(app, HUMAN);
        // Only the 1 is marked. The five rerolled dice show 2, 2, 3, 4, 6, which score nothing.
        place(model, die(1, DieState.MARKED), rollsTo(2), rollsTo(2), rollsTo(3), rollsTo(4), rollsTo(6));
        model.performRoll(app, HUMAN);
        assertNotEquals(first, model.getCurrentPlayer());
        assertEquals(GameEventType.TURN_ENDED, events.get(events.size() - 1).getType());
        assertEquals(0, model.getUnbankedPoints());
        assertEquals(0, model.getPlayerScore(1) + model.getPlayerScore(2));
        assertTrue(model.isTurnShifted());
    }

    /** The player on turn banks 100 with a single 1. */
    private void bank100(Model model) {
        place(model, rollsTo(1, 2, 2, 3, 4, 6));
        model.performRoll(app, HUMAN);
        model.performLock(app, 1, HUMAN);
        model.performBank(app, HUMAN);
    }

    /** The player on turn banks to 10000 and the other, at otherScore, banks 100 in the final round. */
    private boolean leaderWins(int otherScore) {
        Model model = game(false, false, false, false);
        int leader = onTurn(model);
        // 3 - leader is the other slot, turning 1 into 2 and 2 into 1.
        model.getPlayer(leader).setScore(9900);
        model.getPlayer(3 - leader).setScore(otherScore);
        // 9900 + 100 = 10000 starts the final round without ending the game.
        bank100(model);
        assertTrue(model.isLastRound());
        assertTrue(model.isGameActive());
        assertEquals(GameEventType.FINAL_ROUND_START, events.get(events.size() - 1).getType());
        // The other player's bank ends the final round. From 9950 it reaches 10050 and beats
        // 10000; from 9900 it ties at 10000, and the leader keeps the win.
        bank100(model);
        assertFalse(model.isGameActive());
        assertTrue(events.stream().anyMatch(e -> e.getType() == GameEventType.GAME_FINISHED));
        return model.getWinner().equals(model.getPlayer(leader));
    }

    @Test
    public void theFinalRoundEndsWhenTheTurnComesBackAndTheHighestScoreWins() {
        assertFalse("the other player overtook the leader", leaderWins(9950));
        assertTrue("a tie goes to the first to 10000", leaderWins(9900));
    }

    @Test
    public void aSavedGameLoadsWithItsPlayerOnTurnInThePlayerList() {
        Model model = game(false, false, false, false);
        Player first = model.getCurrentPlayer();
        int firstIndex = onTurn(model);
        place(model, rollsTo(1, 2, 2, 3, 4, 6));
        model.performRoll(app, HUMAN);
        model.performLock(app, 1, HUMAN);

        // A Gson round trip builds a separate Model, and refreshOnLoad is called on it before use,
        // as after loading a saved game.
        Model loaded = new Gson().fromJson(new Gson().toJson(model), Model.class);
        loaded.refreshOnLoad(app);
        // The unbanked 100 and the player on turn survive the round trip, and banking credits the
        // same slot and passes the turn.
        assertEquals(first, loaded.getCurrentPlayer());
        assertEquals(100, loaded.getUnbankedPoints());
        loaded.performBank(app, HUMAN);
        assertEquals(100, loaded.getPlayerScore(firstIndex));
        assertNotEquals(first, loaded.getCurrentPlayer());
    }

    @Test
    public void aGameNeedsANameForEachPlayer() {
        Model model = new Model();
        model.addGameEventListener(events::add);
        model.startGame(app, new String[]{"Ann", ""}, false, 0, false, false, false, false);
        assertFalse(model.isGameActive());
        assertEquals(GameEventType.INVALID_ACTION, events.get(0).getType());
        assertEquals(app.getString(dk.renbetia.game.tenk.R.string.toast_error_need_names), events.get(0).getMessage());
    }
}
