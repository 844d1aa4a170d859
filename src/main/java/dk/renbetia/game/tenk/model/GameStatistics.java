package dk.renbetia.game.tenk.model;

import java.io.Serializable;

/**
 * Per-session counters. Model records rolls and banked rounds of human players only.
 */
public class GameStatistics implements Serializable, Cloneable
{
	/** The number of dice rolled, this session */
	private int diceRolled = 0;
	
	/** The highest round saved, this session */
	private int highestRound = 0;
	
	/**
	 * Getter method, retrieving number of dices rolled, this session
	 * @return The number of dices rolled, this session
	 */
	public int getDiceRolled()
	{
		return diceRolled;
	}
	
	public void setDiceRolled(int diceRolled)
	{
		this.diceRolled = diceRolled;
	}
	
	public void addDiceRolled(int diceRolled)
	{
		// Model adds 1 for each rollable die in a human player's roll.
		this.diceRolled += diceRolled;
	}
	
	/**
	 * Getter method, retrieving the highest round saved, this session
	 * @return The highest round saved, this session
	 */
	public int getHighestRound()
	{
		return highestRound;
	}
	
	public void setHighestRound(int highestRound)
	{
		this.highestRound = highestRound;
	}
	
	/**
	 * Creates a copy of these statistics
	 * @return A copy of this GameStatistics object
	 */
	@Override
	public Object clone()
	{
		// Field-by-field copy, so changing the result leaves the original untouched.
		GameStatistics clone = new GameStatistics();
		
		clone.setDiceRolled(diceRolled);
		clone.setHighestRound(highestRound);
		
		return clone;
	}
}
