package dk.renbetia.game.tenk.util;

import android.content.Context;
import android.os.AsyncTask;

import dk.renbetia.game.model.Dice;
import dk.renbetia.game.model.Player;
import dk.renbetia.game.model.PlayerIdentifier;
import dk.renbetia.game.tenk.event.GameEvent;
import dk.renbetia.game.tenk.event.GameEventListener;
import dk.renbetia.game.tenk.model.Model;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The AITask controls a CPU player in the game of 10000.
 *
 * <p>It reacts to game events by queueing AIActions and performs them one at a time with delays.</p>
 *
 * @see AIAction
 *
 */
public class AITask extends AsyncTask<Void, AIAction, Void> implements GameEventListener, PlayerIdentifier {

    /**
     * Context passed to the model when performing actions.
     */
    private Context context;

    /**
     * Model instance that is controlled by this instance.
     */
    private Model model;

    /**
     * the player id of the player controlled by this instance.
     */
    private int playerId;

    /**
     * All actions are added to this queue so they are performed one at a time, first in first out.
     */
    private ConcurrentLinkedQueue<AIAction> queue;

    /**
     * Selects the row of expectedValueTable, so only 0 to 2 are valid.
     */
    private final int cpuDifficulty;

    /**
     * Rows are difficulty 0 to 2 and columns are the number of rollable dice, 0 to 6. In normal
     * play the CPU rolls on while its unbanked points are below the entry. Example: difficulty 1
     * with 3 dice left rolls again at 600 points but stops at 614. A higher row is never lower in
     * any column, so harder levels keep rolling longer.
     */
    private final int[][] expectedValueTable = new int[][]{{10000,0,136,461,1619,6000,10000},{10000,0,181,614,2159,8000,10000},{10000,0,226,768,2699,10000,10000}};

    /**
     *
     * @param context The context passed to the model when performing actions.
     * @param model The Model instance that should be controlled by this instance.
     * @param playerId The ID of the AITasks player refer. {@link dk.renbetia.game.tenk.model.Model}
     * @param cpuDifficulty determines how much risk the cpu should take, 0 is easy and 2 is hard.
     */
    public AITask(Context context, Model model, int playerId, int cpuDifficulty)
    {
        this.context = context;
        this.model = model;
        // Registering here lets gameEventReceived rebuild the queue as the model's game
        // progresses.
        this.model.addGameEventListener(this);

        this.playerId = playerId;
        this.cpuDifficulty = cpuDifficulty;
        queue = new ConcurrentLinkedQueue<>();
        // The first action is a one-second pause after the task starts.
        queue.add(new AIAction(AIAction.ActionType.WAIT, 1000));
    }

    /**
     * Takes queued actions until cancelled, publishing each and waiting its delay.
     *
     * @param params Unused.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // Runs until cancelled. In this class only GAME_FINISHED cancels the task.
        while(!isCancelled())
        {
            try
            {
                //Taking the top of the queue
                AIAction action = queue.poll();
                //If an action is present execute the desired action.
                if(action != null)
                {
                    // poll takes and removes the action in one step, so a queue cleared or
                    // rebuilt on the main thread meanwhile never loses another action or
                    // publishes this one twice.

                    //Perform the action
                    publishProgress(action);
                    
                    // publishProgress hands the action to onProgressUpdate on the main thread.
                    // This sleep is the gap before the next action is taken.
                    Thread.sleep(action.getDelay());
                }
                //If no action is present wait a bit before checking again
                else
                {
                    // Polling interval while nothing is queued.
                    Thread.sleep(1000);
                }
            }
            catch(InterruptedException e){
                // An interrupt, such as from cancel(true), only wakes the sleep. The loop then
                // exits because isCancelled is true.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Called when the task has finished.
     *
     * @param aVoid Unused result.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Called when the task has been cancelled.
     *
     * @param aVoid Unused result.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled();
    }

    /**
     * Works as the actual executor that performs actions using the model interfacing methods.
     *
     * @param values The action to perform.
     */
    @Override
    protected void onProgressUpdate(AIAction... values) {
        // This runs on the main thread, so every model change the CPU makes happens there.
        evaluateAction(values[0]);
    }

