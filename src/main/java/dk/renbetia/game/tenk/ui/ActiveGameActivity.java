/*
 * Runs one dice game screen. It builds tables of dice buttons and images indexed by die number
 * 1–6, takes the game options, and on every resume either rebuilds a Model from JSON kept in the
 * default SharedPreferences or starts a new game. Taps on roll, bank, lock and dice go to the
 * Model's perform methods, passing this activity as the acting PlayerIdentifier. Events from the
 * model arrive in gameEventReceived, which redraws the whole screen through render and then reacts
 * by event type with toasts, a roll animation or an end-of-game dialog. onPause saves an active
 * game to preferences before calling endGame, and lifetime statistics are added to the same
 * preferences when a game finishes.
 */
package dk.renbetia.game.tenk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.gson.Gson;

import dk.renbetia.game.model.Dice;
import dk.renbetia.game.model.Player;
import dk.renbetia.game.model.PlayerIdentifier;
import dk.renbetia.game.tenk.R;
import dk.renbetia.game.tenk.event.GameEvent;
import dk.renbetia.game.tenk.event.GameEventListener;
import dk.renbetia.game.tenk.model.GameStatistics;
import dk.renbetia.game.tenk.model.Model;
import dk.renbetia.game.util.SoundManager;

/**
 * Acts as its own PlayerIdentifier, so every can/perform call to the model is made on behalf of
 * the id returned by getPlayerId.
 */
public class ActiveGameActivity extends Activity implements GameEventListener, PlayerIdentifier {

    /*
	 * This Activity handles all of the user input and rendering of information about the current state of the game
    */
	
	/* Static references */
	private ImageButton[] diceButtons;
	/**
	 * Slot 0 is 0 in all three image tables, so a die face value 1–6 indexes its drawable
	 * directly; renderDiceButtons picks a table from the die's state.
	 */
	private int[] diceImages;
	private int[] lockedDiceImages;
	private int[] diceRollImages;

	/**
	 * Shared by every render helper, so enabled and disabled controls look the same across the
	 * screen.
	 */
	private final float alphaOn = 1.0f; //Constant for turning a button on
	private final float alphaOff = 0.4f; //Constant for turning a button off

	/* Model */
	private Model model;
	private SoundManager soundManager;

	private boolean gameContinued;
	private boolean gameVsCpu;
	private int gameCpuDifficulty;
	private boolean ruleConfirm;
	private boolean rule9k;
	private boolean ruleMin;
	private boolean ruleOpen;
	/**
	 * Starts true, is replaced from IS_SOUND_ON in onResume and is written back in onPause.
	 */
	private boolean isSoundOn = true;
	/**
	 * Read only by renderDiceButtons; it is true only while a roll is being handled, so rollable
	 * dice show animated drawables just for that redraw.
	 */
	private boolean animateRoll = false;


	/* INTERFACE METHODS FOR PlayerIdentifier */

	private int playerId;

