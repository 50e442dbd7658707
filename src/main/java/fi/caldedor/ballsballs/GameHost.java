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
     * Adds points to the current score and to the stored total score
     * @param points how many points to add
     */
    void addPoints(int points);

    /**
     * Gets the play time of the current game in seconds
     * @return seconds played
     */
    int getTime();

    /**
     * Gets the score of the current game
     * @return current score
     */
    int getScore();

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
     * Gets the name of the chosen difficulty level
     * @return String containing the level name
     */
    String getDifficultyName();

    /**
     * Sets the difficulty level of the next game
     * @param difficulty level from 1 to 3
     */
    void setDifficulty(int difficulty);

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
