/*
 * A search text field drawn with a "SEARCH" label on the left and a bordered input box on the
 * right. Key codes become key names through a hidden Canvas; space names append a space, clear,
 * backspace, delete, pound, or "c" on a non-qwerty keypad remove the last character, and single
 * letters or digits are appended. Each edit passes the new text to the owning form's search, and a
 * non-null result replaces the text as an autocompletion.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SearchInputField extends WrappedTextItem
{
	private AbstractSearchForm owner;
	private boolean readOnly = false;
	/**
	 * Never shown; exists only so getKeyName can turn key codes into names.
	 */
	private static Canvas keyCanvas = new Canvas()
	{
		public final void paint(Graphics g){}
	};

	private int padding = 3;
	private int labelWidth;

	public SearchInputField(AbstractSearchForm owner_, boolean readOnly_)
	{
		super("");
		
		PersistentData.getInstance();

		owner = owner_;
		readOnly = readOnly_;
	}//end constructor
	
	public final void onKeyPressed(int keyCode_)
	{
		// Editable fields handle presses and read-only fields handle releases, each through
		// handleKey.
		if (!readOnly)
		{
			handleKey(keyCode_);
		}
	}//end onKeyPressed
	
	public final void keyReleased(int keyCode_)
	{
		if (readOnly)
		{
			handleKey(keyCode_);
		}
	}//end keyReleased

	private void handleKey(int keyCode_)
	{
		String displayKey = "";

		try
		{
			displayKey = keyCanvas.getKeyName(keyCode_).toLowerCase();
			System.out.println(" Key pressed " + displayKey +" keyCode = " +keyCode_);

			// "backspace" contains both "back" and "space", so it is excluded here and caught by
			// the delete branch below.
			if (displayKey.indexOf("space") != -1 &&
				 displayKey.indexOf("back") == -1)
			{
				appendChar(" ");
			}
			else if (displayKey.indexOf("clear") != -1 ||
						(displayKey.indexOf("back") != -1 && displayKey.indexOf("space") != -1) ||
							displayKey.indexOf("del") != -1 ||
								displayKey.indexOf("pound") != -1 || (!PersistentData.getInstance().qwertyKeypad && displayKey.equalsIgnoreCase("c")))
			{
				deleteChar();
				System.out.println("clear last letter");
			}
			else
			{
				appendChar(displayKey);
			}//end else

		}//end try
		catch (IllegalArgumentException e)
		{
			// getKeyName throws IllegalArgumentException for a code it does not know; such a key
			// is ignored.
			System.out.println("SearchArtifactForm.handleKeyPressed() Exception keycode = " + keyCode_);
		}//end catch

	}//end handleKey
	
	private void appendChar(String charValue)
	{
		// Multi-character names such as "select" are rejected, so only a single letter, digit or
		// space is added.
		if (isAcceptableChar(charValue))
		{
			char c;
			
			// Outside low-memory mode a digit maps to the first letter of its keypad group: '2'
			// gives 'a', '7' gives 'p', and '0' and the space key give a space. Letters and '1'
			// give '.'.
			if (!PersistentData.getInstance().qwertyKeypad)
			{
				c = keyToLetter(charValue.charAt(0));
			}
			else
			{
				c = charValue.charAt(0);
			}//end if
			
			// Example: text "ca" and key "2" on a non-qwerty keypad give key "caa"; if the owner's
			// search returns null, the field shows "caa".
			String key = text + c;
			
			String autoComplete = owner.search(key);
			
			if (autoComplete != null)
			{
				setText(autoComplete);
			}
			else
			{
				setText(key);
			}//end else

			repaint();
		}//end if
	}//end appendChar

	private void deleteChar()
	{
		String currentText = text;

		// An empty field is left unchanged.
		if (currentText.length() != 0)
		{
			String key = currentText.substring(0, currentText.length()-1);
			String autoComplete = owner.search(key);
			
			if (autoComplete != null)
			{
				setText(autoComplete);
			}
			else
			{
				setText(key);
			}//end else

			owner.search(key);

			repaint();
		}//end if
	}//end deleteChar

	private static boolean isAcceptableChar(String displayKey_)
	{
		// check single char
		if (displayKey_.length() != 1)
		{
			return false;
		}//end if

		char c = Character.toLowerCase(displayKey_.charAt(0));

		// number allowed
		if (Character.isDigit(c)) { return true; }
		// letter allowed
		else if (c >= 'a' && c <= 'z') { return true; }
		else if (c == ' ') { return true; }

		return false;
	}//end isAcceptableChar

	private static char keyToLetter(char c)
	{
		if (c == '2') { return 'a'; }
		if (c == '3') { return 'd'; }
		if (c == '4') { return 'g'; }
		if (c == '5') { return 'j'; }
		if (c == '6') { return 'm'; }
		if (c == '7') { return 'p'; }
		if (c == '8') { return 't'; }
		if (c == '9') { return 'x'; }
		if (c == '0' || c == ' ') { return ' '; }
		return '.';
	}//end keyToLetter

	public final int[] computePreferredSize(Theme theme_, int width_,
	 		int height_, boolean isFocused_)
	{
		Font f = theme_.labelFont;
		
		// The label column is one and a half times the width of "SEARCH", and the wrapped text is
		// measured in the width that remains minus padding on both sides.
		labelWidth = (int)(f.stringWidth("SEARCH") * 1.5);
		int[] dimension = super.computePreferredSize(theme_,
						width_ - labelWidth - padding * 2, height_, isFocused_);
		// The field claims the full width, and half a label-font line is added to the text height.
		dimension[0] = width_;
		dimension[1] += f.getHeight() / 2;
		return dimension;
	}//end computePreferredSize

	public final synchronized void paintContent(Graphics g_, Theme theme_,
		int width_, int height_, boolean isFocused_)
	{
		Font f = theme_.font;

		labelWidth = (int)(f.stringWidth("SEARCH") * 1.5);
		
		g_.setFont(f);
		g_.setColor(Theme.getTextColor());
		g_.drawString("SEARCH", labelWidth / 2,
			height_ / 2 - f.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

		g_.setColor(theme_.backgroundColor);
		g_.fillRect(labelWidth, 0, width_ - labelWidth - 1, height_ - 1);
		
		if (!isFocused_ && !readOnly)
		{
			g_.setColor(Theme.getBorderColor());
		}
		else
		{
			g_.setColor(Theme.getHighlightColor());
		}//end if

		g_.drawRect(labelWidth, 0, width_ - labelWidth - 1, height_ - 1);

		// The text is drawn past the label by the padding and down a quarter of a font line; the
		// translate is undone afterwards so later drawing uses the original origin.
		g_.translate(labelWidth + padding, f.getHeight() / 4);
		super.paintContent(g_, theme_, width_ - labelWidth - padding * 2, height_,
					isFocused_);
		g_.translate(-labelWidth - padding, -f.getHeight() / 4);
	}//end paintContent
	
	public final boolean isFocusable()
	{
		return (!readOnly);
	}//end isFocusable

	public final void onPointerPressed( int x, int y )
	{
		super.onPointerPressed( x, y );	
	}//end onPointerPressed

	public static String keyName(int key_)
	{
		// Integer.MIN_VALUE is named "default" without asking the canvas.
		if (key_ == Integer.MIN_VALUE) { return "default"; }
		return keyCanvas.getKeyName(key_);
	}//end keyName
}//end SearchInputField
