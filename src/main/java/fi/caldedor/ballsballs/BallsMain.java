package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * UI and flow control.
 */
public class BallsMain extends MIDlet
  implements GameHost, CommandListener
{

  /**
   * Application display.
   */
  private Display display;

  /**
   * Screen for the menu.
   */
  private MenuCanvas menuScreen;

  /**
   * Screen for the game.
   */
  private BallsCanvas gameScreen;

  /**
   * Log.
   */
  private static Logger log;

  /**
   * Current screen.
   */
  private int screen = -1;

  /**
   * Record store for the stored numbers.
   */
  private static RecordStore recordStore;

  /**
   * Number of updates.
   */
  private int playCount;

  /**
   * Current score.
   */
  private int score;

  /**
   * Current difficulty.
   */
  private int difficulty;

  /**
   * Names for different difficulty levels.
   */
  private String[] difficultyNames;

  /**
   * Record store name for storing the best score in easy mode.
   */
  private String easyScoreKey;

  /**
   * Record store name for storing the best score in normal mode.
   */
  private String normalScoreKey;

  /**
   * Record store name for storing the best score in hard mode.
   */
  private String hardScoreKey;

  /**
   * Record store name for storing the total number of updates.
   */
  private String timeKey;

  /**
   * Record store name for storing the total score in all modes.
   */
  private String scoreKey;
  /**
   * True when the system property com.nokia.keyboard.type equals "OnekeyBack"; showBackButton
   * reports it, and screens then add a BACK command.
   */
  public static boolean oneKeyBack = false;

  /**
   * Create a new instance of this app.
   */
  public BallsMain( )
  {
    // Index 0 is a placeholder so that difficulty values 1 to 3 index their names directly;
    // getDifficultyName with difficulty still 0 returns "NaN".
    difficultyNames = new String[] {"NaN", "Easy", "Normal", "Hard"};
    easyScoreKey = "BALLSBALLSEASYSCORE";
    normalScoreKey = "BALLSBALLSNORMALSCORE";
    hardScoreKey = "BALLSBALLSHARDSCORE";
    timeKey = "BALLSBALLSTIME";
    scoreKey = "BALLSBALLSSCORE";

    log = new Logger( "BallsMain" );
    menuScreen = new MenuCanvas( this );
    // Read before any screen exists, since AboutScreen asks showBackButton in its constructor.
    oneKeyBack = "OnekeyBack".equals( System.getProperty( "com.nokia.keyboard.type" ));
    display = Display.getDisplay( this );
  }

  protected void destroyApp( boolean unconditional )
  {

  } // destroyApp( )

  protected void pauseApp( )
  {
    // Pausing anywhere but the menu stops a running game and returns to the menu, so resuming
    // always lands on screen 0.
    if( screen != 0 )
    {
      leaveGame( );
    } // if

  } // pauseApp( )

  protected void startApp( )
  {
    // Only the first start shows the menu; a resume after pause keeps whatever screen is current.
    if( screen == -1 )
    {
      screen = 0;
      display.setCurrent( menuScreen );
    } // if

  } // startApp( )

  /**
   * Switch to the given screen.
   *
   * @param screen The screen to show.
   */
  public final void showScreen( int screen )
  {
    this.screen = screen;
    boolean isHighScore = false;

    switch( this.screen )
    {
      case 0:
        display.setCurrent( menuScreen );
        break;
      // Starting a new game resets the per-game score and update count before the intermediate
      // screen is shown.
      case 1:
        score = 0;
        playCount = 0;
        display.setCurrent( new GameCanvas2( this, 2 ) );
        break;
      // Deliberate fall-through: case 2 builds a fresh game canvas, then shares case 7's code to
      // show and start it; case 7 alone resumes the existing game.
      case 2:
        this.gameScreen = new BallsCanvas( this, difficulty );
      case 7:
        if( gameScreen != null )
        {
          display.setCurrent( gameScreen );
          gameScreen.start( );
        } // if

        break;
      case 3:
        display.setCurrent( new AboutScreen( this ) );
        break;
      case 4:
        display.setCurrent( new GameCanvas( this ) );
        break;
      case 5:
        display.setCurrent( new HighscoreCanvas( this ) );
        break;
      case 6:
        notifyDestroyed( );
        break;
      // Only offered while a game exists; hands 7 to GameCanvas2, which matches the resume case
      // above.
      case 8:
        if( gameScreen != null )
        {
          display.setCurrent( new GameCanvas2( this, 7 ) );
        } // if

        break;
      // Game over: the per-difficulty best is replaced only when strictly beaten, so a tie is not
      // a new high score. A difficulty outside 1 to 3 stores nothing.
      case 9:
        switch( difficulty )
        {
          case 1:
            if( readScore( easyScoreKey ) < score )
            {
              writeScore( easyScoreKey, score );
              isHighScore = true;
            } // if

            break;
          case 2:
            if( readScore( normalScoreKey ) < score )
            {
              writeScore( normalScoreKey, score );
              isHighScore = true;
            } // if

            break;
          case 3:
            if( readScore( hardScoreKey ) < score )
            {
              writeScore( hardScoreKey, score );
              isHighScore = true;
            } // if

            break;
        } // switch( difficulty )

        // Dropping the game canvas makes a later case 7 or 8 do nothing until a new game is built.
        gameScreen = null;
        display.setCurrent( new GameCanvas2( this, 0, isHighScore ) );
        break;
    } // switch( this.screen )

  } // showScreen( int )

  /**
   * Read a stored number, creating the record store if needed.
   *
   * @return The stored number, or 0 if it can't be read.
   */
  private static int readScore( String key )
  {
    String str = "";

    try
    {
      // Each call reopens the store and creates it if absent; the shared static field only holds
      // the latest handle.
      recordStore = RecordStore.openRecordStore( key, true );
      // A new store is seeded with "0" so that record ID 1, the only record used, always exists
      // before it is read.
      if( recordStore.getNumRecords( ) <= 0 )
      {
        byte[] bytes = "0".getBytes( );
        recordStore.addRecord( bytes, 0, bytes.length );
      } // if

      byte[] temp = recordStore.getRecord( 1 );
      str = new String( temp, 0, temp.length );
      recordStore.closeRecordStore( );
    } // try
    catch( RecordStoreException e )
    {
      e.printStackTrace( );
    } // catch

    // Unreadable or non-numeric content, including the empty string left after a store error,
    // reads as 0.
    try
    {
      return Integer.parseInt( str );
    } // try
    catch( Exception e )
    {
      return 0;
    } // catch

  } // readScore( String )

  /**
   * Add a value to a stored total.
   *
   * @param score The value to be added.
   */
  private static void addStoredScore( String key, int score )
  {
    // Read-modify-write on record 1; on a store error the read yields 0 and the total restarts
    // from the added value.
    score += readScore( key );
    writeScore( key, score );
  } // addStoredScore( String, int )

  /**
   * Save a number into the given record store.
   */
  private static void writeScore( String key, int score )
  {
    String str = score + "";

    try
    {
      recordStore = RecordStore.openRecordStore( key, true );
      byte[] bytes = str.getBytes( );
      // Overwrites record 1 without creating it; callers reach this after readScore, which has
      // already seeded the record.
      recordStore.setRecord( 1, bytes, 0, bytes.length );
      recordStore.closeRecordStore( );
    } // try
    catch( RecordStoreException e )
    {
      e.printStackTrace( );
    } // catch

  } // writeScore( String, int )

  public final void update( )
  {
    this.playCount++;
    // Each update adds 1 to the all-time total in the timeKey store as well as to playCount.
    addStoredScore( timeKey, 1 );
  } // update( )

  public final void addPoints( int points )
  {
    // Adds points to both the current game score and the stored all-time score total.
    this.score += points;
    addStoredScore( scoreKey, points );
  } // addPoints( int )

  public final int getTime( )
  {
    return playCount;
  } // getTime( )

  public final int getScore( )
  {
    return score;
  } // getScore( )

  public final int getTotalTime( )
  {
    return readScore( timeKey );
  } // getTotalTime( )

  public final int getTotalScore( )
  {
    return readScore( scoreKey );
  } // getTotalScore( )

  public final String getDifficultyName( )
  {
    return difficultyNames[difficulty];
  } // getDifficultyName( )

  public final void setDifficulty( int difficulty )
  {
    // The value is used by getDifficultyName, new games and high-score saving.
    this.difficulty = difficulty;
  } // setDifficulty( int )

  /**
   * Difficulties other than 1 to 3 return 0.
   */
  public final int getBestScore( int difficulty )
  {
    int result = 0;
    switch( difficulty )
    {
      case 1:
        result = readScore( easyScoreKey );
        break;
      case 2:
        result = readScore( normalScoreKey );
        break;
      case 3:
        result = readScore( hardScoreKey );
        break;
    } // switch( difficulty )

    return result;
  } // getBestScore( int )

  /**
   * Back to the menu.
   */
  private void leaveGame( )
  {
    // Only a running game is stopped; the menu is shown in every case.
    if( gameScreen != null )
    {
      if( gameScreen.isRunning( ) )
      {
        gameScreen.stop( );
      } // if

    } // if

    showScreen( 0 );
  } // leaveGame( )

  public void commandAction( Command cmd, Displayable dspl )
  {
    // Only BACK commands return to the menu; any other command type is ignored.
    if( cmd.getCommandType( ) == Command.BACK )
    {
      leaveGame( );
    } // if

  } // commandAction( Command, Displayable )

  public final CommandListener getCommandListener( )
  {
    return this;
  } // getCommandListener( )

  public final boolean showBackButton( )
  {
    return oneKeyBack;
  } // showBackButton( )

} // BallsMain
