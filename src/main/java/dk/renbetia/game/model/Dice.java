package dk.renbetia.game.model;

import java.io.Serializable;
import java.util.Objects;
import java.util.Random;

/**
 * A die with a fixed number of sides whose value always stays in 1..sides. Its state decides
 * whether rollDice changes the value.
 */
public class Dice implements Cloneable, Serializable
{
	/** Generated serial version UID */
	private static final long serialVersionUID = 1343840412261247789L;
	
	/** An enumeration represent the different states a die can be in */
	public enum DieState { ROLLABLE, MARKED, LOCKED }
	
	/** The state of the die */
	private DieState state;
	
	/** The number of sides on the die */
	private int sides;
	
	/** The value shown on the die */
	private int value;
	
	/** The seed used for the random generator on the die */
	private long seed;
	
	/** The random generator, created from the seed in the constructor */
	private final Random rand;
	
	public Dice()
	{
		// Seeded from the clock, so two dice made in the same millisecond roll the same sequence.
		this(System.currentTimeMillis(), 6, 1, DieState.ROLLABLE);
	}
	
	/**
	 * Constructor for creating a new die with the given settings
	 */
	public Dice(long seed, int sides, int value, DieState state)
	{
		// ensure there are at least one side
		if (sides < 1)
			sides = 6;
		
		// ensure we always get a valid value
		if (value < 1 || value > sides)
			value = 1;
		
		// initialize all the private variables
		this.seed = seed;
		// Bad input is replaced, not rejected: sides 0 becomes 6, and value 9 on a six-sided die
		// becomes 1. The state is stored as given, null included.
		this.sides = sides;
		this.value = value;
		this.state = state;
		
		// prepare the random generator
		rand = new Random(seed);
	}
	
	/**
	 * Getter method for how many sides the dice has
	 * 
	 * @return How many sides the dice has
	 */
	public int getNoOfSides()
	{
		return sides;
	}
	
	/**
	 * Getter method for the dice's current value
	 * 
	 * @return The dice's current value
	 */
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Rolls the dice and randomly alters the value to another side
	 * @return True if the die were rolled, false if locked
	 */
	public boolean rollDice()
	{
		if (state == DieState.ROLLABLE)
		{
			// nextInt(sides) gives 0..sides-1, so the value stays in 1..sides.
			value = rand.nextInt(sides) + 1;
			return true;
		}
		
		// Locked, unable to roll
		state = DieState.LOCKED;
		// Any die that is not ROLLABLE becomes LOCKED here, a MARKED one included.
		return false;
	}
	
	/**
	 * Getter method for the die state: rollable, marked or locked
	 * @return The die state
	 */
	public DieState getState()
	{
		return state;
	}
	
	public void setState(DieState state)
	{
		this.state = state;
	}
	
	/**
	 * Getter method for the dice seed
	 * @return The dice seed
	 */
	public long getSeed()
	{
		return seed;
	}
	
	/**
	 * Setter method for changing the dice seed
	 * @param seed The new dice seed
	 */
	public void setSeed(long seed)
	{
		// Only the stored seed changes. rand keeps its sequence, and clone uses the new seed.
		this.seed = seed;
	}
	
	/**
	 * Creates a copy of this Dice
	 */
	@Override
	protected Object clone()
	{
		// The copy's generator restarts from the seed, so it does not continue this die's
		// sequence.
		return new Dice(getSeed(), getNoOfSides(), getValue(), getState());
	}
	
	/**
	 * Equals method for determining if two dices are equal or not
	 * Dice are considered equals if they have the same values,
	 * same state and same number of sides
	 * 
	 * @param obj The object to compare with
	 * @return Returns true if object is equal to this
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Make no assumptions to prevent unexpected errors
		if (obj != null && obj.getClass() == Dice.class)
		{
			// legal assumption since we already checked the type
			Dice dice = (Dice) obj;
			
			// The seed is ignored, so dice with different seeds can still be equal.
			if (getNoOfSides() == dice.getNoOfSides() &&
				getValue() == dice.getValue() &&
				getState() == dice.getState())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Hash code from the same fields as equals, so equal dice hash alike
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(sides, value, state);
	}
	
	/**
	 * A little string representation of the die, for debugging
	 */
	@Override
	public String toString()
	{
		return "Sides: " + sides +
				", value:" + value +
				", state:" + state +
				", seed: " + seed;
	}
}