	@Override
	public int getPlayerId()
	{
		return this.playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	
	/* END OF INTERFACE METHODS FOR PlayerIdentifier */
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before any model call, so this activity always acts as player 1.
		this.setPlayerId(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_game);

		// Ad requests are tagged as under the age of consent before the SDK is initialized and the
		// first banner is loaded.
		MobileAds.setRequestConfiguration(
				MobileAds.getRequestConfiguration()
				.toBuilder()
				.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
				.build());

		MobileAds.initialize(this, initializationStatus -> {
		});

		AdView adView = findViewById(R.id.adView);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adView.loadAd(adRequestBuilder.build());

		/* Sound */
		soundManager = new SoundManager();
		soundManager.initialize(getBaseContext());
		// Sound id 1 is the id doRoll later plays.
		soundManager.addSound(1, "Roll.ogg");

		/* Setup buttons */
		diceButtons = new ImageButton[7];
		// Slot 0 stays null so die number i maps to diceButtons[i], and every loop runs from 1 to
		// length - 1 (six dice).
		diceButtons[0] = null;
		diceButtons[1] = this.findViewById(R.id.toggleDice1);
		diceButtons[2] = this.findViewById(R.id.toggleDice2);
		diceButtons[3] = this.findViewById(R.id.toggleDice3);
		diceButtons[4] = this.findViewById(R.id.toggleDice4);
		diceButtons[5] = this.findViewById(R.id.toggleDice5);
		diceButtons[6] = this.findViewById(R.id.toggleDice6);

		/* Setup images */
		diceImages = new int[7];
		diceImages[0] = 0;
		diceImages[1] = R.drawable.dice1;
		diceImages[2] = R.drawable.dice2;
		diceImages[3] = R.drawable.dice3;
		diceImages[4] = R.drawable.dice4;
		diceImages[5] = R.drawable.dice5;
		diceImages[6] = R.drawable.dice6;

		/* Setup locked dice images */
		lockedDiceImages = new int[7];
		lockedDiceImages[0] = 0;
		lockedDiceImages[1] = R.drawable.dicelock1;
		lockedDiceImages[2] = R.drawable.dicelock2;
		lockedDiceImages[3] = R.drawable.dicelock3;
		lockedDiceImages[4] = R.drawable.dicelock4;
		lockedDiceImages[5] = R.drawable.dicelock5;
		lockedDiceImages[6] = R.drawable.dicelock6;

		/* Setup roll animation images */
		diceRollImages = new int[7];
		diceRollImages[0] = 0;
		diceRollImages[1] = R.drawable.animation_dice_roll1;
		diceRollImages[2] = R.drawable.animation_dice_roll2;
		diceRollImages[3] = R.drawable.animation_dice_roll3;
		diceRollImages[4] = R.drawable.animation_dice_roll4;
		diceRollImages[5] = R.drawable.animation_dice_roll5;
		diceRollImages[6] = R.drawable.animation_dice_roll6;

		/* Check if this game is continuing a saved game */
		Bundle extras = getIntent().getExtras();
		// Options come first from the launching intent; onResume later replaces each of them with
		// the value stored in preferences.
		gameContinued = extras.getBoolean("GAME_CONTINUE", false);
		gameVsCpu = extras.getBoolean("GAME_VS_CPU", false);
		gameCpuDifficulty = extras.getInt("GAME_CPU_DIFFICULTY", 0);
		ruleConfirm = extras.getBoolean("PREFS_RULE_CONFIRM", false);
		rule9k = extras.getBoolean("PREFS_RULE_9K", false);
		ruleMin = extras.getBoolean("PREFS_RULE_MIN", false);
		ruleOpen = extras.getBoolean("PREFS_RULE_OPEN", false);
		
		/* Load model */
		model = new Model();
		// A fresh model exists from here on, so the new-game path in onResume always has one to
		// start; the continue path swaps it for a deserialized one.
		model.addGameEventListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/* Setup preferences */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); //Preferences
		// onResume runs after onCreate and on every return to the screen, so the options and the
		// game are set up again each time.
		gameContinued = prefs.getBoolean("GAME_CONTINUE", false);
		gameVsCpu = prefs.getBoolean("GAME_VS_CPU", false);
		gameCpuDifficulty = prefs.getInt("GAME_CPU_DIFFICULTY", 0);
		ruleConfirm = prefs.getBoolean("PREFS_RULE_CONFIRM", false);
		rule9k = prefs.getBoolean("PREFS_RULE_9K", false);
		ruleMin = prefs.getBoolean("PREFS_RULE_MIN", false);
		ruleOpen = prefs.getBoolean("PREFS_RULE_OPEN", false);
		isSoundOn = prefs.getBoolean("IS_SOUND_ON", true);
		
		/* Load or create the model */
		if (gameContinued) {
			// GAME_STATE holds the JSON that onPause wrote; it is null when the last pause found
			// no active game.
			String savedGame = prefs.getString("GAME_STATE", null); //Get saved game
			if (savedGame != null) {
				
				/* Create the model */
				Gson gson = new Gson();
				// The model is rebuilt from JSON, then registered with this activity again and
				// refreshed with the context before the first render.
				model = gson.fromJson(savedGame, Model.class);
				model.addGameEventListener(this);
				model.refreshOnLoad(getApplicationContext());
			} else {

				/* Start game */
				String[] names = getNames(gameVsCpu, gameCpuDifficulty);
				// A continue request with no stored state falls back to a new game with the
				// default names.
				model.startGame(getApplicationContext(), names, gameVsCpu, gameCpuDifficulty, ruleConfirm, rule9k, ruleMin, ruleOpen);
			}
		} else {

			/* Start game */
			String[] names = getNames(gameVsCpu, gameCpuDifficulty);
			model.startGame(getApplicationContext(), names, gameVsCpu, gameCpuDifficulty, ruleConfirm, rule9k, ruleMin, ruleOpen);
		}