    /**
     * Receives event from the parent model and behaves as needed.
     *
     * <p>This method handles the actual game logic. Based on the event it acts as needed.</p>
     *
     * @param gameEvent Any given game event.
     */
    @Override
    public void gameEventReceived(GameEvent gameEvent) {

        switch(gameEvent.getType())
        {
            case GAME_STARTED:
                queue.clear();
                queue.add(new AIAction(AIAction.ActionType.WAIT, 1000));

                if(model.getCurrentPlayer().getType() == Player.Type.CPU)
                {
                    // The wait added above is dropped, so a CPU player who starts the game acts
                    // without the initial pause.
                    queue.clear();

                    // When rolling is not allowed, every rollable die is locked and the points are
                    // banked instead.
                    if(model.canRoll(this))
                    {
                        queue.add(new AIAction(AIAction.ActionType.ROLL_DICE, 1200));
                    }
                    else
                    {
                        // Dice are numbered 1 to 6.
                        for(int i = 1; i <= 6; i++)
                        {
                            if(model.getDiceState(i) == Dice.DieState.ROLLABLE)
                            {
                                queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, i));
                            }
                        }
                        queue.add(new AIAction(AIAction.ActionType.BANK, 800));
                    }
                }
                
                break;
            case TURN_ENDED:
            case POINTS_BANKED:
            case FINAL_ROUND_START:
                // The queue is rebuilt for either player type, so actions left over from the
                // previous turn are dropped.
                if(model.getCurrentPlayer().getType() == Player.Type.CPU)
                {
                    queue.clear();
                    queue.add(new AIAction(AIAction.ActionType.WAIT, 1000));
                    queue.add(new AIAction(AIAction.ActionType.ROLL_DICE, 1200));
                }
                else
                {
                    queue.clear();
                    queue.add(new AIAction(AIAction.ActionType.WAIT, 1000));
                }
                break;
            case DICES_ROLLED:
                if(model.getCurrentPlayer().getType() == Player.Type.CPU)
                {
                    // Only the CPU's own rolls are analysed. A human's rolls leave the queue
                    // untouched.
                    calculate();
                }
                break;
            case GAME_FINISHED:
                queue.clear();
                // cancel(true) interrupts the sleep in doInBackground, so the loop ends promptly.
                cancel(true);
                break;
        }
    }

    /**
     * This method is used for calculating the next AIAction in the current hand.
     *
     * <p>First the locked dice is identified then the method bases it next move on the current model.</p>
     */
    private void calculate()
    {
        /*Clearing the queue in case there was something previously placed there*/
        queue.clear();

        /*Fetching the current state data from the model.*/
        boolean[] setsClaimed = model.getSetsClaimed();

        /*Declaring the counting arrays.*/
        int[] locked = {0,0,0,0,0,0,0};
        // Counts are indexed by die value 1 to 6. Slot 0 is unused.
        int[] rolled = {0,0,0,0,0,0,0};

        /*Counting the dice*/
        int rollableDice = 0;
        for(int i = 1; i <= 6; i++)
        {
            if(model.getDiceState(i) == Dice.DieState.LOCKED)
            {
                locked[model.getDiceValue(i)]++;
            }
            else
            {
                rolled[model.getDiceValue(i)]++;
                rollableDice++;
            }
        }

        boolean doLockingAll = false;

        /*Are all six dice rolled? Then check for hands that score with every die.*/
        if(rollableDice == 6)
        {
            //Checking if the hand contains 1-6
            if(rolled[1] == 1 && rolled[2] == 1 && rolled[3] == 1 && rolled[4] == 1 && rolled[5] == 1 && rolled[6] == 1)
            {
                doLockingAll = true;
            }

            //Checking if the hand contains 3 pairs
            int pairCount = 0;
            // Three pairs, such as 2,2,4,4,6,6, give a pairCount of 3.
            for(int i = 1; i < rolled.length; i++)
            {
                if(rolled[i] == 2)
                {
                    pairCount++;
                }
            }
            if(pairCount == 3)
            {
                doLockingAll = true;
            }
        }

        /*Locking all dice to continue*/
        if(doLockingAll)
        {
            for(int i = 1; i <= 6; i++)
            {
                queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, i));
            }
            // All six dice are queued for locking, so none are counted as left to roll.
            rollableDice = 0;
        }

        // Locking all six counts as added locks, so the fallback below locks nothing more.
        boolean addedLocks = doLockingAll;

        /***looking for sets***/
        for(int i = 1; i <= 6; i++)
        {
            //Three or more dice of the same value form a set.
            if(rolled[i] >= 3)
            {
                // Every rollable die of that value is locked, including more than three, for
                // example four 3s.
                for(int j = 1; j <= 6; j++)
                {
                    if(model.getDiceValue(j) == i && model.getDiceState(j) == Dice.DieState.ROLLABLE)
                    {
                        //Locking the set
                        queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, j));

                        //taking the count
                        rollableDice--;
                        rolled[i]--;

                        addedLocks = true;
                    }
                }
            }
        }

        //Taking any value of a set that is already claimed
        for(int i = 1; i <= 6; i++)
        {
            // setsClaimed is indexed by die value. Once a value's set is claimed, further dice of
            // that value are locked too, unless the sets loop above has already queued them.
            if(setsClaimed[i])
            {
                for(int j = 1; j <= 6; j++)
                {
                    if(model.getDiceValue(j) == i && model.getDiceState(j) == Dice.DieState.ROLLABLE && rolled[i] > 0)
                    {
                        //Locking the set
                        queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, j));

                        //taking the count
                        rollableDice--;
                        rolled[i]--;

                        addedLocks = true;
                    }
                }
            }
        }

        //If every remaining die is a 1 or a 5, lock them all
        if(rolled[1] + rolled[5] == rollableDice)
        {
            // Reached when every remaining die is a 1 or a 5. This also holds when no dice remain,
            // because 0 equals 0. A queued die is still ROLLABLE in the model, so a value is taken
            // only while it has dice not yet queued.
            for(int i = 1; i <= 6; i++)
            {
                if((model.getDiceValue(i) == 1 || model.getDiceValue(i) == 5) && model.getDiceState(i) == Dice.DieState.ROLLABLE && rolled[model.getDiceValue(i)] > 0)
                {
                    queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, i));

                    //taking the count
                    rollableDice--;
                    rolled[model.getDiceValue(i)]--;

                    addedLocks = true;
                }
            }
        }

        //If nothing has been locked yet handbrake mode is needed!
        if(!addedLocks)
        {
            // The fallback locks exactly one die, preferring a 1 over a 5. The addedLocks check
            // inside the loop stops after the first match.
            if(rolled[1] > 0)
            {
                for(int i = 1; i <= 6; i++)
                {
                    if(!addedLocks && model.getDiceValue(i) == 1 && model.getDiceState(i) == Dice.DieState.ROLLABLE)
                    {
                        queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, i));

                        //taking the count
                        rollableDice--;
                        addedLocks = true;
                    }
                }
            }
            else
            {
                for(int i = 1; i <= 6; i++)
                {
                    if(!addedLocks && model.getDiceValue(i) == 5 && model.getDiceState(i) == Dice.DieState.ROLLABLE)
                    {
                        queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, i));

                        //taking the count
                        rollableDice--;
                        addedLocks = true;
                    }
                }
            }
        }

        //Checking if we can continue for any reason
        if(addedLocks)
        {
            // The evaluation is queued after the locks, so it runs once they are performed. Its
            // index carries the count of dice left to roll.
            queue.add(new AIAction(AIAction.ActionType.EVALUATE_SCORE, 0, rollableDice));
        }
        else
        {
            // No scoring die was found, so a roll is requested. evaluateAction rolls only if the
            // model allows it.
            queue.add(new AIAction(AIAction.ActionType.ROLL_DICE, 1200));
        }
    }

    /**
     * Decides between rolling on and banking once locks are queued. rollableDice must be 0 to 6,
     * because it selects the table column.
     */
    private void evaluateScore(int rollableDice)
    {
        //If the game is in final round there is extra risics involved.
        if(model.isLastRound())
        {
            //Calculating the max possible score the player can get in this turn
            int currentHandScore = model.getUnbankedPoints() + model.getCurrentPlayer().getScore();

            boolean scoreToBeat = false;
            //Calculating if any player still can beat the current hand score
            for(int i = 1; i <= model.getNoOfPlayers(); i++)
            {
                // In the final round the CPU rolls on while any other player has at least its
                // total. Example: a total of 9500 against a rival's 10200 means roll.
                if(model.getPlayer(i) != model.getCurrentPlayer() && model.getPlayerScore(i) >= currentHandScore)
                {
                    scoreToBeat = true;
                    break;
                }
            }

            //If the score can be beaten we take the risk, if not lock remaining score and bank.
            if(scoreToBeat)
            {
                queue.add(new AIAction(AIAction.ActionType.ROLL_DICE, 1200));
                return;
            }
            else
            {
                lockRemainingPoints();
                queue.add(new AIAction(AIAction.ActionType.CHECK_BANK, 800));
            }
        }
        //This is the normal gameplay and the time comes to evaluate if the risk is worth it.
        else
        {
            // When banking is not allowed, this goes to the else branch, and CHECK_BANK then rolls
            // instead of banking.
            if(model.canBank(this) && model.getUnbankedPoints() < expectedValueTable[cpuDifficulty][rollableDice] )
            {
                queue.add(new AIAction(AIAction.ActionType.ROLL_DICE, 1200));
            }
            else
            {
                lockRemainingPoints();
                queue.add(new AIAction(AIAction.ActionType.CHECK_BANK, 800));
            }
        }

    }

    /**
     * Locks every rollable 1 and 5, the only single values this class locks on their own.
     */
    private void lockRemainingPoints()
    {
        //Locking remaining points
        for(int i = 1; i <= 6; i++)
        {
            if(model.getDiceState(i) == Dice.DieState.ROLLABLE && (model.getDiceValue(i) == 1 || model.getDiceValue(i) == 5))
            {
                queue.add(new AIAction(AIAction.ActionType.LOCK_DICE, 450, i));
            }
        }
    }

    /**
     * Runs on the main thread. Most actions recheck the model, because its state may have changed
     * since they were queued.
     */
    private void evaluateAction(AIAction action)
    {
        switch(action.getAction())
        {
            case ROLL_DICE:
                if(model.canRoll(this))
                {
                    model.performRoll(context, this);
                }
                break;
            case LOCK_DICE:
               // Locks are only applied while a CPU player is current, so leftover locks after the
               // turn passes are ignored.
               if(model.getCurrentPlayer().getType() == Player.Type.CPU)
               {
                   model.performLock(context, action.getIndex(), this);
               }
                break;
            case BANK:
                if(model.canBank(this))
                {
                    model.performBank(context, this);
                }
                break;
            case CHECK_BANK:
                // CHECK_BANK ends the plan for the hand. Clearing the queue drops anything queued
                // after it.
                queue.clear();
                if(model.canBank(this))
                {
                    model.performBank(context, this);
                }
                else
                {
                    model.performRoll(context, this);
                }
                break;
            case EVALUATE_SCORE:
                evaluateScore(action.getIndex());
                break;
        }
    }

    /**
     * This method must return the playerId of the controlled player refer. {@link dk.renbetia.game.tenk.model.Model}
     *
     * @return the playerId of the controlled player.
     */
    @Override
    public int getPlayerId() {
        return playerId;
    }
}
