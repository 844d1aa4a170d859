/*
 * Immutable description of one CPU step: the kind of step, a pause in milliseconds, and an integer
 * whose meaning depends on the kind.
 */
package dk.renbetia.game.tenk.util;

/**
 * One step of the CPU player, queued by AITask and performed on the main thread.
 */
public class AIAction {

    /**
     * The kinds of step the CPU takes.
     */
    public enum ActionType { WAIT, ROLL_DICE, LOCK_DICE, BANK, CHECK_BANK, EVALUATE_SCORE }

    private final ActionType action;

    /**
     * Milliseconds that doInBackground sleeps after the action.
     */
    private final int delay;

    /**
     * The die number for LOCK_DICE, the count of dice left to roll for EVALUATE_SCORE.
     */
    private final int index;

    public AIAction(ActionType action, int delay) {
        // Leaves index at 0 for kinds that do not read it.
        this(action, delay, 0);
    }

    public AIAction(ActionType action, int delay, int index) {
        this.action = action;
        this.delay = delay;
        this.index = index;
    }

    public ActionType getAction() {
        return action;
    }

    public int getDelay() {
        return delay;
    }

    public int getIndex() {
        return index;
    }
}
