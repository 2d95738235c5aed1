package lorralor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An text item whose String representation is a wrapped to fit within the form
 * width.
 */
public class WrappedTextItem extends Component {

	/**
	 * Limits text display to one line while the form is not focused. When
	 * focused, up to ten lines are shown.
	 */
	private boolean singleLine;

	/** Paints the first row in the bold font. */
	private boolean titleFirst;

	/** The String value of this item. */
	public String text;

	/**
	 * Font used to format text for display. The theme's body font is used if
	 * null.
	 */
	private Font font;

	/**
	 * Color of the text. The theme's text color is used if negative.
	 */
	public int color = -1;

	/**
	 * Formatted text displayed in the form. Set to null at initialization,
	 * after setText(), and after reset().
	 */
	private String[] lines;

	/**
	 * The width of the screen area that line breaks were formatted to fit. We
	 * track the available width here so that lines[] is wrapped again if the
	 * width changes on layout.
	 */
	private int wrapWidth;

	/**
	 * Computed height of the content from paintContent() or
	 * computePreferredSize(). Reported by getHeight() after content is wrapped.
	 */
	private int contentHeight;

	/** Maximum number of rows displayed. */
	private int maxLines = Integer.MAX_VALUE;

	/**
	 * A parametric constructor that lets creator specif whether the text has
	 * to be a single line, and whether its first row is a bold title.
	 */
	public WrappedTextItem(boolean singleLine, boolean isTitle) {
		// A single-line item starts with one visible row.
		this.singleLine = singleLine;
		if (singleLine)
			maxLines = 1;
		this.titleFirst = isTitle;
	}

	public WrappedTextItem() {
	}

	public WrappedTextItem(String text) {
		setText(text);
	}

	/**
	 * Drops the formatted rows so that the text is wrapped again.
	 */
	public final void reset() {
		// Clearing lines forces a rewrap on the next paint or size computation.
		lines = null;
		super.reset();
	}

	/**
	 * Sets the text of this item.
	 */
	public final synchronized void setText(String text) {
		this.text = text;
		reset();
	}

	/** Returns the font for displaying the text in this item. */
	private Font getFont(Theme t) {
		if (font != null) return font;
		return t.bodyFont;
	}

	/** Returns the color for displaying the text in this item. */
	private int getColor(Theme t) {
		if (color >= 0) return color;
		return Theme.getTextColor();
	}

	/**
	 * Renders the text in this item on the specified graphics context given the
	 * specifed parameters.
	 *
	 * <p>
	 * If the item is set to display a single line of text (setSingleLine(true))
	 * the maximum line count is set to 1.
	 *
	 * @param g
	 *            the graphics context for this item
	 *
	 * @param w
	 *            the width of the available area to paint into
	 *
	 * @param h
	 *            the visibale height of the item in the form screen
	 *
	 * @param f
	 *            true if the form the item is laid out in has the focus
	 */
	public synchronized void paintContent(Graphics g, Theme t, int w, int h, boolean f) {
		// Single-line items show up to ten rows while focused and one otherwise. The size
		// computation applies the same rule so layout and painting agree.
		if (singleLine) {
			// Show more lines while focused
			if (f) {
				maxLines = 10;
			} else {
				maxLines = 1;
			}
		}

		if (text == null) return;
		Font font = getFont(t);
		g.setFont(font);
		g.setColor(getColor(t));

		// Canvas line spacing and half spacing.
		int lineHeight = font.getHeight();
		// A null row (the blank row after '\n') advances half a line.
		int lineSpacing = lineHeight / 2;

		// Find the anchor point for the string depending on the horizontal
		// alignment.
		int y = 0;
		// The anchor combines the item alignment with TOP, and x is the matching reference point:
		// 0, the centre, or the right edge.
		int x, anchor = horizontalAlignment | Graphics.TOP;
		if (horizontalAlignment == Graphics.LEFT) {
			x = 0;
		} else if (horizontalAlignment == Graphics.HCENTER) {
			x = w / 2;
		} else { // right aligned
			x = w;
		}

		// Single-line items are not rewrapped here on a width change. computePreferredSize()
		// rewraps them.
		if (lines == null || (wrapWidth != w && !singleLine)) {
			lines = wrapText(font, text, w);
			wrapWidth = w;
		}
		int clipTop = g.getClipY();
		int clipBottom = clipTop + g.getClipHeight();

		for (int r = 0; r < lines.length; ++r) {
			if (r >= maxLines) {
				break;
			}
			if (lines[r] == null) {
				y += lineSpacing; // empty row
			} else {
				// Rows outside the clip are skipped, but y still advances so the computed height
				// covers every row.
				if (y + lineHeight >= clipTop && y <= clipBottom) {
					// Row 0 is bold and the body font returns at row 2. For "Name\nBody" the rows
					// are {"Name", null, "Body"}, so row 1 is the blank row.
					if (r == 0 && titleFirst) {
						g.setFont(t.boldStyleFont);
					} else if (r == 2 && titleFirst) {
						g.setFont(getFont(t));
					}

					g.drawString(lines[r], x, y, anchor);
				}
				y += lineHeight;
			}
		}
		// The height counts only rows up to maxLines.
		contentHeight = y;
	}

