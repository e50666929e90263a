/*
 * A numeric counter for MIDP canvases. It steps its value by direction once per frame interval
 * until it reaches a bound, and cycles a foreground color index while the value is past limit. It
 * draws the value either as system-font text or as digits cut from a glyph strip image. Callers
 * set the range with setRange, call update each frame with elapsed time, then draw or drawDigits.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitCounter {

	public int minimum;

	public int maximum;

	public int value;

	public int[] colors;

	public int backgroundColor;

	public int x;

	public int y;

	/**
	 * Number of character cells. The constructor sets it from the longer decimal string of the two
	 * bounds, e.g. minimum -5 and maximum 100 give "-5" and "100", so 3.
	 */
	public int digitWidth = -1;

	public boolean active;

	public int startValue;

	public int targetValue;

	public int direction;

	public boolean moving;

	public boolean stepped;

	public int colorIndex = 0;

	public int layer;

	public boolean paused = false;

	public int frameTime = 0;

	private int glyphX = -1;

	private int glyphY = -1;

	private int glyphWidth = -1;

	private int glyphHeight = -1;

	public int tick = 0;

	public int elapsed = 0;

	public int lastfgcol = -1;

	public int lastcol = -1;

	public String label = "";

	public String suffix = "";

	public String format = "";

	public boolean reachedLimit = false;

	public int limit;

	public DigitCounter(int p_Layer, int p_X, int p_Y, int p_Minimum,
			int p_Maximum, int p_fgcol, int p_bgcol) {
		layer = p_Layer;
		minimum = p_Minimum;
		maximum = p_Maximum;
		value = 0;
		x = p_X;
		y = p_Y;
		backgroundColor = p_bgcol;
		colors = new int[10];
		for (int i = 0; i < 10; i++) {
			colors[i] = p_fgcol;
		}
		// widest of the two bounds, in characters
		digitWidth = ("" + p_Minimum).length();
		if (("" + p_Maximum + "").length() > digitWidth) {
			digitWidth = ("" + p_Maximum).length();
		}

	}

	public void setGlyphSource(int p_x, int p_y, int p_width, int p_height) {
		glyphX = p_x;
		glyphY = p_y;
		glyphWidth = p_width;
		glyphHeight = p_height;
	}

	/**
	 * A zero or positive direction starts at startValue and a negative one at targetValue. The end
	 * flag and color cycling are cleared, so update runs again.
	 */
	public void setRange(int p_startvalue, int p_targetvalue, int p_direction) {
		startValue = p_startvalue;
		targetValue = p_targetvalue;
		direction = p_direction;
		if (direction >= 0) {
			value = startValue;
		} else {
			value = targetValue;
		}
		active = true;
		colorIndex = 0;
		moving = false;
		reachedLimit = false;
		stepped = false;
	}

	public void setPosition(int p_X, int p_Y) {
		x = p_X;
		y = p_Y;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int p_Value) {
		value = p_Value;
	}

	/**
	 * Clamps to [minimum, maximum] and returns true only when clamping occurred, e.g. value 8 plus
	 * 5 with maximum 10 gives 10 and true.
	 */
	public boolean addValue(int p_value) {
		value += p_value;
		if (value > maximum) {
			value = maximum;
			return true;
		} else if (value < minimum) {
			value = minimum;
			return true;
		}
		return false;
	}

	private void updateMoving() {
		if (value <= limit && suffix != "") {
		}
		if (direction < 0) {
			if (value < limit) {
				moving = true;
			} else {
				moving = false;
				colorIndex = 0;
			}
		} else {
			if (value > limit) {
				moving = true;
			} else {
				moving = false;
				colorIndex = 0;
			}
		}
	}

	/**
	 * Returns true only on calls after the end was reached; the call that reaches it still returns
	 * false. Upward runs stop at targetValue and downward runs stop at startValue.
	 */
	public boolean update(long p_deltatime, int p_framedelta) {
		if (reachedLimit) {
			return true;
		}
		frameTime += p_deltatime;
		if (frameTime >= p_framedelta) {
			// Any time past p_framedelta is discarded rather than carried into the next interval.
			frameTime = 0;
			active = true;
			value += direction;
			updateMoving();
			if (direction > 0) {
				if (value >= targetValue) {
					value = targetValue;
					reachedLimit = true;
				}
			}
			if (direction < 0) {
				if (value <= startValue) {
					value = startValue;
					reachedLimit = true;
				}

			}
		}
		if (moving) {
			tick += p_deltatime;
			// Each 50 units of accumulated delta while moving advance colorIndex, which wraps at
			// colors.length.
			if (tick >= 50) {
				stepped = true;
				tick = 0;
				colorIndex++;
				if (colorIndex >= colors.length) {
					colorIndex = 0;
				}
			}
		}
		return false;
	}

	public void draw(Graphics g) {
		String strval = "" + value;
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(f);
		// The cleared box is digitWidth widths of "0", so it fits the widest bound.
		int lblwidth = g.getFont().stringWidth("0") * digitWidth;
		int lblheight = g.getFont().getHeight();
		g.setClip(x, y, lblwidth, lblheight);

		g.setColor(backgroundColor);
		g.fillRect(x, y, lblwidth, lblheight);

		g.setColor(colors[colorIndex]);
		g.drawString(strval, x, y, 0);
	}

	public void drawDigits(Graphics g, Image img) {
		String strval = "" + value;
		g.setClip(x, y, glyphWidth * digitWidth, glyphHeight);
		g.setColor(sm_NormalColor);
		g.fillRect(x, y, glyphWidth * digitWidth, glyphHeight);
		// cut out digits
		for (int i = 0; i < strval.length(); i++) {
			ClipDrawer.drawImageRegion(g, img, x + (i * glyphWidth), y,
					glyphX + (Character.digit(strval.charAt(i), 10) * glyphWidth),
					glyphY, glyphWidth, glyphHeight);
		}
	}

	private static final int sm_NormalColor = 0x000000;

}
