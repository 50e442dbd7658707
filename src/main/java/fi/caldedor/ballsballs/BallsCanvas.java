package fi.caldedor.ballsballs;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the GUI canvas for Balls Balls, it is responsible for
 * - drawing the updates of the game
 * - handling user's commands
 * - starting the game timer
 * 
 */
public final class BallsCanvas extends Canvas {
    /**
     * Graphics of the current paint call
     */
    Graphics graphics;

	/**
	 * Balls on the belt
	 */
	private Vector balls;

	/**
	 * Index of the first ball still on the belt
	 */
	private int firstBall = 0;

	/**
	 * Number of balls created for the belt
	 */
	private int ballCount = 20;

	/**
	 * The four wheels
	 */
	BallRing[] wheels;

	/**
	 * The ball launcher
	 */
	private Launcher launcher;

	/**
	 *  That button in the upper part of the screen 
	 */	
	private BallMover quitButton;

	/**	
	 * Width the layout was last computed for
	 */	
	int viewWidth = -1;

	/**
	 *  For handling dimension changes
	 */
	int viewHeight = -1;

	/**
	 * Calculated from the smaller screen dimension
	 */
	int wheelSize;
	
	/**
	 * Calculated from the smaller screen dimension
	 */
	int ballSize;

	/**
	 * Same as the ball size
	 */
	int pieceSize;

	/**
	 * Logger for debug output
	 */
	Logger logger;

    private Random random;

	/**
	 * What is selected on the screen
	 */
	private int column = 0;

	/**
	 * What is selected on the screen
	 */
	private int row = 0;

	/**
	 * Colors for the balls
	 */
	int[] ballColors = { 0x0000FF, 0xFF0000, 0x00FF00, 0xFF00FF, 0xFFFF00, 0xFF6A00, 0x00FFFF };

	/**
	 * Colors for the background and the launcher
	 */
	private int[] palette = { 0x95B3D7, 0xD99694, 0xC3D69B, 0xB3A2C7, 0xFAC090, 0x93CDDD };

	/**
	 * Color of the background
	 */
	private int backgroundColor;
    
	/**
	 * Color of the launcher
	 */
	int launcherColor;
    
	/**
	 * Names of the image resources
	 */
	private String[] imageNames = { "/red", "/blue", "/green", "/purple", "/yellow", "/orange", "/cyan" };

	Image[] ballImages;
	
	/**
	 * Image of a wheel
	 */
	Image wheelImage = null;

	/**
	 * Image of a wheel before it is filled
	 */
	Image preWheelImage = null;

	/**
	 * Image of the vertical pipe
	 */
	private Image pipeImage = null;

	/**
	 * Image of the horizontal pipe
	 */
	private Image rotatedPipeImage = null;

	/**
	 * Image of the cleanup button
	 */
	Image cleanupImage = null;
	
	/**
	 * Image of the quit button
	 */
	Image retreatImage = null;

	/**
	 * Score of the player
	 */
	private int score = 0;

	/**
	 * Timer for the game clock
	 */
	private Timer timer;

	/**
	 * Keeps track of time
	 */
	GameTask tickTask;

	/**
	 * Time left in the game
	 */
	private long timeLeft = 5 * 60 * 1000;

	/**
	 * Whether the game clock is running
	 */
	private boolean running;

    GameHost controller;

	/**
	 * Needed to remember if a repaint request is still pending.
	 */
	private boolean repaintPending;

	/**
	 * Constructor for the GameView.
	 * 
	 * @param controller
	 *            The game controller
	 * @param difficulty
	 *            The difficulty level, from 1 to 3
	 */
	public BallsCanvas(GameHost controller, int difficulty) {
		super();
		setFullScreenMode(true);
		logger = new Logger("GameView");
        random = new Random();

		this.controller = controller;
		if (controller.showBackButton()) {
			addCommand(new Command("BACK", Command.BACK, 1));
			setCommandListener(controller.getCommandListener());
		}
        
        // Randomize colors for this game. Launcher and background
        // must be of different colors.
		backgroundColor = palette[random.nextInt(palette.length)];
        launcherColor = palette[random.nextInt(palette.length)];
        while(launcherColor == backgroundColor)
	        launcherColor = palette[random.nextInt(palette.length)];

        // Leave out some ball colors if the game is on lower difficulty.
	   switch(difficulty) {
	   case 3:
			ballImages = new Image[ballColors.length];
	   		break;
	   case 2:
			ballImages = new Image[ballColors.length-1];
			break;
	   case 1:
		   ballImages = new Image[ballColors.length-2];
	   }

		timer = new Timer();
		tickTask = new GameTask(this);
       
	}

