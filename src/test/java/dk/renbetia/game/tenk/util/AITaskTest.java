/*
 * Drives the CPU's choices through a two-player Model whose current player is forced to the CPU,
 * then reads the AITask's private action queue by reflection. Each test places dice with fixture
 * helpers and calls performRoll for the CPU. It then compares the queued plan, rendered as action
 * type and index, with the expected text. step polls one action and calls evaluateAction itself,
 * so the tests move through a plan one action at a time and can inspect the model between actions.
 */
package dk.renbetia.game.tenk.util;

import static dk.renbetia.game.tenk.GameFixture.*;
import static org.junit.Assert.*;

import android.content.Context;

import dk.renbetia.game.model.Dice.DieState;
import dk.renbetia.game.tenk.model.Model;
import dk.renbetia.game.tenk.util.AIAction.ActionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Queue;
import java.util.stream.Collectors;

/** The CPU's choices, taken one queued action at a time on the test's thread. */
@RunWith(RobolectricTestRunner.class)
public class AITaskTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void holdCpu() {
        holdBackgroundTasks();
    }

    /**
     * Player numbers are 1-based: getPlayer(2) is the second name, made current by reflection so
     * the roll that follows is the CPU's.
     */
    private Model cpuOnTurn(int difficulty) {
        Model model = new Model();
        model.startGame(app, new String[]{"Ann", "Cpu"}, true, difficulty, false, false, false, false);
        ReflectionHelpers.setField(model, "currentPlayer", model.getPlayer(2));
        return model;
    }

    private static AITask task(Model model) {
        return ReflectionHelpers.getField(model, "aiTask");
    }

    private static Queue<AIAction> queue(Model model) {
        return ReflectionHelpers.getField(task(model), "queue");
    }

    /**
     * Streams the queue without removing anything, giving text such as "LOCK_DICE 1,
     * EVALUATE_SCORE 3"; step can still consume the same actions afterwards.
     */
    private static String plan(Model model) {
        return queue(model).stream().map(a -> a.getAction() + " " + a.getIndex()).collect(Collectors.joining(", "));
    }

    /** Performs the next queued action, as onProgressUpdate does. */
    private static void step(Model model) {
        // poll removes the head first, so a later peek sees the action after the one just
        // performed.
        AIAction action = queue(model).poll();
        ReflectionHelpers.callInstanceMethod(task(model), "evaluateAction", ClassParameter.from(AIAction.class, action));
    }

    @Test
    public void aStraightOrThreePairsLockAllSixAndRollSixFreshDice() {
        // A straight and three pairs (5, 1 and 3 twice each) must both give the same plan: all six
        // locked and EVALUATE_SCORE 0.
        for (int[] hand : new int[][]{{1, 2, 3, 4, 5, 6}, {5, 1, 3, 3, 1, 5}}) {
            Model model = cpuOnTurn(1);
            place(model, rollsTo(hand));
            model.performRoll(app, CPU);
            // The EVALUATE_SCORE index matches the dice left to roll: here 6 - 6 = 0, and below 6
            // - 3 = 3, 6 - 1 = 5 and 6 - 3 - 1 = 2.
            assertEquals("LOCK_DICE 1, LOCK_DICE 2, LOCK_DICE 3, LOCK_DICE 4, LOCK_DICE 5, LOCK_DICE 6, EVALUATE_SCORE 0", plan(model));
            // Seven steps perform the six locks and the evaluation, which leaves ROLL_DICE at the
            // head.
            for (int i = 0; i < 7; i++) {
                step(model);
            }
            assertEquals(ActionType.ROLL_DICE, queue(model).peek().getAction());
            int points = model.getUnbankedPoints();
            step(model);
            // The new roll either adds to the unbanked points or ends with the turn shifted.
            assertTrue(model.getUnbankedPoints() >= points || model.isTurnShifted());
            assertEquals(DieState.ROLLABLE, model.getDiceState(1));
        }
    }

    @Test
    public void theCpuLocksSetsAndScoringSinglesAndFallsBackOnOneDie() {
        Model model = cpuOnTurn(1);
        place(model, rollsTo(3, 1, 3, 2, 3, 6));
        model.performRoll(app, CPU);
        // The three 3s lock as a set; the lone 1 at index 2 is left out of the plan.
        assertEquals("LOCK_DICE 1, LOCK_DICE 3, LOCK_DICE 5, EVALUATE_SCORE 3", plan(model));

        model = cpuOnTurn(1);
        place(model, rollsTo(4, 1, 4, 5, 4, 1));
        model.performRoll(app, CPU);
        // Every die scores (three 4s, two 1s and a 5), so all six lock.
        assertEquals("LOCK_DICE 1, LOCK_DICE 3, LOCK_DICE 5, LOCK_DICE 2, LOCK_DICE 4, LOCK_DICE 6, EVALUATE_SCORE 0", plan(model));

        model = cpuOnTurn(1);
        place(model, rollsTo(2, 5, 1, 4, 6, 1));
        model.performRoll(app, CPU);
        // With no set, only the 1 at index 3 is locked, although a 5 and another 1 also show.
        assertEquals("LOCK_DICE 3, EVALUATE_SCORE 5", plan(model));

        model = cpuOnTurn(1);
        place(model, die(2, DieState.LOCKED), die(2, DieState.LOCKED), die(2, DieState.LOCKED), rollsTo(5), rollsTo(5), rollsTo(5));
        model.performRoll(app, CPU);
        // Dice that are already LOCKED get no action; only the three new 5s are locked.
        assertEquals("LOCK_DICE 4, LOCK_DICE 5, LOCK_DICE 6, EVALUATE_SCORE 0", plan(model));

        model = cpuOnTurn(1);
        place(model, die(5, DieState.MARKED), die(5, DieState.MARKED), die(5, DieState.MARKED), rollsTo(5), rollsTo(5), rollsTo(1));
        model.performRoll(app, CPU);
        // The MARKED 5s are not locked again; only the rolled dice at indices 4 to 6 are.
        assertEquals("LOCK_DICE 4, LOCK_DICE 5, LOCK_DICE 6, EVALUATE_SCORE 0", plan(model));
    }

    /** Whether the CPU rolls on with two dice left after locking a 1 onto roundScore points. */
    private boolean rollsOn(int difficulty, int roundScore, boolean behindInFinalRound) {
        Model model = cpuOnTurn(difficulty);
        ReflectionHelpers.setField(model, "roundScore", roundScore);
        if (behindInFinalRound) {
            // An opponent at 10200 recorded as firstTo10k puts the CPU behind in the final round.
            model.getPlayer(1).setScore(10200);
            ReflectionHelpers.setField(model, "firstTo10k", model.getPlayer(1));
        }
        // With three dice locked and rolls of 1, 2 and 3, only the 1 at index 4 is locked, which
        // leaves two dice.
        place(model, die(2, DieState.LOCKED), die(3, DieState.LOCKED), die(4, DieState.LOCKED), rollsTo(1), rollsTo(2), rollsTo(3));
        model.performRoll(app, CPU);
        assertEquals("LOCK_DICE 4, EVALUATE_SCORE 2", plan(model));
        step(model);
        step(model);
        // After the lock and the evaluation, the head of the queue holds the decision: ROLL_DICE
        // to go on, CHECK_BANK to stop.
        ActionType next = queue(model).peek().getAction();
        assertTrue(next == ActionType.ROLL_DICE || next == ActionType.CHECK_BANK);
        return next == ActionType.ROLL_DICE;
    }

    @Test
    public void harderCpusRollOnLongerAndACpuBehindInTheFinalRoundRollsOn() {
        // Difficulty 0 stops at 50, difficulty 1 goes on at 50 but stops at 100, and difficulty 2
        // goes on at 100; a CPU behind in the final round goes on at 100 even at difficulty 0.
        assertFalse(rollsOn(0, 50, false));
        assertTrue(rollsOn(1, 50, false));
        assertFalse(rollsOn(1, 100, false));
        assertTrue(rollsOn(2, 100, false));
        assertTrue(rollsOn(0, 100, true));
    }
}
