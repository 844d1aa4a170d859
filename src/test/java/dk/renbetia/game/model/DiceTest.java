/*
 * Checks two behaviours of Dice. A die that is not ROLLABLE refuses to roll and ends LOCKED with
 * its value kept. Dice equal in sides, value and state count as one set key even when their first
 * constructor argument differs.
 */
package dk.renbetia.game.model;

import static org.junit.Assert.*;

import dk.renbetia.game.model.Dice.DieState;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class DiceTest {

    @Test
    public void onlyRollableDiceRollAndOthersBecomeLocked() {
        Dice marked = new Dice(7, 6, 4, DieState.MARKED);
        assertFalse(marked.rollDice());
        assertEquals(DieState.LOCKED, marked.getState());
        assertEquals(4, marked.getValue());

        Dice free = new Dice(7, 6, 4, DieState.ROLLABLE);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 600; i++) {
            assertTrue(free.rollDice());
            assertTrue(free.getValue() >= 1 && free.getValue() <= 6);
            seen.add(free.getValue());
        }
        // 600 rolls of the same die are expected to show all six faces, each within 1 to 6, while
        // it stays ROLLABLE.
        assertEquals(6, seen.size());
        assertEquals(DieState.ROLLABLE, free.getState());
    }

    @Test
    public void equalDiceAreOneKeyInAHashSet() {
        Set<Dice> dice = new HashSet<>();
        dice.add(new Dice(1, 6, 3, DieState.MARKED));
        dice.add(new Dice(2, 6, 3, DieState.MARKED));
        assertEquals(1, dice.size());
    }
}