	/**
	 * Keep the belt and wheels in sync. Draw the display.
	 * 
	 * @param g
	 *            The graphics object needed to draw to the display
	 */
	protected final void paint(Graphics g) {
		this.graphics = g;

		this.graphics.setColor(backgroundColor);
		this.graphics.fillRect(0, 0, getWidth(), getHeight());

		// Layout is rebuilt only when the width changes; a height-only change keeps the old sizes.
		// The first paint always rebuilds because viewWidth starts at -1.
		if (viewWidth != getWidth()) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			logger.info("w: " + viewWidth + " h:" + viewHeight);
			if (viewWidth < viewHeight) {
				// Divide before multiplying so sizes snap to whole tenths: a 240 wide screen gives
				// wheelSize 72 and ballSize 24, so a ball is a third of a wheel.
				wheelSize = viewWidth / 10 * 3;
				ballSize = viewWidth / 30 * 3;
			} else {
				wheelSize = viewHeight / 10 * 3;
				ballSize = viewHeight / 30 * 3;
			}
			pieceSize = ballSize;

			// Images are rescaled on every layout change because their sizes come from wheelSize
			// and ballSize.
			loadImages();

			// Balls and wheels are created only once; later layout changes just move the existing
			// objects, so game state survives a rotation.
			if (balls == null) {
				wheels = new BallRing[4];
				balls = new Vector();
				for (int i = 0; i < ballCount; i++) {
					// Colors are drawn only from the first ballImages.length entries, which is how
					// lower difficulties leave out the last one or two colors.
					Ball nextBall = new Ball(this, ballColors[random.nextInt(ballImages.length)], i);
					// Ball i starts i ball widths left of the feed point, so the belt runs off the
					// left edge of the screen.
					nextBall.setPosition((viewWidth / 10 + wheelSize / 2 - ballSize / 2) + -ballSize * i, viewHeight / 10 * 3 - ballSize);
					balls.addElement(nextBall);
				}
				logger.info("w:" + viewWidth + " h:" + viewHeight);

				wheels[0] = new BallRing(this, 0, 0, 1);
				wheels[1] = new BallRing(this, 1, 0, 2);
				wheels[2] = new BallRing(this, 2, 1, 1);
				wheels[3] = new BallRing(this, 3, 1, 2);

				launcher = new Launcher(this);
				quitButton = new BallMover(this);
			} else {
				logger.debug("first in line: " + firstBall);

				// Place the remaining balls for the new dimensions.
				for (int i = firstBall; i < ballCount; i++) {
					Ball nextBall = (Ball) balls.elementAt(i);
					// Each waiting ball is put back at its original slot and then moved right by
					// firstBall widths, matching the shifts already made by shiftBalls.
					nextBall.setPosition((viewWidth / 10 + wheelSize / 2 - ballSize / 2) + -ballSize * i, viewHeight / 10 * 3 - ballSize);
					nextBall.move(firstBall * ballSize, 0);
				}
			}
			
			// The launcher sits just above the feed point of wheel 0, whose top is at viewHeight /
			// 10 * 3.
			launcher.left = viewWidth / 10 + wheelSize / 2 - pieceSize / 3;
			launcher.top = viewHeight / 10 * 3 - ballSize - pieceSize;
			launcher.width = pieceSize / 2;
			launcher.height = pieceSize;

			quitButton.left = viewWidth - (viewWidth / 10 << 2);
			quitButton.top = viewHeight / 10 + viewHeight / 10;
			quitButton.width = wheelSize;
			quitButton.height = wheelSize / 3;

			// Wheels 0 and 1 form the left column and wheels 2 and 3 the right one; the right
			// column starts four tenths from the right edge.
			wheels[0].setOrigin(viewWidth / 10, viewHeight / 10 * 3);
			wheels[1].setOrigin(viewWidth / 10, viewHeight - viewHeight / 10 * 3);

			wheels[2].setOrigin(viewWidth - (viewWidth / 10 << 2), viewHeight / 10 * 3);
			wheels[3].setOrigin(viewWidth - (viewWidth / 10 << 2), viewHeight - viewHeight / 10 * 3);

			// Asks for another frame so the new layout is drawn from a clean start.
			repaint();
		}

