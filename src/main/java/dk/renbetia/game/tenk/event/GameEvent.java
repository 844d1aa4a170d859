/*
 * Carries one model notification to its listeners: a fixed event kind and a message for the user,
 * both set once and only read afterward.
 */
package dk.renbetia.game.tenk.event;

import java.util.EventObject;

/**
 * An event fired by the Model to its GameEventListeners, with a type and a message for the user.
 */
public class GameEvent extends EventObject
{
	/** Generated serial version UID */
	private static final long serialVersionUID = -2607433542185213512L;
	
	/** The kinds of event the model fires */
	public enum GameEventType
	{
		GAME_STARTED, DICES_ROLLED, DICE_LOCKED, DICE_UNLOCKED, POINTS_BANKED, TURN_ENDED,
		FINAL_ROUND_START, GAME_FINISHED, INVALID_ACTION
	}
	
	private final GameEventType type;
	
	private final String message;
	
	public GameEvent(Object source, GameEventType type, String message)
	{
		// EventObject rejects a null source with an IllegalArgumentException, so every event needs
		// a source.
		super(source);
		this.type = type;
		this.message = message;
	}
	
	public GameEventType getType()
	{
		return type;
	}
	
	public String getMessage()
	{
		return message;
	}
}
