package fi.caldedor.ballsballs;

import javax.microedition.lcdui.CommandListener;

/**
 * Controlling interface to control the game
 */
public interface GameHost
  {
    /**
     * Shows another screen of the game
     * @param id id for the screen to show
     */
    void showScreen(int id);

    /**
     * Called on the game state update, for syncronization
     * of views in game
     */
    void update();

    /**
     * Sets the difficulty level to ball game
     * @param level what level to set to
     */
    void setDifficulty(int level);

    /**
     * Gets the moves, that player has done
     * @return number of moves
     */
    int getMoves();

    /**
     * Gets the balls current count left on game
     * @return integer value for ball count
     */
    int getCount();

    /**
     * Gets the game play time in seconds
     * @return total game played
     */
    int getTotalTime();

    /**
     * Gets the running total score count of the
     * Player
     * @return int value to collect score
     */
    int getTotalScore();

    /**
     * Gets the players chosen name
     * @return String containing player name
     */
    String getName();

    /**
     * Sets up the moves that player has done
     * @param moves how many moves player has done
     */
    void setMoves(int moves);

    /**
     * Gets the high score for the given difficulty
     * @param difficulty difficulty level what highscore to get
     * @return the current highscore value for the difficulty
     */
    int getBestScore(int difficulty);

    /**
     * Gets the information of back button status
     * if it might be used in the help or another
     * screen that is using this canvas 
     * @return true if back button is to be shown
     */
    boolean showBackButton();

    /**
     * Gets the MIDlet's commandListener
     * @return CommandListener of MIDlet that implements this interface
     */
    CommandListener getCommandListener();
  }
