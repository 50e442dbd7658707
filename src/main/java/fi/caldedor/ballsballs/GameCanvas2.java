/*
 * Shows a row of randomly coloured balls that grows by one each second, drawn over a result page
 * (states 0 and 7) or a level chooser (state 2). initialize loads and scales the seven ball images
 * and starts a java.util.Timer whose TickTask calls onTick; in state 2 the timer starts only once
 * a level is picked with keys 1 to 3 or a tap on a button. onTick appends a ball and repaints, and
 * when the row passes the canvas width it cancels the timer and clears running. In state 2 onTick
 * then calls listener.showScreen(state) itself, while other states wait for a key or tap to do so.
 * Score, time and difficulty all come from the GameHost listener. The width and height fields are
 * refreshed only in paint, and pointerPressed and onTick read them.
 */
package fi.caldedor.ballsballs;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas {
	/**
	 * A reference to the GameHost object that the Canvas reports to
	 */
	private GameHost listener;

	// logger
	private Logger pauseLog;

	/**
	 * Cancelled in onTick once the row is full; java.util.Timer rejects scheduling on a cancelled
	 * timer.
	 */
	private Timer timer;

	/**
	 * The single task scheduled on timer; a TimerTask can be scheduled only once, and in the
	 * chooser the levelChosen checks keep it from being scheduled again.
	 */
	private TickTask tickTask;

	/**
	 * Ball2 entries in placement order; their count sets the next ball's x position and the stop
	 * test in onTick.
	 */
	private Vector balls;

	// random number generator
	private Random rand;

	/**
	 * Cleared by onTick when the row is full; paint then shows the continue prompt, and the key
	 * and tap handlers return to the host.
	 */
	private boolean running = true;

	// level selection boolean
	private boolean levelChosen = false;

	// set once the first ball has been placed
	private boolean firstBallPlaced = false;

	// image names
	private String[] imageNames = { "/red", "/blue", "/green", "/purple", "/yellow",
			"/orange", "/cyan" };

	// ball images, scaled to ballSize
	private Image[] ballImages = new Image[imageNames.length];

	/**
	 * Side of each ball in pixels, a tenth of the shorter canvas side: 240x320 and 320x240 both
	 * give 24.
	 */
	private int ballSize;
	/**
	 * Screen mode: 0 and 7 draw result pages, 2 the level chooser; any other value draws only the
	 * balls and the prompt.
	 */
	private int state;

	/**
	 * Set on each paint and read by pointerPressed for hit tests, so before the first paint they
	 * are 0.
	 */
	private int width;
	private int height;

	public GameCanvas2(GameHost listener, int state) {
		initialize(listener, state);
	}

	public GameCanvas2(GameHost listener, int state, boolean highScore) {
		// This constructor always uses state 0; highScore is not used.
		initialize(listener, 0);
	}

	private void initialize(GameHost listener, int state) {
		setFullScreenMode(true);
		this.listener = listener;
		// The BACK command is added only when the host asks for it, and its events go to the
		// host's command listener.
		if (this.listener.showBackButton()) {
			addCommand(new Command("BACK", Command.BACK, 1));
			setCommandListener(this.listener.getCommandListener());
		}

		this.state = state;
		pauseLog = new Logger("Pause");
		rand = new Random();
		tickTask = new TickTask(this);
		timer = new Timer();
		// in the level selection state the timer starts once a level is chosen
		if (state != 2) {
			timer.scheduleAtFixedRate(tickTask, 1000, 1000);
		}

		balls = new Vector();

		if (getWidth() < getHeight()) {
			ballSize = getWidth() / 10;
		} else {
			ballSize = getHeight() / 10;
		}

		// Each colour is loaded from its resource and scaled to a ballSize square; onTick picks
		// among these by index.
		for (int i = 0; i < ballImages.length; i++) {
			try {
				ballImages[i] = Image.createImage(imageNames[i] + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageScaler scaler = new ImageScaler();
			// A failed load leaves ballImages[i] null before it is passed to the scaler.
			ballImages[i] = scaler.scaleImage(ballImages[i], ballSize, ballSize, 0);

			// A null entry is only logged; paint skips balls whose image is null.
			if (ballImages[i] == null) {
				pauseLog.debug("didn't load " + imageNames[i] + ".png");
			}
		}

	}

	/**
	 * Called by the system when the Canvas needs to be repainted.
	 * 
	 * @see Canvas#paint(Graphics)
	 */
	protected final void paint(Graphics g) {

		width = getWidth();
		height = getHeight();

		Font font;
		// Canvases shorter than 320 pixels get the small bold font, others the large one.
		if (height < 320) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_SMALL);
		} else {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_LARGE);
		}
		g.setFont(font);

		// Result lines start at two tenths of the height and step by one font height; a height of
		// 320 gives startRow 64, so Score sits at 64 plus the font height.
		int startRow = (height / 10) << 1;
		int fontHeight = font.getHeight();
		// Labels end (RIGHT anchor) and values start (LEFT anchor) at two thirds of the width, 160
		// on a 240-wide canvas.
		int scoresX = width - width / 3;

		switch (state) {
		// Result page: a dark frame with a lighter panel inset by 5 pixels, then four values
		// beside their labels.
		case 0:
			g.setColor(0x376092);

			g.fillRect(0, 0, width, height);

			g.setColor(0x95b3d7);

			g.fillRect(5, 5, width - 10, height - 10);

			g.setColor(0xffffff);

			// firstBallPlaced is set on the first tick, so values appear only after one second.
			if (firstBallPlaced) {
				g.drawString("" + listener.getScore(),
						scoresX, startRow + fontHeight, Graphics.LEFT | Graphics.BASELINE);
				g.drawString(formatTime(listener.getTime()), scoresX, startRow
						+ (fontHeight << 1), Graphics.LEFT | Graphics.BASELINE);
				g.drawString("" + listener.getTotalScore(), scoresX, startRow + fontHeight * 3,
						Graphics.LEFT | Graphics.BASELINE);
				g.drawString(formatTime(listener.getTotalTime()), scoresX, startRow
						+ (fontHeight << 2), Graphics.LEFT | Graphics.BASELINE);
			}

			g.drawString("Game Over", width / 2, height / 10, Graphics.HCENTER
					| Graphics.BASELINE);

			g.drawString(listener.getDifficultyName(), width / 2, startRow, Graphics.RIGHT
					| Graphics.BASELINE);
			g.drawString("Score: ", scoresX, startRow + fontHeight, Graphics.RIGHT
					| Graphics.BASELINE);
			g.drawString("Time: ", scoresX, startRow + (fontHeight << 1),
					Graphics.RIGHT | Graphics.BASELINE);
			g.drawString("Total score: ", scoresX, startRow + fontHeight * 3,
					Graphics.RIGHT | Graphics.BASELINE);
			g.drawString("Total time: ", scoresX, startRow + (fontHeight << 2),
					Graphics.RIGHT | Graphics.BASELINE);

			break;

		case 2: {
			g.setColor(0x376092);

			g.fillRect(0, 0, width, height);

			g.setColor(0x95b3d7);

			g.fillRect(5, 5, width - 10, height - 10);

			g.setColor(0xffffff);

			// With height 320, levelTop is 64 - 16 = 48 and step is 32, so Easy sits at y 48,
			// Normal at 96 and Hard at 144, each 32 high with 16-pixel gaps.
			int levelTop = ((height / 10) << 1) - height / 20;
			int step = height / 10;

			g.drawString("New Game", width / 2, height / 10, Graphics.HCENTER
					| Graphics.BASELINE);

			// Button labels use the default font and are centred vertically by subtracting half
			// its height from the button's middle.
			g.setFont(Font.getDefaultFont());
			int textHeight = Font.getDefaultFont().getHeight();

			// once a level is chosen only its button stays visible
			if (levelChosen && listener.getDifficultyName() == "Easy" || !levelChosen) {
				drawButton(g, 0x75618e, 0xb3a2c7, width / 10, levelTop,
						(width / 10) << 3, height / 10, 5);
				g.setColor(0xffffff);
				g.drawString("1", (width / 10) << 1, levelTop + height / 20
						- textHeight / 2, Graphics.LEFT | Graphics.TOP);
				g.drawString("Easy", width / 2, levelTop + height / 20 - textHeight
						/ 2, Graphics.HCENTER | Graphics.TOP);
			}

			if (levelChosen && listener.getDifficultyName() == "Normal" || !levelChosen) {
				drawButton(g, 0x77933c, 0xc3d69b, width / 10, levelTop + step
						+ height / 20, (width / 10) << 3, height / 10, 5);
				g.setColor(0xffffff);
				g.drawString("2", (width / 10) << 1, levelTop + step
						+ ((height / 20) << 1) - textHeight / 2, Graphics.LEFT
						| Graphics.TOP);
				g.drawString("Normal", width / 2, levelTop + step
						+ ((height / 20) << 1) - textHeight / 2, Graphics.HCENTER
						| Graphics.TOP);
			}

			if (levelChosen && listener.getDifficultyName() == "Hard" || !levelChosen) {
				drawButton(g, 0x953735, 0xd99694, width / 10, levelTop + step * 3,
						(width / 10) << 3, height / 10, 5);
				g.setColor(0xffffff);
				g.drawString("3", (width / 10) << 1, levelTop + step * 3 + height
						/ 20 - textHeight / 2, Graphics.LEFT | Graphics.TOP);
				g.drawString("Hard", width / 2, levelTop + step * 3 + height / 20
						- textHeight / 2, Graphics.HCENTER | Graphics.TOP);
			}

			break;
		}

		case 7:
			g.setColor(0x953735);

			g.fillRect(0, 0, width, height);

			g.setColor(0xd99694);

			g.fillRect(5, 5, width - 10, height - 10);

			g.setColor(0xffffff);

			if (firstBallPlaced) {
				g.drawString("" + listener.getScore(),
						scoresX, startRow + (fontHeight << 1), Graphics.LEFT
								| Graphics.BASELINE);
				g.drawString(formatTime(listener.getTime()), scoresX, startRow
						+ (fontHeight << 2), Graphics.LEFT | Graphics.BASELINE);
				g.drawString("" + listener.getTotalScore(), scoresX, startRow + fontHeight * 6,
						Graphics.LEFT | Graphics.BASELINE);
			}

			g.drawString("Game continue", width / 2, height / 10, Graphics.HCENTER
					| Graphics.BASELINE);

			g.drawString(listener.getDifficultyName(), width / 2, startRow, Graphics.RIGHT
					| Graphics.BASELINE);
			g.drawString("Score: ", scoresX, startRow + fontHeight, Graphics.RIGHT
					| Graphics.BASELINE);
			g.drawString("Time: ", scoresX, startRow + fontHeight * 3, Graphics.RIGHT
					| Graphics.BASELINE);
			g.drawString("Total score: ", scoresX, startRow + fontHeight * 5,
					Graphics.RIGHT | Graphics.BASELINE);

			break;
		}

		// draw the positioned balls on the canvas
		for (int i = 0; i < balls.size(); i++) {
			Ball2 b = (Ball2) balls.elementAt(i);
			if (b.image != null) {
				g.drawImage(b.image, b.xPosition, height - ((height / 10) << 1),
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}

		g.setColor(0xffffff);
		g.setFont(font);

		// The bottom prompt follows progress: choose a level, wait while balls are added, or
		// continue once running is false.
		if (state == 2 && !levelChosen) {
			g.drawString("Please select level", width / 2, height - height / 10,
					Graphics.HCENTER | Graphics.BASELINE);
		} else if (running) {
			g.drawString("Please wait", width / 2, height - height / 10, Graphics.HCENTER
					| Graphics.BASELINE);
		} else {
			g.drawString("Click to continue", width / 2, height - height / 10,
					Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	/**
	 * Fills a rounded rectangle in the outer colour, then an inner one inset by 5 pixels on each
	 * side; both use corner arcs of twice scale.
	 */
	private static void drawButton(Graphics g, int outerColor, int innerColor,
			int x, int y, int width, int height, int scale) {
		g.setColor(outerColor);

		g.fillRoundRect(x, y, width, height, scale * 2, scale * 2);

		g.setColor(innerColor);

		g.fillRoundRect(x + 5, y + 5, width - 2 * 5, height - 2 * 5, scale * 2,
				scale * 2);
	}

	/**
	 * Called by the system when a key is pressed on the device's keypad.
	 * 
	 * @see Canvas#keyPressed(int)
	 * @param keyCode
	 *          The key code of the pressed key.
	 */
	protected final void keyPressed(int keyCode) {
		// Keys 1 to 3 pick a difficulty only while the chooser is still open, then set levelChosen
		// and start the ball timer.
		switch (keyCode) {
		// press 1 to choose the EASY mode
		case KEY_NUM1:
			if (!levelChosen && state == 2) {
				listener.setDifficulty(1); // levels 1,2,3
				levelChosen = true;
				timer.scheduleAtFixedRate(tickTask, 1000, 1000);
			}
			// press 2 to choose the NORMAL mode
		case KEY_NUM2:
			if (!levelChosen && state == 2) {
				listener.setDifficulty(2);
				levelChosen = true;
				timer.scheduleAtFixedRate(tickTask, 1000, 1000);
			}
			// press 3 to choose the HARD mode
		case KEY_NUM3:
			if (!levelChosen && state == 2) {
				listener.setDifficulty(3);
				levelChosen = true;
				timer.scheduleAtFixedRate(tickTask, 1000, 1000);
			}
		// Keys 4 to 6 are ignored.
		case KEY_NUM4:
			break;
		case KEY_NUM5:
			break;
		case KEY_NUM6:
			break;
		// Any other key returns to the host's screen for this state once the row is complete; in
		// state 2 onTick does that instead.
		default:
			if (!running && state != 2) {
				// return to previous state
				listener.showScreen(state);
			}
			break;
		}
		super.keyPressed(keyCode);
	}

	/**
	 * A tap after the row is complete leaves the screen; while a level is still being chosen, a
	 * tap inside a button picks that difficulty.
	 */
	protected final void pointerPressed(int x, int y) {
		if (!running && state != 2) {
			// return to previous state
			listener.showScreen(state);
		} else if (!levelChosen && state == 2) {
			// The same rectangles that paint draws for the chooser; they do not overlap, so at
			// most one of the three branches fires per tap.
			int startRow = ((height / 10) << 1) - height / 20;
			int step = height / 10;

			if (isInside(x, y, width / 10, startRow, (width / 10) << 3, height / 10)) {
				listener.setDifficulty(1); // levels 1,2,3
				levelChosen = true;
				timer.scheduleAtFixedRate(tickTask, 1000, 1000);
			}

			if (isInside(x, y, width / 10, startRow + step + height / 20, (width / 10) << 3,
					height / 10)) {
				listener.setDifficulty(2);
				levelChosen = true;
				timer.scheduleAtFixedRate(tickTask, 1000, 1000);
			}

			if (isInside(x, y, width / 10, startRow + (step * 3), (width / 10) << 3,
					height / 10)) {
				listener.setDifficulty(3);
				levelChosen = true;
				timer.scheduleAtFixedRate(tickTask, 1000, 1000);
			}

		}
		super.pointerPressed(x, y);
	}

	/**
	 * The bounds are strict, so a point exactly on a button's edge counts as outside.
	 */
	private static boolean isInside(int x, int y, int xo, int yo, int width,
			int height) {
		if (x > xo && x < xo + width && y > yo && y < yo + height) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a ball on each timer tick and stops the timer once the row is wider
	 * than the canvas.
	 */
	static void onTick(GameCanvas2 gc) {
		// Lets paint show the score and time values from the first tick on.
		gc.firstBallPlaced = true;

		// Balls are placed two ball sizes apart, centre to centre, starting one ball size from the
		// left.
		int spacing = gc.ballSize + gc.ballSize;

		// The colour is random; x is ballSize plus spacing times the number already placed, so
		// with ballSize 24 the centres are 24, 72, 120 and so on.
		gc.balls.addElement(new Ball2(gc, gc.ballImages[gc.rand
				.nextInt(gc.imageNames.length)], gc.ballSize + spacing * gc.balls.size(),
				gc.height - ((gc.height / 10) << 1)));
		// The row stops when spacing times the count, minus ballSize, exceeds the width: at width
		// 240 and ballSize 24, the sixth ball (x 264) gives 288 - 24 = 264 > 240.
		if (gc.getWidth() < spacing * (gc.balls.size()) - gc.ballSize) {
			gc.timer.cancel();
			gc.running = false;
			// Only the level chooser leaves by itself here; other states wait for a key or tap.
			if (gc.state == 2) {
				// return to previous state
				gc.listener.showScreen(gc.state);
			}
		}
		// Requests a redraw so the new ball and the updated prompt appear.
		gc.repaint();
	}

	/**
	 * Splits seconds into minutes and seconds by repeated subtraction and pads each part below 10
	 * with a zero: 125 gives 02:05 and 6000 gives 100:00.
	 */
	private static String formatTime(int s) {
		int mm = 0;
		int ss = s;
		while (ss >= 60) {
			ss -= 60;
			mm++;
		}
		String minutes = "";
		if (mm < 10) {
			minutes += "0";
		}
		minutes += mm;
		String seconds = "";
		if (ss < 10) {
			seconds += "0";
		}
		seconds += ss;
		return minutes + ":" + seconds;
	}
}
