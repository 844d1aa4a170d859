package dk.renbetia.game.model;

/**
 * Model compares this id with the current player's id before allowing any turn action.
 */
public interface PlayerIdentifier
{
	/**
	 * Returns the player number as an identifier
	 * @return The player number
	 */
	public int getPlayerId();
	
}
