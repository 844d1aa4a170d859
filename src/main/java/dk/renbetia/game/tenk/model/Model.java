package dk.renbetia.game.tenk.model;

import android.content.Context;

import dk.renbetia.game.model.Dice;
import dk.renbetia.game.model.Dice.DieState;
import dk.renbetia.game.model.Player;
import dk.renbetia.game.model.PlayerIdentifier;
import dk.renbetia.game.tenk.R;
import dk.renbetia.game.tenk.event.GameEvent;
import dk.renbetia.game.tenk.event.GameEvent.GameEventType;
import dk.renbetia.game.tenk.event.GameEventListener;
import dk.renbetia.game.tenk.util.AITask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Game state and rules for ten thousand with six dice. Every per-value array has 7 slots indexed
 * by die value 1..6, and index 0 is never used. Turn actions check the caller's id against the
 * current player.
 */
public class Model implements Serializable
{
	/** Generated serial version UID */
	private static final long serialVersionUID = -7171615451006766728L;
	
	/** The ai doing all the task during a CPU bout */
	// Must be transient since the Model will cause
	// errors if serialized
	private transient AITask aiTask;
	
	/** Represent the dices used to gain points during a game */
	// Right now we only support 6 dices during a game of 10k
	private Dice[] dice;
	
	/** For each die value, true if a set of that value has been claimed this round */
	private boolean[] setsClaimed;
	
	/**
	 * Points scored in earlier rolls of this turn. Dice still MARKED are added on top by
	 * getUnbankedPoints. It is reset on every turn change, so a zonk loses it.
	 */
	private int roundScore;
	
	/** The players playing the game */
	private ArrayList<Player> players;
	
	private Player currentPlayer;
	/**
	 * First player whose bank reached 10000. Non-null means the final round is running, and it
	 * ends when the turn comes back to this player.
	 */
	private Player firstTo10k;
	private Player winner;
	
	/** Indicates whether this game is versus the computer or not */
	private boolean gameVsCpu;
	
	/** Indicates the computer difficulty (Easy/Hard) */
	private int gameCpuDifficulty;
	
	/**
	 * Created fresh in startGame, or in refreshOnLoad if it is missing after loading.
	 */
	private GameStatistics stats;
	
	/** List of listeners who wants to hear about events fired by the model */
	private transient ArrayList<GameEventListener> listeners = null;
	
	/**
	 * True between turns. The next action must be a roll, and lock, unlock and bank are refused
	 * until then.
	 */
	private boolean turnShifted;
	
	/**
	 * When set, marked dice holding three or more of one value block banking until the next roll.
	 */
	private boolean ruleConfirm;

	/**
	 * When set, a player with 9000 or more banked may bank only if the total reaches 10000.
	 */
	private boolean rule9k;
	
	/**
	 * When set, at least 300 unbanked points are needed to bank.
	 */
	private boolean ruleMin;

	/**
	 * When set, a player below 1000 banked needs 1000 unbanked to bank.
	 */
	private boolean ruleOpen;
	
	private boolean gameActive;
	
	/**
	 * Standard constructor for a new Model
	 */
	public Model()
	{
		// initialize model variables
		gameActive = false;
		
		// prepare dices
		dice = new Dice[6];
		for (int i = 0; i < dice.length; i++)
		{
			// The i * 10 offset gives each die its own seed even within one millisecond: t, t+10,
			// ..., t+50.
			dice[i] = new Dice(System.currentTimeMillis() + i * 10, 6, 1, DieState.ROLLABLE);
		}
	
	}
	