		/* Render UI */
		render();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		/* Setup preferences */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		/* Pause game */
		if (model.isGameActive()) {
			model.pauseGame();
			Gson gson = new Gson();
			String savedGame = gson.toJson(model);
			editor.putBoolean("GAME_CONTINUE", true);
			editor.putString("GAME_STATE", savedGame);
			editor.putBoolean("GAME_SAVED", true); //Game saved = true
		} else {
			editor.putBoolean("GAME_CONTINUE", false);
			editor.putString("GAME_STATE", null);
			editor.putBoolean("GAME_SAVED", false); //Game saved = false
		}
		editor.putBoolean("IS_SOUND_ON", isSoundOn);
		editor.apply();

		/* End the game in the model */
		model.endGame(getApplicationContext(), this);
	}

	/* LISTENERS BEGIN */

	@Override
	public void gameEventReceived(GameEvent event) {

		/* Update UI */
		render();

		/* Handle event */
		switch (event.getType()) {
			case GAME_STARTED:
				// The game_started string is filled with the name of the player who moves first.
				String message = String.format(getResources().getString(R.string.game_started),
						this.model.getCurrentPlayer().getName());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				break;
			// These three events share one long toast that shows the event's own message.
			case FINAL_ROUND_START:
			case TURN_ENDED:
			case POINTS_BANKED:
				Toast.makeText(getApplicationContext(), event.getMessage(), Toast.LENGTH_LONG).show();
				break;
			case DICES_ROLLED:
				// render already ran above without animation; this second pass with animateRoll
				// true starts the roll animation on the rollable dice, and the flag is reset at
				// once.
				this.animateRoll = true;
				render();
				this.animateRoll = false;
				break;
			case GAME_FINISHED:
				// Statistics are written before the dialog opens, so the finished game is counted
				// whichever button is chosen.
				saveStatistics();
				new AlertDialog.Builder(this)
						.setTitle("Play again or exit?")
						.setMessage(String.format(
								getApplicationContext().getResources().getString(R.string.popup_do_rematch),
								model.getWinner().getName()))
						.setPositiveButton(
								getApplicationContext().getResources().getString(R.string.popup_play_rematch),
								(dialog, which) -> {
									/* Rematch */
									String[] names = new String[model.getNoOfPlayers()];
									// Names are taken from players 1..n in order into slots
									// 0..n-1, so a rematch keeps the same seating and uses the
									// same settings.
									for (int i = 1; i <= model.getNoOfPlayers(); i++) {
										names[i - 1] = model.getPlayer(i).getName();
									}
									model.startGame(getApplicationContext(), names, gameVsCpu, gameCpuDifficulty, ruleConfirm, rule9k, ruleMin, ruleOpen);
								})
						.setNegativeButton(
								getApplicationContext().getResources().getString(R.string.popup_return_menu),
								(dialog, which) -> {
									// Closes the game screen and returns to the previous activity.
									finish();
								})
						.show();
				break;
			default:break;
		}
	}

	/**
	 * Every counter is read from preferences and its new value is staged in one editor, so all
	 * updates are applied together at the end; for example, STATS_TOTAL_GAMES 4 becomes 5.
	 */
	private void saveStatistics() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor statistics = prefs.edit();
		GameStatistics gameStatistics = model.getStatistics();
		/* Total games played */
		statistics.putInt("STATS_TOTAL_GAMES", (prefs.getInt("STATS_TOTAL_GAMES", 0) + 1));
		// The best round is kept as a running maximum and is written only when this game beat it.
		int highestRound = prefs.getInt("STATS_HIGH_SCORE_ROUND", 0);
		/* Highest round */
		if (highestRound < gameStatistics.getHighestRound()) {
			statistics.putInt("STATS_HIGH_SCORE_ROUND", gameStatistics.getHighestRound());
		}
		/* Total points banked */
		int totalPointsBanked = prefs.getInt("STATS_TOTAL_POINTS_BANKED", 0);
		int highestScore = prefs.getInt("STATS_HIGH_SCORE_GAME", 0);
		for (int i = 1; i <= model.getNoOfPlayers(); i++) {
			Player player = model.getPlayer(i);
			// Only HUMAN players count; for example, a human score of 10200 adds to a banked total
			// of 30000 to give 40200, while the CPU's score is ignored for both the total and the
			// high score.
			if (player.getType() == Player.Type.HUMAN) {
				totalPointsBanked += player.getScore();
				/* Highest score */
				if (highestScore < player.getScore()) {
					highestScore = player.getScore();
				}
			}
		}
		statistics.putInt("STATS_TOTAL_POINTS_BANKED", totalPointsBanked);
		statistics.putInt("STATS_HIGH_SCORE_GAME", highestScore);
		/* Total dice rolled */
		statistics.putInt("STATS_TOTAL_DICE_ROLLED", (prefs.getInt("STATS_TOTAL_DICE_ROLLED", 0) + gameStatistics.getDiceRolled()));
		/* vs CPU statistics */
		if (model.isGameVsCpu()) {
			// Streaks are kept only in games against the CPU: a human win raises the win streak
			// and resets the loss streak, and a loss does the reverse. With a current win streak
			// of 2 and a longest of 3, a win gives 3 and the longest stays 3 (3 < 3 is false); the
			// next win gives 4 and stores 4.
			if (model.getWinner().getType() == Player.Type.HUMAN) {
				/* Total games won */
				statistics.putInt("STATS_TOTAL_GAMES_WON_VS_CPU", (prefs.getInt("STATS_TOTAL_GAMES_WON_VS_CPU", 0) + 1));
				/* Current/longest win streak */
				int currentWinStreak = prefs.getInt("STATS_CURRENT_WIN_STREAK ", 0) + 1;
				statistics.putInt("STATS_CURRENT_WIN_STREAK ", currentWinStreak);
				if (prefs.getInt("STATS_LONGEST_WIN_STREAK", 0) < currentWinStreak) {
					statistics.putInt("STATS_LONGEST_WIN_STREAK", currentWinStreak);
				}
				/* Current loss streak */
				statistics.putInt("STATS_CURRENT_LOSS_STREAK ", 0);
			} else {
				/* Total games lost */
				statistics.putInt("STATS_TOTAL_GAMES_LOST_VS_CPU", (prefs.getInt("STATS_TOTAL_GAMES_LOST_VS_CPU", 0) + 1));
				/* Current win streak */
				statistics.putInt("STATS_CURRENT_WIN_STREAK ", 0);
				/* Current/longest loss streak */
				int currentLossStreak = prefs.getInt("STATS_CURRENT_LOSS_STREAK ", 0) + 1;
				statistics.putInt("STATS_CURRENT_LOSS_STREAK ", currentLossStreak);
				if (prefs.getInt("STATS_LONGEST_LOSS_STREAK", 0) < currentLossStreak) {
					statistics.putInt("STATS_LONGEST_LOSS_STREAK", currentLossStreak);
				}
			}
		}
		// apply writes all staged values in one batch without blocking the UI thread.
		statistics.apply();
	}

	/* END OF LISTENERS */

	/* ACTION LISTENERS BEGIN */
	
	public void doBank(View view) {

		/* Bank points */
		model.performBank(getApplicationContext(), this);
	}
	
	/**
	 * animateRoll stays true for the whole performRoll call, so any render caused by events during
	 * the roll draws the animated dice; the sound plays afterwards only when sound is on.
	 */
	public void doRoll(View view) {

		/* Roll dice */
		this.animateRoll = true;
		model.performRoll(getApplicationContext(), this);
		if (isSoundOn)
			soundManager.playSound(1);
		this.animateRoll = false;
	}
	
	public void doLockAll(View view) {
		
		/* Mark all diced as locked */
		for(int i=1; i<diceButtons.length; i++) {
			if (model.getDiceState(i) == Dice.DieState.ROLLABLE) {
				model.performLock(getApplicationContext(), i, this);
			}
		}
	}
	
	public void doDiceToggle(View view) {
		
		/* Lock or unlock a clicked die */
		for(int i=1; i<diceButtons.length; i++) {
			// The clicked view is matched by identity against the six buttons to find its die
			// number; a ROLLABLE die is locked, and a die in any other state is unlocked.
			if (view == diceButtons[i]) {
				 if (model.getDiceState(i) == Dice.DieState.ROLLABLE) {
					 model.performLock(getApplicationContext(), i, this);
				 } else {
					 model.performUnlock(getApplicationContext(), i, this);
				 }
			}
		}
	}

	/**
	 * The flag and its icon change at once; the new setting is stored only in onPause.
	 */
	public void doSoundToggle(View view) {
		ImageButton soundButton = findViewById(R.id.toggleSound);

		if (this.isSoundOn) {
			this.isSoundOn = false;
			soundButton.setImageResource(R.drawable.button_sound_off);
		} else {
			this.isSoundOn = true;
			soundButton.setImageResource(R.drawable.button_sound_on);
		}
	}
	
	/* ACTION LISTENERS END */
	
	public void render() {

		// Each helper reads the model afresh, so one render shows the model's state at the moment
		// it is called.
		renderBankRollButtons();
		renderDiceButtons();
		renderScores();
		renderMisc();
	}

	private void renderMisc() {
		ImageButton soundButton = findViewById(R.id.toggleSound);
		if (this.isSoundOn)
			soundButton.setImageResource(R.drawable.button_sound_on);
		else
			soundButton.setImageResource(R.drawable.button_sound_off);
	}

	private void renderBankRollButtons() {
		Button button = this.findViewById(R.id.buttonRoll);
		// Each can* query sets both whether the button takes clicks and whether it is drawn faded.
		if (model.canRoll(this)) {
			button.setClickable(true);
			button.setAlpha(this.alphaOn);
		} else {
			button.setClickable(false);
			button.setAlpha(this.alphaOff);
		}
		button = this.findViewById(R.id.buttonBank);
		if (model.canBank(this)) {
			button.setClickable(true);
			button.setAlpha(this.alphaOn);
		} else {
			button.setClickable(false);
			button.setAlpha(this.alphaOff);
		}
		button = this.findViewById(R.id.buttonLockAll);
		if (model.canLock(this)) {
			button.setClickable(true);
			button.setAlpha(this.alphaOn);
		} else {
			button.setClickable(false);
			button.setAlpha(this.alphaOff);
		}
	}

	private void renderDiceButtons() {
		for (int i = 1; i < diceButtons.length; i++) {

			/* Set dice image based on values and locked status */
			int value = model.getDiceValue(i);
			Dice.DieState state = model.getDiceState(i);
			// LOCKED and MARKED dice share the locked images, and the face value indexes the
			// 7-slot image tables directly.
			switch (state) {
			case LOCKED:
			case MARKED:
				diceButtons[i].setImageResource(lockedDiceImages[value]);
				break;
			case ROLLABLE:
				if (this.animateRoll) {
					// stop before start makes an animation that is still running begin again from
					// its first frame; the cast needs the roll images to be animation drawables.
					diceButtons[i].setImageResource(diceRollImages[value]);
					((AnimationDrawable)diceButtons[i].getDrawable()).stop();
					((AnimationDrawable)diceButtons[i].getDrawable()).start();
				} else {
					diceButtons[i].setImageResource(diceImages[value]);
				}
				break;
			default:
				break;
			}

			/* Set selectable */
			if (model.isDiceSelectable(i)) {
				diceButtons[i].setClickable(true);
				diceButtons[i].setAlpha(this.alphaOn);
			} else {
				diceButtons[i].setClickable(false);
				diceButtons[i].setAlpha(this.alphaOff);
			}
		}
	}

	private void renderScores() {

		/* Show names and scores, highlighting the active player */
		for (int i = 1; i <= model.getNoOfPlayers(); i++) {
			// Views named textPlayer1, textPlayer2 and so on are looked up by name at run time, so
			// the layout needs one such view for each player.
			TextView textPlayer = this.findViewById(this.getResources().getIdentifier(
					"textPlayer" + i, "id", this.getPackageName()));
			textPlayer.setText(model.getPlayerName(i) + "\n" + model.getPlayerScore(i));

			// The current player gets the light paper background and a marker on both sides; every
			// other player gets the dark background with no markers.
			if (model.getCurrentPlayer().equals(model.getPlayer(i))) {
				textPlayer.setBackgroundResource(R.drawable.paper2);
				textPlayer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mark_active, 0, R.drawable.mark_active, 0);
			} else {
				textPlayer.setBackgroundResource(R.drawable.paper2dark);
				textPlayer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		/* Set unbanked score */
		String scoreThrow = "(+" + model.getUnbankedPoints() + ")";
		TextView textUnbankedScore = this.findViewById(R.id.textUnbankedScore);
		textUnbankedScore.setText(scoreThrow);
	}

	/**
	 * Always returns two names: player 1, then either player 2 or a CPU label. Difficulty 0, 1 and
	 * 2 select the easy, normal and hard labels, and any other value selects the plain CPU label.
	 */
	private String[] getNames(boolean vsCpu, int gameCpuDifficulty) {

		/* Setup names */
		String[] names = new String[2];
		names[0] = getResources().getString(R.string.textPlayer1);
		if (vsCpu) {
			switch (gameCpuDifficulty) {
				case 0:
					names[1] = getResources().getString(R.string.textCpuEasy);
					break;
				case 1:
					names[1] = getResources().getString(R.string.textCpuNormal);
					break;
				case 2:
					names[1] = getResources().getString(R.string.textCpuHard);
					break;
				default:
					names[1] = getResources().getString(R.string.textCpu);
					break;
			}
		} else
			names[1] = getResources().getString(R.string.textPlayer2);
		return names;
	}
}
