/*
 * Represents one participant with a fixed name, kind and player id, plus a banked score. Only the
 * score has a setter. Identity is the three fixed fields, which equals and hashCode both use, so
 * hash-based lookups keep working while the score changes.
 */
package dk.renbetia.game.model;

import java.io.Serializable;

/**
 * A player in a game, human or CPU, with a name, a player id and the banked score.
 */
public class Player implements PlayerIdentifier, Cloneable, Serializable
{
	/** Generated serial version UID */
	private static final long serialVersionUID = 4182634085349572817L;
	
	/** An enumeration of the kinds of player */
	public enum Type { HUMAN, CPU }
	
	/** The name shown for the player */
	private String name;
	
	/** Whether a person or the computer plays */
	private Type type;
	
	/** The id that the acting PlayerIdentifier must answer */
	private int playerId;
	
	/** The banked score */
	private int score;
	
	/**
	 * Constructor for creating a new player with no score
	 * @throws IllegalArgumentException if the name is null or empty
	 */
	public Player(String name, Type type, int playerId)
	{
		// Rejects a null or empty name before any field is set. The type is taken as given, and
		// the score starts at the int default of 0.
		if (name == null || name.isEmpty())
			throw new IllegalArgumentException("A player needs a name");
		
		this.name = name;
		this.type = type;
		this.playerId = playerId;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Type getType()
	{
		return type;
	}
	
	@Override
	public int getPlayerId()
	{
		return playerId;
	}
	
	public int getScore()
	{
		return score;
	}
	
	public void setScore(int score)
	{
		this.score = score;
	}
	
	/**
	 * Creates a copy of this player, score included
	 */
	@Override
	public Object clone()
	{
		// Builds the copy through the constructor rather than Object.clone, so it passes the same
		// name check, then copies the score separately.
		Player clone = new Player(name, type, playerId);
		clone.setScore(score);
		return clone;
	}
	
	/**
	 * Players are equal when name, type and player id match; the score is left out, so a copy
	 * still finds its entry in the player list after the score changed.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Player))
			return false;
		
		Player player = (Player) obj;
		return name.equals(player.name) && type == player.type && playerId == player.playerId;
	}
	
	@Override
	public int hashCode()
	{
		// Mixes the same three fields as equals. For example, a name hash of 10, a type hash of 3
		// and id 2 give (10 * 31 + 3) * 31 + 2 = 9705, and int overflow wraps silently.
		return (name.hashCode() * 31 + type.hashCode()) * 31 + playerId;
	}
}
