package fi.caldedor.ballsballs;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help canvas for HelpScreen
 */
public final class GameCanvas extends Canvas 
{

  /**
   * Tick counter, increased by the repaint timer and
   * reset when the help page changes
   */
  private int ticks;
  /**
   * margin size in pixels to make drawing comfortable to user
   */
  private int margin;
  /**
   * size of the wheel drawn on the help page
   */
  private int wheelSize;
  //background colors to pick from
  private int[] backgroundColors = new int[] 
  {
    0x95B3D7,
    0xD99694,
    0xC3D69B,
    0xB3A2C7,
    0xFAC090,
    0x93CDDD
  };
  //ball colors, one per ball image
  private int[] pointColors = new int[] 
  {
    0xff0000,
    0x0000ff,
    0x00ff00,
    0xff00ff,
    0xffff00,
    0xff6a00,
    0x00ffff,
  };

  //list of color images
  private String[] imageNames = new String[] {
    "/red", "/blue", "/green",
    "/purple", "/yellow", "/orange", "/cyan",
  };
  /**
   * Additional wheel image
   */
  private Image wheelImage = null;
  private Image preWheelImage = null;
  /**
   * pipe image
   */
  private Image pipeImage = null;
  /**
   * ball images for ball graphics
   */
  private Image[] ballImages;
  private GameHost host;
  
  /**
   * Random selection for color of ball(s)
   */
  private Random random;
  /**
   * debug logger
   */
  private Logger logger;
  /**
   * previous screen size
   */
  private int screenWidth = -1;
  private int screenHeight = -1;

  /**
   * State what to draw this round
   */
  private int state = 0;
  /**
   * timer driving the help animation
   */
  private Timer timer;
  /**
   * Color drawn behind the wheel
   */
  private int currentColor;

  /**
   * Creates the help canvas
   * @param controller controller handling the screens
   */
  public GameCanvas(GameHost controller) {

    this.setFullScreenMode(true);
    this.host = controller;
    if (this.host.showBackButton()) {
      addCommand(new Command("BACK", Command.BACK, 1));
      setCommandListener(this.host.getCommandListener());
    }

    this.logger = new Logger("help");

    this.random = new Random();
    this.currentColor = backgroundColors[random.nextInt(backgroundColors.length)];
  }

  /**
   * Starts the help animation whenever the canvas is shown
   */
  protected final void showNotify() {
    this.timer = new Timer();
    // Ticks every 2 seconds starting now; each tick repaints and advances ticks, which drives the
    // page reveal.
    this.timer.scheduleAtFixedRate(new RepaintTask(this), 0, 2000);
  }

  /**
   * Stops the help animation and its timer thread when the canvas is left
   */
  protected final void hideNotify() {
    this.timer.cancel();
  }

  /**
   * Paints the current help page
   * @param g graphic to draw the help on
   */
  protected final void paint(Graphics g) {
    // Sizes and images are recomputed only when the width changes; a height-only change keeps the
    // old layout.
    if (screenWidth != getWidth()) {
      screenWidth = getWidth();
      screenHeight = getHeight();
      if (screenWidth < screenHeight) {
        // Uses the shorter side: width 240 gives wheelSize 72 and margin 24.
        wheelSize = (screenWidth / 10) * 3;
        margin = ((screenWidth / 30) * 3);
      } else {
        wheelSize = (screenHeight / 10) * 3;
        margin = ((screenHeight / 30) * 3);
      }
      loadImages();
    }

    g.setColor(0x604A7B);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xB3A2C7);
    g.fillRect(5, 5, screenWidth - 10, screenHeight - 10);
    g.setColor(0xFFFFFF);

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
    g.drawString("Help", screenWidth / 2, margin / 2, Graphics.TOP | Graphics.HCENTER);
    g.setFont(Font.getDefaultFont());