	/**
	 * With playerVsCpu the first name is the human and every later name a CPU player. On failure
	 * an INVALID_ACTION event is fired and gameActive is left unchanged, though stats have already
	 * been reset.
	 */
	public void startGame(Context activityContext, String[] playerNames, boolean playerVsCpu, int cpuDifficulty, boolean ruleConfirm, boolean rule9k, boolean ruleMin, boolean ruleOpen)
	{
		stats = new GameStatistics();
		
		// if no player names were supplied exit and give notice
		if (playerNames == null || playerNames.length < 1)
		{
			fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_error_need_names)));
			return;
		}

		gameVsCpu = playerVsCpu;
		gameCpuDifficulty = cpuDifficulty;
		
		// spawn thread with AI for cpu games
		if (playerVsCpu)
		{
			// model object as listener, a seed of -1 and the chosen difficulty
			aiTask = new AITask(activityContext, this, -1, gameCpuDifficulty);
		}
		
		// prepare players
		players = new ArrayList<Player>();
		for (int i = 0; i < playerNames.length; i++)
		{
			if (playerVsCpu && i > 0)
			{
				// it's the computer player
				try {
					players.add(new Player(playerNames[i], Player.Type.CPU, -1));
				} catch (Exception e)
				{
					fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_error_need_names)));
					return;
				}
			} else {
				try {
					players.add(new Player(playerNames[i], Player.Type.HUMAN, 1));
				} catch (Exception e)
				{
					fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_error_need_names)));
					return;
				}
			}
			
			
		}
		
		// pick random start player
		currentPlayer = players.get((int) (Math.random() * players.size()));
		
		firstTo10k = null;
		winner = null;
		
		// setup rules
		this.ruleConfirm = ruleConfirm;
		this.rule9k = rule9k;
		this.ruleMin = ruleMin;
		this.ruleOpen = ruleOpen;
		
		gameActive = true;
		turnShifted = true; // true so the player doesn't throw the dices immediately
		roundScore = 0;
		
		// One flag per die value 1..6.
		setsClaimed = new boolean[]{false, false, false, false, false, false, false};
		
		// kick off computer behavior
		if (aiTask != null)
		{
			aiTask.execute();
		}
		
		fireGameEvent(new GameEvent(this, GameEventType.GAME_STARTED, activityContext.getResources().getString(R.string.toast_game_start)));
	}
	
	/**
	 * The caller check comes first, so a wrong caller is refused even when the game is already
	 * over. Success fires no event; nextPlayer fires GAME_FINISHED before calling this.
	 */
	public void endGame(Context activityContext, PlayerIdentifier id)// make sure that only the currentPlayer can end the game
	{
		if (id.getPlayerId() != currentPlayer.getPlayerId())
		{
			fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_illegal_caller)));
			return;
		}
		
		// only if game is active
		if (gameActive)
		{
			gameActive = false;
			
			// destroy AI Task if used
			if (aiTask != null)
			{
				aiTask.cancel(true);
				aiTask = null;
			}
		} else {
			fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_error_game_cannot_end)));
		}
		
	}
	
	/**
	 * Order matters. Marked dice are scored and their sets recorded before the roll, because
	 * rollDice turns every non-rollable die LOCKED, after which they no longer count as MARKED.
	 */
	public void performRoll(Context activityContext, PlayerIdentifier id)
	{
		if (canRoll(id))
		{
			turnShifted = false;
			
			// process points of marked dices in the beginning of the round to avoid
			// complications with the need to have a police investigation after the round is over
			roundScore += pointsMarked();
			
			// count the marked dices per value to find which sets
			// have been claimed this round
			int[] boughtInNum = new int[]{0, 0, 0, 0, 0, 0, 0};
			
			for (int i = 0; i < dice.length; i++)
			{
				if (dice[i].getState() == DieState.MARKED)
				{
					boughtInNum[dice[i].getValue()]++;
				}
			}
			
			// if a value is present 3 times or more
			// then remember that the set has been claimed
			// start loop at 1 (since there are no 0 die)
			for (int i = 1; i < boughtInNum.length; i++)
			{
				if (boughtInNum[i] >= 3)
				{
					// A claimed value makes pointsInState start its count at 2, so one later die
					// of that value is worth one more die of the set.
					setsClaimed[i] = true;
				}
			}
			
			// if all dices are marked, reset the States so they become rollable again
			// also reset all the sets that are claimed (again)
			if (isAllDicesUsed())
			{
				// all dices marked, lets make them rollable again
				for (int i = 0; i < dice.length; i++)
				{
					// No die is left rollable, so all six are rolled again and sets may be claimed
					// anew.
					dice[i].setState(DieState.ROLLABLE);
				}
				
				// reset all sets
				for (int i = 1; i < setsClaimed.length; i++)
				{
					setsClaimed[i] = false;
				}
			}
			
			// roll all rollable dices
			for (int i = 0; i < dice.length; i++)
			{
				if (currentPlayer.getType() == Player.Type.HUMAN)
				{
					if (dice[i].getState() == DieState.ROLLABLE)
					{
						stats.addDiceRolled(1);
					}
				}
				// After this loop MARKED is empty, and LOCKED holds everything marked before the
				// roll.
				dice[i].rollDice();
			}
			
			// check if the loss / zonk condition is present
			if (canMakePoints())
			{
				fireGameEvent(new GameEvent(this, GameEventType.DICES_ROLLED, activityContext.getResources().getString(R.string.toast_dice_rolled)));
			} else {
				// No scoring combination in the fresh dice. nextPlayer drops roundScore, so the
				// whole turn's points are lost.
				nextPlayer(activityContext, id);
				fireGameEvent(new GameEvent(this, GameEventType.TURN_ENDED, activityContext.getResources().getString(R.string.toast_turn_ended)));
			}
		} else {
			fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_error_rolling_not_valid)));
		}
	}
	
	/**
	 * Mid-turn, a re-roll needs at least one die marked since the last roll, and those dice must
	 * all score. That means a straight, three pairs, or 2s, 3s, 4s and 6s only in groups of three
	 * unless that set is claimed. Single 1s and 5s pass. Marked {1, 5} passes; {1, 2} fails.
	 */
	public boolean canRoll(PlayerIdentifier id)
	{
		// check the obvious
		if (!gameActive) return false;
		
		// check if it's the right player rolling
		if (id.getPlayerId() != currentPlayer.getPlayerId()) return false;
		
		// a new turn always starts with a roll
		if (turnShifted) return true;
		
		// check if there are currently locked dices
		int[] dieVals = new int[]{0, 0, 0, 0, 0, 0, 0};
		int locked = 0;
		
		for (int i = 0; i < dice.length; i++)
		{
			if (dice[i].getState() == DieState.MARKED)
			{
				dieVals[dice[i].getValue()]++;
				locked++;
			}
		}
		
		// is it possible to make a one straight?
		if (dieVals[1] == 1 && dieVals[2] == 1 && dieVals[3] == 1 && dieVals[4] == 1 && dieVals[5] == 1 && dieVals[6] == 1)
		{
			return true;
		} else {
			int twins = 0;
			for (int i = 1; i < dieVals.length; i++)
			{
				if (dieVals[i] == 2)
				{
					twins++;
				}
			}
			
			// is it possible to make three pairs?
			if (twins == 3)
			{
				return true;
			} else 
			// lets see if any of the locks blocked for making up to 3 pairs, since
			// we are unable to claim what we previously have claimed this round
			{
			
				if (locked > 0)
				{
					if ((!setsClaimed[2] && (dieVals[2] > 0 && dieVals[2] < 3)) ||
							(!setsClaimed[3] && (dieVals[3] > 0 && dieVals[3] < 3)) ||
							(!setsClaimed[4] && (dieVals[4] > 0 && dieVals[4] < 3)) ||
							(!setsClaimed[6] && (dieVals[6] > 0 && dieVals[6] < 3)))
					{
						return false;
					}
				} else {
					// Nothing marked since the last roll, so the re-roll is refused.
					return false;
				}
				
			}
		}
		
		return true;
	}
	
	/**
	 * Claimed values start at a count of 2, and sets score only dice beyond the second. Three 4s
	 * give 400, four 4s give 800, three 1s give 1000, and with 4s claimed one more 4 gives 400.
	 * Singles score 100 per 1 and 50 per 5, only below three and when unclaimed. A straight (1000)
	 * or three pairs (750) replaces all other points.
	 */
	private int pointsInState(DieState requiredState)
	{
		int points = 0;
	
		// sets already claimed this round count as a pair, so a further
		// die of the same value extends the set
		
		// setup work arrays
		int[] dieVals = new int[]{0, 0, 0, 0, 0, 0, 0};
		
		for (int i = 1; i < setsClaimed.length; i++)
		{
			if (setsClaimed[i])
			{
				dieVals[i] = 2;
			}
		}
		
		// count the dices in the required state and place them in the array
		for (int i = 0; i < dice.length; i++)
		{
			// only if they are in the required state
			if (dice[i].getState() == requiredState)
			{
				dieVals[dice[i].getValue()]++;
			}
		}
		
		// first we check for the special cases
		// one straight
		if (dieVals[1] == 1 && dieVals[2] == 1 && dieVals[3] == 1 && dieVals[4] == 1 && dieVals[5] == 1 && dieVals[6] == 1)
		{
			return 1000;
		} else {
			// three pairs
			int twins = 0;
			
			for (int i = 1; i < dieVals.length; i++)
			{
				if (dieVals[i] == 2)
				{
					twins++;
				}
			}
			
			if (twins == 3)
			{
				return 750;
			} else {
				
				// then check for sets
				for (int i = 1; i < dieVals.length; i++)
				{
					if (dieVals[i] >= 3)
					{
						// every die beyond the second one adds the value of the set
						
						if (i == 1)
						{
							points += (dieVals[i] - 2) * 1000;
						} else {
							points += (dieVals[i] - 2) * i * 100;
						}
					}
				}
				
				// then check for single 1s and 5s
				if (!setsClaimed[1] && dieVals[1] < 3)
				{
					points += dieVals[1] * 100;
				}
				
				if (!setsClaimed[5] && dieVals[5] < 3)
				{
					points += dieVals[5] * 50;
				}
			}
		}
		
		// return our hard work
		return points;
	}
	
	private int pointsMarked()
	{
		return pointsInState(DieState.MARKED);
	}
	
	/**
	 * Called after the roll, when the ROLLABLE dice are exactly the fresh dice.
	 */
	private boolean canMakePoints()
	{
		// count total points of possible rolled sets / combos
		int rollPoints = pointsInState(DieState.ROLLABLE);
		
		if (rollPoints > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Marked and locked dice both count as used.
	 */
	private boolean isAllDicesUsed()
	{
		for (int i = 0; i < dice.length; i++)
		{
			if (dice[i].getState() == DieState.ROLLABLE)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Ignored unless id is the current player. Clears the turn's score, dice and claimed sets,
	 * then passes the turn in list order. When the game is decided instead, currentPlayer is kept,
	 * so the endGame call below passes its caller check.
	 */
	private void nextPlayer(Context activityContext, PlayerIdentifier id) // just make sure we fill out the PlayerIdentifier, instead of using currentPlayer and accepting the risk that this could change and ruining the player change
	{
		// verify that the requested player can switch turns
		if (id.getPlayerId() != currentPlayer.getPlayerId()) return;
		
		// time to reset some variables
		roundScore = 0;
		
		// make all dices rollable again
		for (int i = 0; i < dice.length; i++)
		{
			dice[i].setState(DieState.ROLLABLE);
		}
		
		// reset all sets
		for (int i = 1; i < setsClaimed.length; i++)
		{
			setsClaimed[i] = false;
		}
		
		// grab next player
		Player nextPlayer = players.get((players.indexOf(currentPlayer) + 1) % players.size());
		boolean doSwitch = true;
		
		// mark the turn as shifted so the next turn starts with a roll
		turnShifted = true;
		
		// should we shift turn, or should we declare a winner?
		if (null != firstTo10k) // this is the final round now!
		{
			// With a single player the next player is firstTo10k itself, so the game ends as soon
			// as 10000 is banked.
			if (nextPlayer.equals(firstTo10k)) // the turn is back at the first to reach 10k, so the final round is over
			{
				// start with the first player to reach 10000
				winner = firstTo10k;
				
				// determine if that's really the case!
				for (int i = 0; i < players.size(); i++)
				{
					// if another player has a higher score, then that player is the winner
					if (players.get(i).getScore() > winner.getScore())
					{
						// Only a strictly higher score replaces the leader. firstTo10k wins a tie,
						// and among tied others the earliest in the list wins.
						winner = players.get(i);
					}
				}
				
				// Fires before the caller's own POINTS_BANKED or FINAL_ROUND_START event.
				fireGameEvent(new GameEvent(this, GameEventType.GAME_FINISHED, String.format(activityContext.getResources().getString(R.string.toast_winner_is), winner.getName(), winner.getScore())));
				endGame(activityContext, id);
				doSwitch = false;
			}
		}
		
		if (doSwitch)
		{
			currentPlayer = nextPlayer;
		}
	}
	
	/**
	 * Marked dice are scored into roundScore before banking. Messages are formatted before
	 * nextPlayer, because currentPlayer changes there.
	 */
	public void performBank(Context activityContext, PlayerIdentifier id)
	{
		if (canBank(id))
		{
			roundScore += pointsMarked();
			
			// For example, 9700 banked plus a roundScore of 450 gives 10150, which starts the
			// final round.
			int updatedScore = currentPlayer.getScore() + roundScore;
			currentPlayer.setScore(updatedScore);
			
			// track statistics for human players only (not for CPUs)
			if (currentPlayer.getType() == Player.Type.HUMAN)
			{
				if (roundScore > stats.getHighestRound())
					stats.setHighestRound(roundScore);
			}
			
			// Only the first bank reaching 10000 starts the final round; later ones are regular
			// banks.
			if (updatedScore >= 10000 && null == firstTo10k) // is this the first to ever pass 10000?
			{
				// remember who started the final round
				firstTo10k = currentPlayer;
				
				// notify of last round
				String msg = String.format(activityContext.getResources().getString(R.string.toast_final_round_start), currentPlayer.getName());
				
				nextPlayer(activityContext, id);
				fireGameEvent(new GameEvent(this, GameEventType.FINAL_ROUND_START, msg));
			} else {
				// regular bank
				String msg = String.format(activityContext.getResources().getString(R.string.toast_points_banked), currentPlayer.getName(), roundScore, updatedScore);
				
				nextPlayer(activityContext, id);
				fireGameEvent(new GameEvent(this, GameEventType.POINTS_BANKED, msg));
			}
		} else {
			fireGameEvent(new GameEvent(this, GameEventType.INVALID_ACTION, activityContext.getResources().getString(R.string.toast_error_bank_not_valid)));
		}
	}
	
	/**
	 * Needs a roll this turn and points in the dice marked since it. The house rules then add
	 * limits: with ruleOpen, a player at 0 holding 950 unbanked must keep rolling.
	 */
	public boolean canBank(PlayerIdentifier id)
	{
		// check the obvious
		if (!gameActive) return false;
		
		// check if it's the right player rolling
		if (id.getPlayerId() != currentPlayer.getPlayerId()) return false;
		
		// check if turn has shifted and we can't bank
		if (turnShifted) return false;
		
		// check if score is above zero (marked dices)
		// and then local rules
		if (pointsMarked() > 0)
		{
			// 300 limit rule?
			if (ruleMin)
			{
				if (getUnbankedPoints() < 300)
					return false;
			}
			
			// open first round rule?
			if (ruleOpen)
			{
				if (currentPlayer.getScore() < 1000 && getUnbankedPoints() < 1000)
					return false;
			}
			
			// open up the 9k rule?
			if (rule9k)
			{
				// With 9200 banked, 700 unbanked is refused (9900) and 800 is allowed (10000).
				if (currentPlayer.getScore() >= 9000 && (currentPlayer.getScore() + getUnbankedPoints()) < 10000)
					return false;
			}
			
			// are we on a confirm session?
			if (ruleConfirm)
			{
				// a marked set of three or more has to be confirmed
				// by another roll before it can be banked
				
				// array for registering value id's (0 is not used since there
				// is no such thing as a 0 die (all die values start at 1)
				int[] boughtInNum = new int[]{0, 0, 0, 0, 0, 0, 0};
				
				// count marked dices
				for (int i = 0; i < dice.length; i++)
				{
					if (dice[i].getState() == DieState.MARKED)
					{
						boughtInNum[dice[i].getValue()]++;
					}
				}
				
				// is a three of a kind or more marked?
				// if so then we can't bank!
				for (int i = 1; i < boughtInNum.length; i++)
				{
					if (boughtInNum[i] >= 3)
					{
						// Stays blocked until the next roll has scored these dice into roundScore.
						return false;
					}
				}
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Marks a ROLLABLE die for scoring. MARKED dice and LOCKED ones from earlier rolls are
	 * refused. Refusals return false without an event.
	 */
	public boolean performLock(Context activityContext, int dieNum, PlayerIdentifier id)
	{
		// verify that current player was the one locking
		if (id.getPlayerId() != currentPlayer.getPlayerId())
		{
			// not a valid move
			return false;
		}
		
		// keep us from locking before we roll
		if (turnShifted)
		{
			// not a valid move
			return false;
		}
		
		// check that dice is within bounds (since we might fire requests from GUI views)
		if (dieNum < 1 || dieNum > dice.length)
			return false;
		
		// dieNum is 1-based; die 1 is dice[0].
		Dice die = dice[dieNum-1];
		
		// check that dice isn't already processed
		if (die.getState() == DieState.ROLLABLE)
		{
			// this dice is now marked which means that is locked away for now
			die.setState(DieState.MARKED);
			fireGameEvent(new GameEvent(this, GameEventType.DICE_LOCKED, String.format(activityContext.getResources().getString(R.string.toast_die_locked), dieNum)));
			return true;
		} 

		return false;
		
	}
	
	/**
	 * Returns a die marked since the last roll to ROLLABLE. LOCKED dice stay locked.
	 */
	public boolean performUnlock(Context activityContext, int dieNum, PlayerIdentifier id)
	{
		// verify that current player was the one unlocking
		if (id.getPlayerId() != currentPlayer.getPlayerId())
		{
			// not a valid move
			return false;
		}
		
		// keep us from unlocking before we roll
		if (turnShifted)
		{
			// not a valid move
			return false;
		}
		
		// check that dice is within bounds (since we might fire requests from GUI views)
		if (dieNum < 1 || dieNum > dice.length)
			return false;
			
		Dice die = dice[dieNum-1];
			
		// only marked dices can be unlocked
		if (die.getState() == DieState.MARKED)
		{
			// this dice is now rollable again
			die.setState(DieState.ROLLABLE);
			fireGameEvent(new GameEvent(this, GameEventType.DICE_UNLOCKED, String.format(activityContext.getResources().getString(R.string.toast_die_unlocked), dieNum)));
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * True while any die is still rollable after the turn's first roll.
	 */
	public boolean canLock(PlayerIdentifier id)
	{
		// check the obvious
		if (!gameActive) return false;
		
		// check if it's the right player rolling
		if (id.getPlayerId() != currentPlayer.getPlayerId()) return false;
		
		// keep us from locking before we roll
		if (turnShifted) return false;
		
		for (int i = 0; i < dice.length; i++)
		{
			if (dice[i].getState() == DieState.ROLLABLE)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * registers a listener for this model.
	 * it will notify of any action taken in this model
	 * 
	 * @param gel The GameEventListener in charge of receiving info about this model
	 */
	public void addGameEventListener(GameEventListener gel)
	{
		if (null == listeners)
		{
			// listeners is transient, so after loading it is null until a listener registers
			// again.
			listeners = new ArrayList<GameEventListener>();
		}
		
		listeners.add(gel);
	}
	
	/**
	 * Removes a Listener from this class, that is it unsubscribes from
	 * any events fired in the model. This makes it easy to deregister listeners
	 * when the listener isn't altogether no longer going to use the model, but rather
	 * have switched focus for the time being.
	 * 
	 * @param gel The GameEventListener to be removed
	 */
	public void removeGameEventListener(GameEventListener gel)
	{
		if (null != listeners)
		{
			listeners.remove(gel);
		}
	}
	
	/**
	 * Fires an Event thrown by this model
	 * 
	 * @param evt The event object describing what to send to the listeners
	 */
	private void fireGameEvent(GameEvent evt)
	{
		// With no listeners, events are dropped, such as GAME_STARTED from refreshOnLoad when
		// nobody registered first.
		if (listeners != null)
		{
			for (GameEventListener gel : listeners)
			{
				gel.gameEventReceived(evt);
			}
		}
	}
	
	/**
	 * CPU (AI) related actions
	 */
	public boolean isGameVsCpu()
	{
		return gameVsCpu;
	}
	
	/**
	 * Game related actions
	 */
	public GameStatistics getStatistics()
	{
		if (stats != null)
		{
			// A copy, so callers cannot change the live counters.
			return (GameStatistics) stats.clone();
		} else {
			return new GameStatistics();
		}
	}
	
	public boolean isGameActive()
	{
		return gameActive;
	}
	
	/**
	 * Player number related actions
	 */
	public int getPlayerScore(int playerNum)
	{
		if (null == players) return 0;
		
		// only if player number is within players
		if (playerNum >= 1 && playerNum <= players.size())
		{
			return players.get(playerNum-1).getScore();
		}
		
		return 0;
	}
	
	public String getPlayerName(int playerNum)
	{
		if (null == players)
			return "";
		
		// only if player number is within players
		if (playerNum >= 1 && playerNum <= players.size())
		{
			return players.get(playerNum-1).getName();
		}
		
		return "";
	}
	
	/**
	 * Die number related actions
	 */
	public int getDiceValue(int diceNum)
	{
		if (diceNum < 1 || diceNum > dice.length)
			return 0;
		
		return dice[diceNum-1].getValue();
	}
	
	public DieState getDiceState(int diceNum)
	{
		if (diceNum < 1 || diceNum > dice.length)
			return null;
		
		return dice[diceNum-1].getState();
	}
	
	public boolean isDiceSelectable(int diceNum)
	{
		if (diceNum < 1 || diceNum > dice.length)
			return false;
		
		// keep us from locking before we roll
		if (turnShifted) return false;
		
		// LOCKED dice from earlier rolls cannot be chosen. MARKED ones can, so they can be
		// unlocked.
		return getDiceState(diceNum) != DieState.LOCKED;
	}
	
	/**
	 * General actions
	 */
	public boolean[] getSetsClaimed()
	{
		return setsClaimed.clone();
	}
	
	public int getUnbankedPoints()
	{
		// For example, 300 from earlier rolls plus a marked 1 and 5 (150) gives 450.
		return roundScore + pointsMarked();
	}
	
	public Player getCurrentPlayer()
	{
		// A copy, so changing it does not reach the game.
		return (Player) currentPlayer.clone();
	}
	
	public Player getWinner()
	{
		if (winner != null)
		{
			return (Player) winner.clone();
		} else {
			return null;
		}
	}
	
	public int getNoOfPlayers()
	{
		return players.size();
	}

	public boolean isTurnShifted()
	{
		return turnShifted;
	}
	
	public boolean isLastRound()
	{
		return firstTo10k != null;
	}
	
	public Player getPlayer(int playerNum)
	{
		if (null == players) return null;
		
		// only if player number is within players
		if (playerNum >= 1 && playerNum <= players.size())
		{
			return players.get(playerNum-1);
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the model after loading: statistics if absent, player references, and a fresh AI
	 * task for CPU games. Listeners must be added before this call to receive GAME_STARTED.
	 */
	public void refreshOnLoad(Context activityContext)
	{
		// first off we make sure that any new fields
		// added to the model is properly initialized
		if (stats == null)
			stats = new GameStatistics();
		
		// point the current player at the matching instance in the player list
		for (int i = 1; i <= getNoOfPlayers(); i++)
		{
			// Matching uses Player.equals on a copy. Afterwards currentPlayer is the list entry
			// itself, so setScore on it updates the list.
			if (getCurrentPlayer().equals(getPlayer(i)))
			{
				currentPlayer = getPlayer(i);
			}
		}
		
		// point the first to 10k player at the matching instance in the player list
		if (firstTo10k != null)
		{
			for (int i = 1; i <= getNoOfPlayers(); i++)
			{
				if (firstTo10k.equals(getPlayer(i)))
				{
					firstTo10k = getPlayer(i);
				}
			}
		}
		
		if (isGameVsCpu())
		{
			// spawn thread with AI for cpu games
			// model object as listener, a seed of -1 and the chosen difficulty
			aiTask = new AITask(activityContext, this, -1, gameCpuDifficulty);
			aiTask.execute();
		}
		
		fireGameEvent(new GameEvent(this, GameEventType.GAME_STARTED, activityContext.getResources().getString(R.string.toast_game_start)));
	}

	/**
	 * refreshOnLoad starts a new AI task for CPU games.
	 */
	public void pauseGame()
	{
		// stop the AI task if it is running
		if (aiTask != null)
		{
			aiTask.cancel(true);
			aiTask = null;
		}
	}

}
