/*
 * Draws the main menu as six small coloured balls around one large ball that repeats the selected
 * item, with a title image above them. paint recomputes every position from the canvas size into
 * buttonX and buttonY, where index 6 is the large ball; keyPressed and pointerPressed read those
 * arrays together with selected. Arrow and number keys move a row and column cursor over a
 * three-row, two-column grid that is mapped to selected. The fire key, or a tap on the large ball,
 * passes the selection to activate, which asks the GameHost to show a screen. When
 * BallsMain.oneKeyBack is set, the sixth item is neither drawn nor selectable.
 */
package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
	/**
	 * A variable defining the width of the canvas area
	 */
	private int canvasWidth = -1;

	/**
	 * An integer containing the current number of the pressed item
	 */
	private int selected = 0;

	/**
	 * A variable defining the size of the small balls
	 */
	private int ballSize;

	/**
	 * A variable defining the size of the large menu ball
	 */
	private int bigBallSize;

	/**
	 * Menu labels
	 */
	private static final String[] labels = { "New game", "Continue", "About",
			"Help", "High score", "Exit" };

	/**
	 * Menu buttons' x coordinates
	 */
	private int[] buttonX = new int[7];

	/**
	 * Menu buttons' y coordinates
	 */
	private int[] buttonY = new int[7];

	/**
	 * Menu buttons' inner colors
	 */
	private int[] innerColors = new int[6];

	/**
	 * Menu buttons' outer colors
	 */
	private int[] outerColors = new int[6];

	/**
	 * Colors of the line joining the selected button to the large ball
	 */
	private int[] lineColors = new int[6];

	/**
	 * Canvas background color
	 */
	private int backgroundColor = 0x4f81bd;

	/**
	 * Canvas border color
	 */
	private int borderColor = 0x385d8a;

	/**
	 * Like canvasWidth, -1 until the first paint sets it.
	 */
	private int canvasHeight = -1;

	private Logger logger;

	// The current position in column-row format
	private int column = 0;

	/**
	 * After clamping in keyPressed, row runs from 0 to 2 and column from 0 to 1; both start on the
	 * top-left item.
	 */
	private int row = 0;

	/**
	 * Reloaded from its resource and rescaled on every paint.
	 */
	private Image logoImage;
	private GameHost navigator;

	/**
	 * Starts on New game and fills the colour tables, which are indexed like labels.
	 */
	public MenuCanvas(GameHost navigator) {
		setFullScreenMode(true);

		logger = new Logger("MenuView");
		this.navigator = navigator;

		selected = 0;

		// New game
		innerColors[0] = 0x95b3d7;
		// Continue
		innerColors[1] = 0xd99694;
		// About
		innerColors[2] = 0xc3d69b;
		// Help
		innerColors[3] = 0xb3a2c7;
		// High score
		innerColors[4] = 0xfac090;
		// Exit
		innerColors[5] = 0x93cddd;

		// New game
		outerColors[0] = 0x376092;
		// Continue
		outerColors[1] = 0x953735;
		// About
		outerColors[2] = 0x77933c;
		// Help
		outerColors[3] = 0x604a7b;
		// High score
		outerColors[4] = 0xe46c0a;
		// Exit
		outerColors[5] = 0x31859c;

		// Colours of the link from the selected ball to the large ball, in the same order as
		// labels.
		lineColors[0] = 0x256aba;
		lineColors[1] = 0xd85856;
		lineColors[2] = 0xabd354;
		lineColors[3] = 0x854fc6;
		lineColors[4] = 0xf9a763;
		lineColors[5] = 0x57c0db;

		logger.debug("constructor");
	}

	/**
	 * @see Canvas#paint(Graphics)
	 */
	protected final void paint(Graphics g) {
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		// Portrait sizes follow the width and landscape sizes the height; / binds tighter than <<,
		// so a width of 240 gives ballSize 48 + 8 = 56 and bigBallSize 96.
		if (canvasWidth < canvasHeight) {
			ballSize = (canvasWidth / 10 << 1) + canvasWidth / 30;
			bigBallSize = canvasWidth / 10 << 2;
		} else {
			ballSize = canvasHeight / 10 << 1;
			bigBallSize = canvasHeight / 10 << 2;
		}

		// Index 6 is the large ball, centred horizontally: 240 wide with bigBallSize 96 gives x
		// 72.
		buttonX[6] = (canvasWidth / 2) - (bigBallSize / 2);

		// Items 0/1 and 4/5 sit at a quarter and three quarters of the width, while 2/3 are near
		// the left and right edges; at 240 wide the xs are 32, 152, 8 and 176.
		buttonX[0] = (canvasWidth / 4) - (ballSize / 2);
		buttonX[1] = canvasWidth - (canvasWidth / 4) - (ballSize / 2);

		buttonX[2] = canvasWidth / 30;
		buttonX[3] = canvasWidth - (canvasWidth / 30) - ballSize;

		buttonX[4] = (canvasWidth / 4) - (ballSize / 2);
		buttonX[5] = canvasWidth - (canvasWidth / 4) - (ballSize / 2);

		// In portrait the large ball's top is at mid height; in landscape the ball is centred
		// vertically.
		if (canvasWidth < canvasHeight) {
			buttonY[6] = (canvasHeight / 2);
		} else {
			buttonY[6] = (canvasHeight / 2) - (bigBallSize / 2);
		}

		// The rows lie above the large ball, level with its middle, and below it; at 240x320 the
		// ys are 104, 180 and 256.
		buttonY[0] = buttonY[6] - ballSize;
		buttonY[1] = buttonY[6] - ballSize;

		buttonY[2] = buttonY[6] + (bigBallSize / 2) - (ballSize / 2);
		buttonY[3] = buttonY[6] + (bigBallSize / 2) - (ballSize / 2);

		buttonY[4] = buttonY[6] + bigBallSize;
		buttonY[5] = buttonY[6] + bigBallSize;

		try {
			// Loading an image
			logoImage = Image.createImage("/title.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Height-to-width ratio of the loaded logo, used to keep its proportions when scaling.
		double a = (double) logoImage.getHeight() / logoImage.getWidth();

		// The logo height is the space above the top row less a margin: at 240x320 with ballSize
		// 56 this is 160 - 56 - 12 = 92, and a logo twice as wide as high then gets width 184.
		int h = canvasHeight / 2 - ballSize - canvasWidth / 20;

		int w = (int) ((double) h / a);

		logger.debug("logo w:" + w + " h:" + h + " a:" + a);

		ImageScaler scaler = new ImageScaler();

		logoImage = scaler.scaleImage(logoImage, w, h, 0);

		g.setColor(borderColor);

		g.fillRect(0, 0, canvasWidth, canvasHeight);

		g.setColor(backgroundColor);

		g.fillRect(5, 5, canvasWidth - 10, canvasHeight - 10);

		if (logoImage != null) {
			g.drawImage(logoImage, canvasWidth / 2, canvasHeight / 30, Graphics.HCENTER
					| Graphics.TOP);
		}

		// Four one-pixel lines, each one pixel lower, make a 4-pixel-thick link between the
		// centres of the selected ball and the large ball.
		for (int i = 0; i < 4; i++) {
			g.setColor(lineColors[selected]);
			g.drawLine(getButtonX(selected), getButtonY(selected) + i, getButtonX(6),
					getButtonY(6) + i);
		}

		// With oneKeyBack the last colour pair, for Exit, is dropped, so only five small balls are
		// drawn.
		int l = outerColors.length;
		if (BallsMain.oneKeyBack) {
			l--;
		}

		for (int i = 0; i < l; i++) {
			g.setColor(outerColors[i]);
			// A circle 2 pixels wider on each side, in the outer colour, forms the border under
			// the inner fill.
			g.fillArc(buttonX[i] - 2, buttonY[i] - 2, ballSize + 4, ballSize + 4, 0, 360);

			g.setColor(innerColors[i]);
			g.fillArc(buttonX[i], buttonY[i], ballSize, ballSize, 0, 360);
		}

		// The large ball takes the colours of the selected item.
		g.setColor(outerColors[selected]);
		g.fillArc(buttonX[6] - 2, buttonY[6] - 2, bigBallSize + 4, bigBallSize + 4,
				0, 360);

		g.setColor(innerColors[selected]);
		g.fillArc(buttonX[6], buttonY[6], bigBallSize, bigBallSize, 0, 360);

		g.setColor(0xffffff);

		// A label with a space is split at the first space: the first word ends at the ball's
		// middle, and the rest, keeping its leading space, sits one font height lower.
		int pos = labels[selected].indexOf(" ");

		if (pos == -1) {
			g.drawString(labels[selected], buttonX[6] + bigBallSize / 2, buttonY[6]
					+ bigBallSize / 2, Graphics.HCENTER | Graphics.BASELINE);
		} else {
			String label1 = labels[selected].substring(0, pos);
			String label2 = labels[selected].substring(pos);

			g.drawString(label1, buttonX[6] + bigBallSize / 2, buttonY[6]
					+ bigBallSize / 2, Graphics.HCENTER | Graphics.BOTTOM);

			g.drawString(label2, buttonX[6] + bigBallSize / 2, buttonY[6]
					+ bigBallSize / 2 + Font.getDefaultFont().getHeight(), Graphics.HCENTER
					| Graphics.BASELINE);
		}

		// Each small ball gets its own label in the small plain font; with oneKeyBack item 5 is
		// skipped, matching the drawing loop.
		for (int i = 0; i < labels.length; i++) {
			if (BallsMain.oneKeyBack && i == 5) {
				continue;
			}

			pos = labels[i].indexOf(" ");

			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);

			g.setFont(f);

			if (pos == -1) {
				g.drawString(labels[i], buttonX[i] + ballSize / 2, buttonY[i] + ballSize
						/ 2, Graphics.HCENTER | Graphics.BASELINE);
			} else {
				String label1 = labels[i].substring(0, pos);
				String label2 = labels[i].substring(pos);

				g.drawString(label1, buttonX[i] + ballSize / 2, buttonY[i] + ballSize / 2,
						Graphics.HCENTER | Graphics.BOTTOM);

				g.drawString(label2, buttonX[i] + ballSize / 2, buttonY[i] + ballSize / 2
						+ f.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
			}
		}

		g.setFont(Font.getDefaultFont());
	}

	/**
	 * @param index
	 *          Index of the menu item.
	 */
	private int getButtonX(int index) {
		// Returns the centre x of a small ball or, for index 6, of the large one.
		if (index == 6) {
			return buttonX[index] + bigBallSize / 2;
		} else {
			return buttonX[index] + ballSize / 2;
		}
	}

	/**
	 * @param index
	 *          Index of the menu item.
	 */
	private int getButtonY(int index) {
		// Returns the centre y shifted up 3 pixels, so the four stacked lines in paint span from
		// centre minus 3 to the centre.
		if (index == 6) {
			return buttonY[index] + bigBallSize / 2 - 3;
		} else {
			return buttonY[index] + ballSize / 2 - 3;
		}
	}

	/**
	 * @see Canvas#keyPressed(int)
	 * @param keyCode
	 *          The key code of the pressed key.
	 */
	protected final void keyPressed(int keyCode) {
		// The negative codes are raw device codes handled alongside the number keys as labelled;
		// fire activates the current selection before the cursor update below.
		switch (keyCode) {
		// down key or 8
		case -2:
		case KEY_NUM8:
			row++;
			break;

		// up key or 2
		case -1:
		case KEY_NUM2:
			row--;
			break;

		// right key or 6
		case -4:
		case KEY_NUM6:
			column++;
			break;

		// left key or 4
		case -3:
		case KEY_NUM4:
			column--;
			break;

		// fire key
		case -5:
			activate(selected);
			break;

		// any other key that the device maps to the fire game action
		default:
			if (getGameAction(keyCode) == FIRE) {
				activate(selected);
			}
		}

		// The cursor is clamped to the grid and written back, so extra presses at an edge do not
		// pile up.
		int c = column;
		int r = row;

		if (r < 0) {
			r = 0;
		} else if (r > 2) {
			r = 2;
		}

		if (c < 0) {
			c = 0;
		} else if (c > 1) {
			c = 1;
		}

		// Row r and column c map to index 2r + c; for example, row 1 and column 1 gives Help (3).
		if (r == 0) {
			if (c == 0) {
				selected = 0;
			} else {
				selected = 1;
			}
		} else if (r == 1) {
			if (c == 0) {
				selected = 2;
			} else {
				selected = 3;
			}
		} else if (r == 2) {
			if (c == 0) {
				selected = 4;
			} else {
				// With oneKeyBack the Exit cell keeps the previous selection.
				if (!BallsMain.oneKeyBack) {
					selected = 5;
				}
			}
		}

		column = c;
		row = r;

		this.repaint();
	}

	/**
	 * Only indexes 0 to 5 map to host screens; any other value does nothing.
	 */
	private void activate(int index) {
		switch (index) {
		// New game
		case 0:
			navigator.showScreen(1);
			break;
		// Continue
		case 1:
			navigator.showScreen(8);
			break;
		// About
		case 2:
			navigator.showScreen(3);
			break;
		// Help
		case 3:
			navigator.showScreen(4);
			break;
		// High score
		case 4:
			navigator.showScreen(5);
			break;
		// Exit
		case 5:
			navigator.showScreen(6);
			break;
		}
	}

	/**
	 * Selects the touched small ball or activates the large one.
	 * 
	 */
	protected final void pointerPressed(int x, int y) {
		// Tests the small balls against their bounding squares; a later match overrides an earlier
		// one.
		int button = 0;
		int finalButton = -1;
		// buttonX has 7 entries, so the loop covers indexes 0 to 5 and leaves 6 for the large
		// ball.
		final int buttons = buttonX.length - 1;
		for (; button < buttons; button++) {
			if (buttonX[button] < x && x < (buttonX[button] + ballSize)
					&& buttonY[button] < y && y < (buttonY[button] + ballSize)) {
				finalButton = button;
			}
		}
		// The large ball is tested only when no small ball was hit.
		if (finalButton == -1 && (buttonX[6] < x && x < (buttonX[6] + bigBallSize))
				&& (buttonY[6] < y && y < (buttonY[6] + bigBallSize))) {
			finalButton = 6;
		}
		// A tap where the hidden Exit ball would be counts as a miss.
		if (BallsMain.oneKeyBack && finalButton == 5) {
			finalButton = -1;
		}
		logger.debug("ball index: " + finalButton);
		// Tapping the large ball runs the current selection, while tapping a small one only
		// selects it; row and column stay unchanged, so the next arrow key moves from the last
		// cell chosen by key.
		if (finalButton == 6) {
			logger.debug("select " + labels[selected]);
			activate(selected);
		} else if (finalButton >= 0) {
			selected = finalButton;
		}
		repaint();
	}
}