    switch (state) {
      case 0:
        g.setColor(currentColor);
        g.fillArc(margin, margin, wheelSize, wheelSize, 0, 360);
        g.drawImage(wheelImage, margin, margin, Graphics.TOP|Graphics.LEFT);
        g.setColor(0xFFFFFF);

          if (screenWidth >= 320 && screenHeight >= 320) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
          } else {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          }
          // each tick reveals one more item, falling through to draw the earlier ones
          // A tick count past 8, left by a missed paint, is handled as 8.
          switch (Math.min(ticks, 8)) {
            // At tick 8 the state moves on and ticks resets, while this paint still draws all items
            // through fallthrough.
            case 8:
              nextState();
            case 7:
              g.drawString("Hard: +5 seconds",
                      margin,
                      margin + wheelSize + (margin << 2),
                      Graphics.BASELINE | Graphics.LEFT);
            case 6:
              g.drawString("Normal: +8 seconds",
                      margin,
                      margin + wheelSize + (margin * 3),
                      Graphics.BASELINE | Graphics.LEFT);
            case 5:
              g.drawString("Easy: +10 seconds",
                      margin,
                      margin + wheelSize + (margin << 1),
                      Graphics.BASELINE | Graphics.LEFT);
              // The default font is restored only when the text items were drawn; earlier ticks
              // keep the chosen size font.
              g.setFont(Font.getDefaultFont());
            case 4:
              g.drawImage(ballImages[1], margin + wheelSize/2, margin, Graphics.TOP | Graphics.HCENTER);
            case 3:
              g.drawImage(ballImages[1], margin + wheelSize, margin + wheelSize/2, Graphics.VCENTER | Graphics.RIGHT);
            case 2:
              g.drawImage(ballImages[1], margin, margin + wheelSize/2, Graphics.VCENTER | Graphics.LEFT);
            case 1:
              g.drawImage(ballImages[1], margin + wheelSize/2, margin + wheelSize, Graphics.BOTTOM | Graphics.HCENTER);
              break;
          }

          // Returns here so the state-0 page does not fall into the other cases.
          return;
      case 1:
        drawPoints(g);
        break;
      case 2:
        // State 2 is never kept: nextState wraps it to 0, though nothing is drawn on this paint.
        nextState();
    }
  }

  private void drawPoints(Graphics g) {
    float extra = 1;
    g.setColor(0xFFFFFF);
    // One more ball row appears per tick, and the page changes once ticks passes the seven ball
    // colors.
    if (this.ticks <= pointColors.length) {
      for (int i = 0; i < ticks; i++) {
        if (i > 4) {
          // Points rise by row: row 0 shows 100, rows 1-2 show 150, rows 3-4 show 200, rows 5-6
          // show 250.
          extra = 2.5f;
        } else if (i > 2) {
          extra = 2;
        } else if (i > 0) {
          extra = 1.5f;
        }
        g.drawImage(ballImages[i], margin, margin * (i + 3) + margin / 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(((int)(100 * extra))+":point",
                margin * 3,
                margin * (i + 3) + margin / 2 - Font.getDefaultFont().getHeight() / 2 + margin / 2,
                Graphics.TOP | Graphics.LEFT);
      }
    } else {
      nextState();
    }
  }

  private void nextState() {
      ticks = 0;
      state++;
      // Only states 0 and 1 alternate; ticks resets so each page's reveal starts again.
      if (state > 1) {
        state = 0;
      }
  }

  /**
   * Possibility to leave the help screen
   * @param x
   * @param y
   */
  protected final void pointerPressed(int x, int y) {
  host.showScreen(0);
  }

  /**
   * possibility to leave the help screen
   * @param keyCode
   */
  protected final void keyPressed(int keyCode) 
  {
      host.showScreen(0);
  }

  /**
   * resources for graphics
   */
  private void loadImages() 
  {
    try {
      // One image per ball color; imageNames must be at least as long as pointColors.
      ballImages = new Image[pointColors.length];
    ImageScaler scaler = new ImageScaler();
      for (int i = 0; i < ballImages.length; i++) {
         ballImages[i] = Image.createImage(imageNames[i] +".png");
       // Balls are scaled to margin pixels square, while the wheels are scaled to wheelSize.
       ballImages[i] = scaler.scaleImage(ballImages[i], margin, margin, 0);
      }

      this.wheelImage = Image.createImage("/wheel.png");
      this.wheelImage = scaler.scaleImage(this.wheelImage, wheelSize, wheelSize, 0);
      this.preWheelImage = Image.createImage("/preWheel.png");
      this.preWheelImage = scaler.scaleImage(this.preWheelImage, wheelSize, wheelSize, 0);
      this.pipeImage = Image.createImage("/pipe.png");
      this.pipeImage = scaler.scaleImage(this.pipeImage, ((margin) << 1), getHeight() - ((getHeight() / 10)*6), 0);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tick method for frame paint pulse.
   * State helping method to trigger painting
   * @param canvas
   */
  static void tick(GameCanvas canvas) 
  {
    canvas.repaint();
    // ticks rises after the repaint request, and since painting happens later it may already see
    // the new count.
    canvas.ticks++;
  }

}
