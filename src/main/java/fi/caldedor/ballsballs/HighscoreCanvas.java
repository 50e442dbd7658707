/*
 * Draws a full-screen table of best scores for difficulties 1 to 3, then the total score and total
 * play time, all read from the GameHost on each paint. Total time is split by repeated subtraction
 * into a wrapped clock string and a separate day count. Any key or pointer press returns to screen
 * 0.
 */
package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas to draw high scores on it
 */
public final class HighscoreCanvas extends Canvas 
{

  private GameHost host;

  public HighscoreCanvas(GameHost controller) 
  {
    super();
    this.host = controller;
    // The BACK command is added only when the host asks for it, and its events go to the host's
    // listener.
    if (this.host.showBackButton()) {
      addCommand(new Command("BACK", Command.BACK, 1));
      setCommandListener(this.host.getCommandListener());
    }
    this.setFullScreenMode(true);
    new Logger("Highscore");
  }

  /**
   * Paints the current high score state
   * available on the game point
   * @param g graphic to draw the highscores on
   */
  protected final void paint(Graphics g) {
    int screenWidth = getWidth();
    int screenHeight = getHeight();

    g.setColor(0xE46C0A);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xFAC090);
    g.fillRect(5, 5, screenWidth - 10, screenHeight - 10);
    g.setColor(0xFFFFFF);
    Font font;
    // Screens shorter than 320 pixels get the small bold font so that all twelve text rows fit.
    if (getHeight() < 320) {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    } else {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
    g.setFont(font);
    g.drawString("High score", screenWidth / 2, screenHeight / 10, Graphics.BASELINE | Graphics.HCENTER);
    int fontHeight = font.getHeight();
     int fontStart = screenHeight / 10;
     // Every label and value is right-aligned at two-thirds of the width, one font height per row,
     // so labels and numbers alternate down a single column.
     int textX = screenWidth - screenWidth / 3;

     g.drawString("Easy: ", textX, fontStart+ fontHeight, Graphics.BASELINE|Graphics.RIGHT);
     g.drawString(this.host.getBestScore(1)+ "", textX, fontStart + (fontHeight << 1), Graphics.BASELINE|Graphics.RIGHT);

     g.drawString("Normal: ", textX, fontStart + (fontHeight * 3), Graphics.BASELINE|Graphics.RIGHT);
     g.drawString(this.host.getBestScore(2)+ "", textX, fontStart + (fontHeight << 2), Graphics.BASELINE|Graphics.RIGHT);

     g.drawString("Hard: ", textX, fontStart + (fontHeight * 5), Graphics.BASELINE|Graphics.RIGHT);
     g.drawString(this.host.getBestScore(3)+ "", textX, fontStart + (fontHeight * 6), Graphics.BASELINE|Graphics.RIGHT);

     g.drawString("Total score: ", textX, fontStart + (fontHeight * 7), Graphics.BASELINE|Graphics.RIGHT);
     g.drawString(this.host.getTotalScore()+ "", textX, fontStart + (fontHeight << 3), Graphics.BASELINE|Graphics.RIGHT);

     g.drawString("Total time: ", textX, fontStart + (fontHeight * 9), Graphics.BASELINE|Graphics.RIGHT);
     g.drawString(formatTime(this.host.getTotalTime()), textX, fontStart + (fontHeight * 10), Graphics.BASELINE|Graphics.RIGHT);
     // The day count is drawn right-aligned and " days" left-aligned at the same x, so the two
     // read as one phrase; for example 90061 seconds shows "01:01:01" above "1 days".
     g.drawString(formatDays(this.host.getTotalTime()), textX, fontStart + (fontHeight * 11), Graphics.BASELINE|Graphics.RIGHT);
     g.drawString(" days", textX, fontStart + (fontHeight * 11), Graphics.BASELINE|Graphics.LEFT);
  }

  /**
   * Returns an empty string under one full day, leaving only " days" on screen; 90061 seconds
   * gives 25 hours, so "1".
   */
  private static String formatDays(int toSecs) {
    long secs = toSecs;
    int mins = 0;
    int hours = 0;
    int days = 0;

      while (secs >= 60) {
        secs -= 60;
        mins++;
    }
        while (mins >= 60) {
        mins -= 60;
        hours++;
    }
        while (hours >= 24) {
        hours -= 24;
        days++;
    }

    String time = "";
    if (days > 0) {
            time += days;
    }
    return time;
  }

  /**
   * Each part is padded to two digits, and hours wrap at 24, so 3725 seconds gives "01:02:05" and
   * 86465 seconds gives "01:05".
   */
  private static String formatTime(int toSecs) {
    String time = "";

    long secs = toSecs;
    int mins = 0;
    int hours = 0;

    while (secs >= 60) {
      secs -= 60;
      mins++;
    }
    String seconds = "";
    if (secs < 10) {
      seconds += "0";
    }
    seconds += secs;

    String minutes = "";
    while (mins >= 60) {
      mins -= 60;
      hours++;
    }
    if (mins < 10) {
      minutes += "0";
    }
    minutes += mins;

    String hourstr = "";
    while (hours >= 24) {
      hours -= 24;
    }
    if (hours < 10) {
      hourstr += "0";
    }
    hourstr += hours;

    // The hour field appears only when hours remain after wrapping, so under an hour the result is
    // mm:ss.
    if (hours > 0) {
      time += hourstr +":"+ minutes + ":" + seconds;
    } else {
      time += minutes + ":" + seconds;
    }
    return time;
  }
  
  /**
   * Possibility to leave the high score screen
   * @param x
   * @param y
   */
  protected final void pointerPressed(int x, int y) {
  	host.showScreen(0);
  }

  /**
   * possibility to leave the high score screen
   * @param keyCode
   */
  protected final void keyPressed(int keyCode) 
  {
      // Every key returns to screen 0, not just the BACK key.
      host.showScreen(0);
  }

}