	public int[] computePreferredSize(Theme t, int w, int h, boolean f) {
		if (singleLine) {
			// Show more lines while focused
			if (f) {
				maxLines = 10;
			} else {
				maxLines = 1;
			}
		}

		int preferredWidth = 0;
		contentHeight = 0;
		if (text != null) {
			Font font = getFont(t);
			if (lines == null || wrapWidth != w) {
				lines = wrapText(font, text, w);
				wrapWidth = w;
			}

			int lineHeight = font.getHeight();
			int lineSpacing = lineHeight / 2;
			for (int r = 0; r < lines.length; ++r) {
				if (r >= maxLines) {
					break;
				}
				if (lines[r] == null) {
					contentHeight += lineSpacing; // empty row
					continue;
				}
				int rowWidth = font.stringWidth(lines[r]);
				if (rowWidth > preferredWidth) {
					preferredWidth = rowWidth;
				}
				contentHeight += lineHeight;
			}
		}

		return new int[] { preferredWidth, contentHeight };
	}

	/**
	 * Returns the height computed when the text was last wrapped.
	 *
	 * @returns the height computed during paintContent or computePreferredSize,
	 *          or if not wrapped the height reported by the super class
	 */
	public final int getHeight() {
		// Before the first wrap, the height comes from the superclass.
		if (lines == null) {
			return super.getHeight();
		}
		return contentHeight;
	}

	/**
	 * Splits a string into rows that fit into an horizontal limit. Rows are
	 * broken after a space, '-' or '/' where possible, otherwise within a word.
	 * Line breaks ('\n' or '\r') always end a row; a '\n' also adds an empty
	 * row.
	 *
	 * @param font
	 *            the font in which the string will be displayed.
	 * @param maxWidth
	 *            the maximum horizontal size that the string can occupy.
	 * @param text
	 *            the string to wrap.
	 * @return an array of lines, where null elements coorespond to an empty
	 *         line. Returns null if there is no input text.
	 */
	public static String[] wrapText(Font font, String text, int maxWidth) {
		// "A\r\nB" gives {"A", "", null, "B"}. '\r' ends "A", and '\n' then ends an empty row and
		// adds a blank one. The empty-string row takes a full line height, while the null row
		// takes half.
		if (text == null) return null;
		Vector lines = new Vector();

		// Start position of the current row.
		int lineStart = 0;
		// Position to break at if the row gets too wide.
		int breakOppty = 0;
		// Position of the last character that is not a white space.
		int lastWordEnd = 0;
		// The maxWidth minus the space occupied by the letter 'O'.
		int wrapWidth = maxWidth - font.charWidth('O');
		char[] charArray = text.toCharArray();

		for (int i = 0; i < charArray.length; ++i) {
			boolean breakPermitted = charArray[i] == '-' || charArray[i] == '/';
			boolean isSpace = charArray[i] == ' ';
			boolean isNewline = charArray[i] == '\n';
			boolean hardBreak = isNewline || charArray[i] == '\r';
			// Width of the text from the row start to the current char
			int width = font.charsWidth(charArray, lineStart, i - lineStart);
			if (hardBreak || width > wrapWidth) {
				int b;
				if (hardBreak) {
					b = i;
				} else if (breakOppty > lineStart) {
					// Break after a delimiter.
					b = breakOppty;
				} else {
					// With no delimiter since the row start, the word is split just before the
					// character that overflowed.
					b = i - 1;
				}
				String line = text.substring(lineStart, b).trim();
				lines.addElement(line);
				if (hardBreak) {
					lineStart = b + 1;
					// Insert a blank row after a newline.
					if (isNewline) lines.addElement(null);
				} else {
					lineStart = b;
				}
			}

			if (breakPermitted) {
				breakOppty = i + 1;
			}

			if (isSpace) {
				// Break right after the previous word.
				breakOppty = lastWordEnd + 1;
			} else {
				lastWordEnd = i;
			}
		}
		// The last row is always added, so empty text gives one "" row.
		String lastLine = text.substring(lineStart).trim();
		lines.addElement(lastLine);

		// Convert to a [] version of the vector
		String[] result = new String[lines.size()];
		Enumeration els = lines.elements();
		int j = 0;
		while (els.hasMoreElements()) {
			result[j++] = (String) els.nextElement();
		}

		return result;
	}

	/**
	 * Utility method. Will set the text label to single line mode. Will show
	 * title attached to the string
	 */
	public final void setSingleLine(boolean singleLine) {
		// Turning single-line on also makes the first row bold. Turning it off leaves titleFirst
		// as it was.
		this.singleLine = singleLine;
		if (singleLine) {
			maxLines = 1;
			titleFirst = true;
		} else
			maxLines = Integer.MAX_VALUE;
	}
}
