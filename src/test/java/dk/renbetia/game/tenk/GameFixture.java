/*
 * Test helper that lets the tests fix what dice show and drive the app's screens. Dice are chosen
 * by seed: rollsTo searches seeds until a fresh java.util.Random's first nextInt(6) + 1 gives the
 * wanted face. place then swaps the resulting array into the model's private dice field before the
 * next roll. CPU turns stay deterministic because every AsyncTask is held in heldTasks until a
 * test releases the newest one on its own thread. After that, idleUntil alternates short sleeps
 * with idling the main looper. holdBackgroundTasks must run before the screens that start AITask
 * are built.
 */
package dk.renbetia.game.tenk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import dk.renbetia.game.model.Dice;
import dk.renbetia.game.model.Dice.DieState;
import dk.renbetia.game.model.PlayerIdentifier;
import dk.renbetia.game.tenk.model.Model;
import dk.renbetia.game.tenk.ui.ActiveGameActivity;
import dk.renbetia.game.tenk.ui.NewGameActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Places chosen dice into a game and drives the app's screens for the tests. */
public final class GameFixture {

    /**
     * Acting identities for model calls: 1 acts for human players and -1 acts for the CPU, so
     * passing the wrong one on a turn is refused.
     */
    public static final PlayerIdentifier HUMAN = () -> 1;
    public static final PlayerIdentifier CPU = () -> -1;

    /** AITask background work held back here until a test starts it, so that it starts from placed dice. */
    public static final List<Runnable> heldTasks = new ArrayList<>();

    private GameFixture() {
    }

    public static void holdBackgroundTasks() {
        heldTasks.clear();
        // The override makes AsyncTask execution only add the task's work to the list, so nothing
        // runs until releaseLastTask. Clearing first drops tasks left over from an earlier test.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /** Starts the last held AITask on a thread of its own. */
    public static void releaseLastTask() {
        Thread thread = new Thread(heldTasks.get(heldTasks.size() - 1));
        // A daemon thread does not keep the JVM alive if the task is still sleeping between steps
        // when the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    public static Dice die(int value, DieState state) {
        return new Dice(0, 6, value, state);
    }

    /** A rollable die whose next roll shows the given value. */
    public static Dice rollsTo(int value) {
        long seed = 0;
        // Seeds are tried from 0 upward, so the same face always maps to the same seed. The die
        // shows 1 until it is rolled.
        while (new Random(seed).nextInt(6) + 1 != value) {
            seed++;
        }
        return new Dice(seed, 6, 1, DieState.ROLLABLE);
    }

    public static Dice[] rollsTo(int... values) {
        Dice[] dice = new Dice[values.length];
        for (int i = 0; i < values.length; i++) {
            dice[i] = rollsTo(values[i]);
        }
        return dice;
    }

    public static void place(Model model, Dice... dice) {
        // Replaces the whole array by reflection, so the order given here becomes dice 1 to 6 as
        // the screens number them.
        ReflectionHelpers.setField(model, "dice", dice);
    }

    public static Model model(ActiveGameActivity activity) {
        return ReflectionHelpers.getField(activity, "model");
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Presses a button of the dialog on screen. */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper runs what the click posted there before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Goes through the new-game screen, as a user does, and opens the game it starts. */
    public static ActivityController<ActiveGameActivity> newGame(int playersButton, int... extraClicks) {
        ActivityController<NewGameActivity> setup = Robolectric.buildActivity(NewGameActivity.class).setup();
        click(setup.get(), playersButton);
        for (int id : extraClicks) {
            click(setup.get(), id);
        }
        click(setup.get(), R.id.buttonStartGame);
        Intent next = shadowOf(setup.get()).getNextStartedActivity();
        // The setup screen is torn down before the game screen is built from the intent its start
        // button fired, as when a user leaves it.
        setup.pause().stop().destroy();
        return Robolectric.buildActivity(ActiveGameActivity.class, next).setup();
    }

    /** The player on turn rolls the given dice (one of them a 1, die 1), marks die 1 and banks. */
    public static void rollMarkBank(ActiveGameActivity game, int... values) {
        // Die 1 must be the scoring die: rollMarkBank(game, 1, 2, 2, 3, 4, 6) marks the 1 and
        // banks 100.
        place(model(game), rollsTo(values));
        click(game, R.id.buttonRoll);
        click(game, R.id.toggleDice1);
        click(game, R.id.buttonBank);
    }

    /** Lets the CPU's background task run while the main looper is idled, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Multiplying by 1000L keeps the deadline arithmetic in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives the background task time to reach its next step, and idling then runs
            // the steps it handed to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