		repaintPending = false;

		// Draw the pipes.
		if (rotatedPipeImage != null && pipeImage != null) {
			// The pipes are anchored at wheel centers, so they must be drawn before the wheels to
			// appear behind them.
			graphics.drawImage(rotatedPipeImage, wheels[0].originX + wheelSize / 2, wheels[0].originY + wheelSize / 2,
					Graphics.VCENTER | Graphics.LEFT);
			graphics.drawImage(rotatedPipeImage, wheels[1].originX + wheelSize / 2, wheels[1].originY + wheelSize / 2,
					Graphics.VCENTER | Graphics.LEFT);
			graphics.drawImage(pipeImage, wheels[0].originX + wheelSize / 2, wheels[0].originY + wheelSize / 2,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(pipeImage, wheels[2].originX + wheelSize / 2, wheels[2].originY + wheelSize / 2,
					Graphics.TOP | Graphics.HCENTER);
		}

		drawWheels();
		drawBalls();
		// Must run after drawWheels because it draws the launcher highlight over the frame, and
		// before the launcher so the launcher covers it.
		updateSelection();

		// Draw the ball launcher, twice as tall while it is armed
		graphics.setColor(launcherColor);
		if (launcher.armed)
			graphics.fillRoundRect(launcher.left, launcher.top, launcher.width, launcher.height << 1, 10, 10);
		else
			graphics.fillRoundRect(launcher.left, launcher.top, launcher.width, launcher.height, 10, 10);

		// Draw the quit button, green while it is selected
		if (quitButton.selected)
			graphics.setColor(0x00B050);
		else
			graphics.setColor(0x00B0F0);
		graphics.fillRoundRect(quitButton.left, quitButton.top, quitButton.width, quitButton.height, 20, 20);
		graphics.setColor(0xFFFFFF);
		if (quitButton.cleanupsLeft > 0) {
			if (cleanupImage == null) {
				graphics.drawString("Cleanups: " + quitButton.cleanupsLeft, quitButton.left + quitButton.width / 2,
						quitButton.top + quitButton.height / 2, Graphics.HCENTER | Graphics.BASELINE);
			} else {
				graphics.drawImage(cleanupImage, quitButton.left + quitButton.width / 3,
						quitButton.top + quitButton.height / 2, Graphics.HCENTER | Graphics.VCENTER);
				int halfFontHeight = Font.getDefaultFont().getHeight() / 2;
				graphics.drawString("" + quitButton.cleanupsLeft, quitButton.left + (quitButton.width / 3 << 1),
						quitButton.top + quitButton.height / 2 - halfFontHeight, Graphics.HCENTER | Graphics.TOP);
			}
		} else if (retreatImage == null) {
			graphics.drawString("Quit", quitButton.left + quitButton.width / 2,
					quitButton.top + quitButton.height / 2, Graphics.HCENTER | Graphics.BASELINE);
		} else {
			graphics.drawImage(retreatImage, quitButton.left + quitButton.width / 2,
					quitButton.top + quitButton.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		// The highlight flag is cleared each frame and set again by updateSelection only while the
		// button stays selected.
		quitButton.selected = false;

		// Draw the score
		graphics.setColor(0x4F81BD);
		graphics.fillRoundRect(viewWidth / 10 * 3, viewHeight / 20 - viewHeight / 30, viewWidth / 10 << 2, viewHeight / 10 + viewHeight / 20, 20,
				20);
		// In portrait the menu box sits in the bottom right corner; in landscape it sits in the
		// top right, next to the score box.
		if (viewWidth < viewHeight)
			graphics.fillRoundRect(viewWidth - viewWidth / 10 * 3, viewHeight - viewHeight / 20, viewWidth / 10 * 3, viewHeight / 20, 10, 10);
		else
			graphics.fillRoundRect(viewWidth - (viewWidth / 10 << 1), viewHeight / 20 - viewHeight / 30, viewWidth / 10 << 1, viewHeight / 10, 10,
					10);

		// The darker fill is inset 2 pixels on each side, leaving a lighter border 2 pixels wide.
		graphics.setColor(0x385D8A);
		graphics.fillRoundRect(viewWidth / 10 * 3 + 2, viewHeight / 20 - viewHeight / 30 + 2, (viewWidth / 10 << 2) - 4, viewHeight / 10
				+ viewHeight / 20 - 4, 20, 20);
		if (viewWidth < viewHeight)
			graphics.fillRoundRect(viewWidth - viewWidth / 10 * 3 + 2, viewHeight - viewHeight / 20 + 2, viewWidth / 10 * 3 - 4, viewHeight / 20 - 4,
					10, 10);
		else
			graphics.fillRoundRect(viewWidth - (viewWidth / 10 << 1) + 2, viewHeight / 20 - viewHeight / 30 + 2, (viewWidth / 10 << 1) - 4,
					viewHeight / 10 - 4, 10, 10);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("" + score, viewWidth / 2, viewHeight / 40 * 3, Graphics.HCENTER | Graphics.BASELINE);
		graphics.drawString(formatTime(timeLeft), viewWidth / 2, viewHeight / 40 * 6, Graphics.HCENTER | Graphics.BASELINE);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (viewWidth < viewHeight)
			graphics.drawString("Menu", viewWidth - viewWidth / 10 * 3 / 2, viewHeight - viewHeight / 20 + 2, Graphics.HCENTER | Graphics.TOP);
		else
			graphics.drawString("Menu", viewWidth - (viewWidth / 10 << 1) / 2, viewHeight / 20 - viewHeight / 30 + Font.getDefaultFont().getHeight()
					/ 2, Graphics.HCENTER | Graphics.TOP);
		graphics.setFont(Font.getDefaultFont());

		// Pause briefly between frames
		try {
			// Sleeping on the paint thread limits the frame rate; the repaint below keeps the loop
			// going.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		repaint();
	}

	/**
	 * Load picture resources for the canvas
	 */
	private void loadImages() {
		try {
            ImageScaler scaler = new ImageScaler();
			for (int i = 0; i < ballImages.length; i++) {
				ballImages[i] = Image.createImage(imageNames[i] + ".png");
				// The scaled image replaces the loaded one; a null result is only logged, so
				// drawing code must allow for missing images.
				ballImages[i] = scaler.scaleImage(ballImages[i], ballSize, ballSize, 0);
				if (ballImages[i] == null)
					logger.error("didn't load " + imageNames[i] + ".png");
			}

			wheelImage = Image.createImage("/wheel.png");
			wheelImage = scaler.scaleImage(wheelImage, wheelSize, wheelSize, 0);

			preWheelImage = Image.createImage("/preWheel.png");
			preWheelImage = scaler.scaleImage(preWheelImage, wheelSize, wheelSize, 0);

			pipeImage = Image.createImage("/pipe.png");
			// The vertical pipe spans the 60 percent of the height not used by the two wheel
			// margins, and is two balls wide.
			pipeImage = scaler.scaleImage(pipeImage, ballSize << 1, getHeight() - getHeight() / 10 * 6, 0);

			rotatedPipeImage = Image.createImage("/pipe.png");
			rotatedPipeImage = scaler.scaleImage(rotatedPipeImage, ballSize << 1, getWidth() - getWidth() / 10 * 5, 0);
			// The same pipe art is used for the horizontal pipe, scaled to half the width and then
			// turned.
			rotatedPipeImage = rotateImage(rotatedPipeImage, 90);

			cleanupImage = Image.createImage("/cleanup.png");
			cleanupImage = scaler.scaleImage(cleanupImage, ballSize, ballSize, 0);

			retreatImage = Image.createImage("/retreat.png");
			retreatImage = scaler.scaleImage(retreatImage, ballSize, ballSize, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rotation argument is ignored; the pixels are always turned a quarter turn clockwise.
	 */
	private static Image rotateImage(Image img, int rotation) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgbIn = new int[w];
		int[] rgbOut = new int[w * h];

		for (int y = 0; y < h; y++) {
			img.getRGB(rgbIn, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++)
				rgbOut[(h - y - 1) + x * h] = rgbIn[x];
		}

		return Image.createRGBImage(rgbOut, h, w, true);
	}

	/**
	 * Formats milliseconds as mm:ss, e.g. 125000 gives "02:05". Minutes are not capped, so 6000000
	 * gives "100:00".
	 */
	private static String formatTime(long timeLeft) {
		String time = "";
		long totalSeconds = timeLeft / 1000;
		int minutes = 0;
		while (totalSeconds >= 60) {
			totalSeconds -= 60;
			minutes++;
		}
		long seconds = totalSeconds;
		if (minutes < 10)
			time += "0";
		time += minutes;

		time += ":";

		if (seconds < 10)
			time += "0";
		time += seconds;

		return time;
	}

	/**
	 * Select the wheel that is highlited on the screen.
	 * Currently just referencing the wheels by their index number.
	 */
	private void updateSelection() {
		// Deselect everything and select one wheel later
		for (int i = 0; i < wheels.length; i++)
			wheels[i].selected = false;

		if (this.column == 1) {
			if (this.row == 1)
				wheels[2].selected = true;
			else if (this.row == 2)
				wheels[3].selected = true;
			else if (this.row <= 0)
				quitButton.selected = true;
		} else {
			if (this.row == 1)
				wheels[0].selected = true;
			else if (this.row == 2)
				wheels[1].selected = true;
			else if (this.row <= 0) {
				graphics.setColor(0xff0000);
				graphics.fillArc(launcher.left, launcher.top - launcher.width, launcher.width, launcher.width, 0, 360);
			}
		}
	}

	private void drawWheels() {
		for (int i = 0; i < wheels.length; i++) {
			BallRing wheel = wheels[i];
			graphics.setColor(launcherColor);
			if (wheel.ringImage == null) {
				graphics.fillArc(wheel.originX, wheel.originY, wheelSize, wheelSize, 0, 360);
			} else {
				graphics.fillArc(wheel.originX, wheel.originY, wheelSize, wheelSize, 0, 360);
				graphics.drawImage(wheel.ringImage, wheel.originX, wheel.originY, Graphics.TOP | Graphics.LEFT);
			}
			// Mark the selected wheel, red while it is flipped
			if (wheel.selected) {
				if (wheel.flipped)
					graphics.setColor(0xFF0000);
				else
					graphics.setColor(0x00FF00);
				graphics.fillArc(wheel.originX + wheelSize / 2 - wheel.slotSize / 2, wheel.originY + wheelSize / 2 - wheel.slotSize / 2,
						wheel.slotSize, wheel.slotSize, 0, 360);
			}
		}
	}

	private void drawBalls() {
		for (int i = 0; i < balls.size(); i++) {
			Ball nextBall = (Ball) balls.elementAt(i);
			nextBall.draw();
		}
	}

	/**
	 * Handle releasing selected keys
	 * 
	 * @param typed The non-zero, defined key code
	 */
	protected final void keyReleased(int typed) {
        // While a wheel is flipped, arrow keys swap balls with a neighbouring wheel instead of
        // moving the selection. If several are flipped, the last one wins.
        BallRing source = null;
        for (int i = 0; i < wheels.length; i++)
            if (wheels[i].flipped)
                source = wheels[i];

        // Key codes -1 to -5 are the up, down, left, right and fire keys
        if (source == null) {
            switch (typed) {
            case -1:
            case Canvas.KEY_NUM2:
                row--;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                row++;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                // Moving sideways is blocked on row 0, so column 0 keeps the launcher selected
                // until the row changes.
                if (row != 0)
                    column++;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (row != 0)
                    column--;
                break;
            case -5:
                if (row == 0 && column == 0) {
                    launcher.armed = false;
                    // firstBall advances only when wheel 0 takes the ball, so a rejected ball
                    // stays at the head of the belt.
                    if (wheels[0].addBall(0, (Ball) balls.elementAt(firstBall))) {
                        firstBall++;
                        shiftBalls();
                    }
                    // After feeding, the selection drops to the first wheel row.
                    row++;
                }
                break;
            default:
            }

            // Clamping after the switch keeps row in 0..2 and column in 0..1 whatever keys came
            // in.
            if (row > 2)
                row = 2;
            else if (row < 0)
                row = 0;

            if (column > 1)
                column = 1;
            else if (column < 0)
                column = 0;

        } else {
            switch (typed) {
            case -1:
            case Canvas.KEY_NUM2:
                // Up only works from the lower row: slot 0 of this wheel is swapped with slot 2 of
                // the wheel above.
                if (row == 2) {
                    Ball picked = source.removeBall(0);
                    BallRing goal = wheelAt(column, row - 1);
                    Ball dropped = goal.swapBall(2, picked);
                    source.addBall(0, dropped);
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (row == 1) {
                    Ball picked = source.removeBall(2);
                    BallRing goal = wheelAt(column, row + 1);
                    Ball dropped = goal.swapBall(0, picked);
                    source.addBall(2, dropped);
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                if (column == 0) {
                    Ball picked = source.removeBall(3);
                    BallRing goal = wheelAt(column + 1, row);
                    Ball dropped = goal.swapBall(1, picked);
                    source.addBall(3, dropped);
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (column == 1) {
                    Ball picked = source.removeBall(1);
                    BallRing goal = wheelAt(column - 1, row);
                    Ball dropped = goal.swapBall(3, picked);
                    source.addBall(1, dropped);
                }
                break;
            default:
            }
        }
        
		// Runs after the selection handling above, so fire both feeds or moves the selection and
		// also spins any selected wheel back.
		if (typed > 0) {
			switch (typed) {
			case Canvas.KEY_NUM1:
				wheels[0].spinBackward();
				break;
			case Canvas.KEY_NUM7:
				wheels[1].spinBackward();
				break;
			case Canvas.KEY_NUM3:
				wheels[2].spinBackward();
				break;
			case Canvas.KEY_NUM9:
				wheels[3].spinBackward();
				break;
			case Canvas.KEY_NUM5:
				for (int i = 0; i < wheels.length; i++)
					if (wheels[i].selected)
						wheels[i].toggle(true);
					else
						wheels[i].toggle(false);
				break;
			}
		} else if (typed == -5) {
			for (int i = 0; i < wheels.length; i++)
				if (wheels[i].selected)
					wheels[i].spinBackward();
		} else if (typed == -7 || typed == -12) {
			// Soft key: back to the menu
			stop();
			controller.showScreen(0);
		}
	}

	/**
	 * Released pointer is handled the same way as pressed button.
	 */
	protected final void pointerReleased(int x, int y) {
		// A release in the launcher area feeds a ball, as does any release while the launcher is
		// armed, even far away from it.
		if ((x > 0 && viewWidth / 2 > x && launcher.top < y && viewHeight / 10 * 3 > y) || launcher.armed) {
			launcher.armed = false;
            
			// Feed the ball, if the wheel accepts the ball.
			if (wheels[0].addBall(0, (Ball) balls.elementAt(firstBall))) {
				firstBall++;
				shiftBalls();
			}
			wheels[0].toggle(true);
		}

		// Spin back a wheel that was released on or is rotating
		for (int i = 0; i < wheels.length; i++) {
			int wheelX = wheels[i].originX;
			int wheelY = wheels[i].originY;
			// A release spins back the wheel under the pointer and any wheel still rotating, so a
			// drag off a wheel does not leave it spinning.
			if ((wheelX < x && wheelX + wheelSize > x && wheelY < y && wheelY + wheelSize > y) || wheels[i].rotating) {
				wheels[i].spinBackward();
			}
		}

		logger.debug("activated wheel0: " + wheels[0].flipped);
	}

	/**
	 * Get reference to an BallRing at a given xy-position.
	 * 
	 * @param column
	 *            The column at which the BallRing is located.
	 * @param row
	 *            The row at which the BallRing is located.
	 * @return An BallRing at the given location.
	 */
	private BallRing wheelAt(int column, int row) {
		// Returns null when no wheel is at that spot.
		for (int i = 0; i < wheels.length; i++)
			if (wheels[i].column == column && wheels[i].row == row)
				return wheels[i];
		return null;
	}

	/**
	 * Moves every waiting ball one ball width to the right, toward the feed point.
	 */
	private void shiftBalls() {
		for (int i = firstBall; i < balls.size(); i++) {
			Ball nextBall = (Ball) balls.elementAt(i);
			nextBall.move(ballSize, 0);
		}
	}

	/**
	 * Handle pressing selected keys
	 * 
	 * @param typed
	 *            The non-zero, defined key code
	 */
	protected final void keyPressed(int typed) {
		logger.debug("key; " + typed);
		switch (typed) {
		case Canvas.KEY_NUM1:
			wheels[0].spinForward();
			break;
		case Canvas.KEY_NUM7:
			wheels[1].spinForward();
			break;
		case Canvas.KEY_NUM3:
			wheels[2].spinForward();
			break;
		case Canvas.KEY_NUM9:
			wheels[3].spinForward();
			break;
		}

		// -5 is the fire key, -6 the left soft key
		if (typed == -5) {
			// Fire on the launcher disarms it here; the ball itself is fed on key release.
			if (row == 0 && column == 0) {
				launcher.armed = false;
			} else if (row == 0 && column == 1) {
				quitButton.tick();
			} else {
				for (int i = 0; i < wheels.length; i++)
					if (wheels[i].selected)
						wheels[i].spinForward();
			}
		} else if (typed == -6) {
			// Toggle the selected wheel on and the others off
			for (int i = 0; i < wheels.length; i++)
				if (wheels[i].selected)
					wheels[i].toggle(true);
				else
					wheels[i].toggle(false);
		}
	}

	/**
	 * Handle pressed pointer. A point on the canvas is clicked and needs to be
	 * reacted to if it is a relevant spot.
	 * 
	 * @param x
	 *            The x-coordinate of the pressed spot.
	 * @param y
	 *            The y-coordinate of the pressed spot
	 */
	protected final void pointerPressed(int x, int y) {
		for (int i = 0; i < wheels.length; i++) {
			int wheelX = wheels[i].originX;
			int wheelY = wheels[i].originY;
			// A press on a wheel spins it and consumes the press, so no swap or button test runs.
			if ((wheelX < x && wheelX + wheelSize > x && wheelY < y && wheelY + wheelSize > y)) {
				wheels[i].spinForward();
				return;
			}
		}

		// Swap BallRing section
		for (int i = 0; i < wheels.length; i++) {

			int wheelX = wheels[i].originX;
			int wheelY = wheels[i].originY;

			// Spin wheels to exchange their balls with each other.
			if (i == 0) {

				// Swap with the wheel to the right
				if (wheelX + wheelSize < x && wheelX + (wheelSize << 1) > x && wheelY < y && wheelY + wheelSize > y) {
					BallRing source = wheels[i];
					BallRing goal = wheels[2];
					Ball picked = source.removeBall(3);
					Ball dropped = goal.swapBall(1, picked);
					source.addBall(3, dropped);
					return;

				// Swap with the wheel below
				} else if (wheelX < x && wheelX + wheelSize > x && wheelY + wheelSize < y && wheelY + (wheelSize << 1) > y) {
					BallRing source = wheels[i];
					BallRing goal = wheels[1];
					Ball picked = source.removeBall(2);
					Ball dropped = goal.swapBall(0, picked);
					source.addBall(2, dropped);
					return;

				}

			} else if (i == 3) {

				// Swap with the wheel above
				if (wheelX < x && wheelX + wheelSize > x && wheelY - wheelSize < y && wheelY > y) {
					BallRing source = wheels[i];
					BallRing goal = wheels[2];
					Ball picked = source.removeBall(0);
					Ball dropped = goal.swapBall(2, picked);
					source.addBall(0, dropped);
					return;

				// Swap with the wheel to the left
				} else if (wheelX - wheelSize < x && wheelX > x && wheelY < y && wheelY + wheelSize > y) {
					BallRing source = wheels[i];
					BallRing goal = wheels[1];
					Ball picked = source.removeBall(1);
					Ball dropped = goal.swapBall(3, picked);
					source.addBall(1, dropped);
					return;

				}

			}

		}

		// Check if the quit button was pressed.
		if (quitButton.left < x && quitButton.left + quitButton.width > x && quitButton.top < y
				&& quitButton.top + quitButton.height > y) {
			quitButton.tick();
			return;
		}

		// Check if the launcher was pressed, if so, mark it armed and return
		if ((x > 0 && launcher.left + launcher.width > x && launcher.top < y && viewHeight / 10 * 3 > y)) {
			launcher.armed = true;
			return;
		}

		// Hit test for the menu box drawn in paint, in its portrait or landscape place; a square
		// screen matches neither.
		if ((viewWidth < viewHeight && x > viewWidth - viewWidth / 10 * 3 && y > viewHeight - viewHeight / 20)
				|| (viewHeight < viewWidth && x > viewWidth - (viewWidth / 10 << 1) && y < viewHeight / 20 - viewHeight / 30 + viewHeight / 10)) {
			stop();
			controller.showScreen(0);
		}
	}

	/**
	 * Start the time keeping and updating of the game
	 */
	public final void start() {
		running = true;
		tickTask = new GameTask(this);
		// Runs the tick task once after one second; a new task is made each time because a
		// cancelled task cannot be scheduled again.
		timer.schedule(tickTask, 1000);
	}

	/**
	 * Stop the game. It may be started again with <code>start()</code> -method.
	 */
	public final void stop() {
		logger.info("Stop running.");
		if (tickTask != null)
			tickTask.cancel();
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Going to the background while running stops the clock and returns to the menu, so the game
	 * never runs unseen.
	 */
	protected final void hideNotify() {
		super.hideNotify();
		if (running) {
			stop();
			controller.showScreen(0);
		}
	}
	
	/**
	 * The new ball goes one width left of the current last ball, keeping the belt in one unbroken
	 * row.
	 */
	static void addBall(BallsCanvas game) {
		game.ballCount++;
		Ball nextBall = new Ball(game, game.ballColors[game.random.nextInt(game.ballImages.length)], game.ballCount);
		Ball lastBall = (Ball) game.balls.lastElement();
		game.balls.addElement(nextBall);
		game.logger.debug("new ball x:"+ (Ball.getX(lastBall) - game.ballSize) + " y: " + (game.viewHeight / 10 * 3 - game.ballSize));
		nextBall.setPosition(Ball.getX(lastBall) - game.ballSize, game.viewHeight / 10 * 3 - game.ballSize);
	}

	/**
	 * The color chooses a multiplier: e.g. 0x00FFFF gives 2.5, adding 250 points and 2500 ms.
	 * Colors not listed use 1.
	 */
	static void addScore(BallsCanvas game, int color) {
		float mul = 1;
		switch (color) {
		case 0x0000FF:
		case 0xFF6A00:
			mul = 2;
			break;
		case 0x00FF00:
		case 0xFFFF00:
			mul = 1.5f;
			break;
		case 0x00FFFF:
		case 0xFF00FF:
			mul = 2.5f;
			break;
		}
		game.score = (int) (game.score + 100 * mul);
		game.timeLeft = (long) (game.timeLeft + 1000 * mul);
		game.controller.addPoints((int)(100*mul));
	}

	static void clearRunning(BallsCanvas game, boolean b) {
		game.running = false;		
	}

	/**
	 * Called once a second; at zero the task is cancelled and screen 9 is shown.
	 */
	static void countDown(BallsCanvas game) {
		game.timeLeft -= 1000;
		if(game.timeLeft <= 0) {
			game.tickTask.cancel();
			game.running = false;
			game.controller.showScreen(9);
		}
	}

	static boolean isRunningOf(BallsCanvas game) {
		return game.running;
	}
}
