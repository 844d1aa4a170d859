/*
 * Callback that Model's fireGameEvent calls with each GameEvent, once per registered listener.
 */
package dk.renbetia.game.tenk.event;

public interface GameEventListener
{
	void gameEventReceived(final GameEvent evt);
}
