package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * An editable single-line text item.
 */
public final class TextInputItem extends Component {

	/** Sub-item displaying the item label, such as "Phone Number". */
	private WrappedTextItem label;

	/** Contents of this input item. */
	private String text;

	/** Maximum length of text in the item. */
	private int maxLength = 128;

	/** TextField input constraints of this item. */
	private int flags = 0;

	/**
	 * Returns the label text, or null when the item has no label.
	 */
	private String getLabel() {
		if (label == null) {
			return null;
		}
		return label.text;
	}

	/**
	 * A null text removes the label entirely, so the item then paints no label row and
	 * getLabel() returns null.
	 */
	public final void setLabel(String text) {
		if (text == null) {
			label = null;
		} else {
			if (label == null) label = new WrappedTextItem();
			label.setText(text);
		}
		reset();
	}

	/**
	 * Never returns null. Unset text reads as an empty string, so callers can trim() and compare
	 * without a null check.
	 */
	public final String getText() {
		if (text == null) return "";
		return text;
	}

	public final void setText(String s) {
		text = s;
		reset();
	}

	public final void setTextMode() {
		setInputMode(TextField.ANY);
	}

	public final void setPhoneMode() {
		setInputMode(TextField.PHONENUMBER);
	}

	private boolean isPhoneFormat() {
		return 0 != (flags & (TextField.PHONENUMBER | TextField.NUMERIC));
	}

	private void setInputMode(int mode) {
		// MIDP keeps the input mode in the low 16 bits and modifiers such as PASSWORD above them.
		// Clearing only the low bits switches the mode and keeps the password setting.
		flags &= ~0xffff;  // strip previous mode
		flags |= mode;
		reset();
	}

	public final void setPassword(boolean flag) {
		setFlag(TextField.PASSWORD, flag);
	}

	private boolean isPassword() {
		return 0 != (flags & TextField.PASSWORD);
	}

	private void setFlag(int mask, boolean flag) {
		if (flag) {
			flags |= mask;
		} else {
			flags &= ~mask;
		}
		reset();
	}

	/**
	 * Rejects zero and negative sizes. Existing text longer than the new limit is cut to fit: 10
	 * characters with maxSize 4 keep the first 4. getLength() is 0 for null text, so substring
	 * only runs on non-null text.
	 */
	public final void setMaxLength(int maxSize) {
		if (maxSize <= 0)
			throw new IllegalArgumentException(String.valueOf(maxSize));
		if (maxSize < getLength()) {
			text = text.substring(0, maxSize);
			repaint();
		}
		maxLength = maxSize;
	}

	private int getLength() {
		int length = 0;
		if (text != null) {
			length = text.length();
		}
		return length;
	}

	/**
	 * The label is painted at the top first. h is then reduced by its height so the border and
	 * text use only the remaining area.
	 */
	public final void paintContent(Graphics g, Theme t, int w, int h, boolean f) {
		int textX, textY, clipWidth, clipHeight;

		// Paint the label
		int labelHeight = 0;
		if (label != null) {
			label.setHorizontalAlignment(horizontalAlignment);
			label.paintAt(g, t, parent, 0, 0, w, h, f);
			labelHeight = label.getHeight();
			h -= labelHeight;
		}

		// Paint border
		int inset = drawBorder(g, t, labelHeight, w, h, f);

		// Paint text
		if (text != null) {
			// Set clipping area for painting text
			textX = inset + 2;  // 2 pixel space
			textY = labelHeight + inset + 2;
			// With inset = 1 and w = 100, the clip starts at x = 3 and is 94 pixels wide.
			clipWidth = w - 2 * (inset + 2);
			clipHeight = h - 2 * (inset + 2);
			g.clipRect(textX, textY, clipWidth, clipHeight);

			// Paint text
			g.setColor(Theme.getTextColor());
			int anchor = Graphics.TOP | Graphics.LEFT;
			String paintedText = text;
			// Password text shows one '*' per character, so only the length is visible.
			if (isPassword()) {
				int textLength = text.length();
				StringBuffer buf = new StringBuffer(textLength);
				for (int c = 0; c < textLength; ++c) {
					buf.append('*');
				}
				paintedText = buf.toString();
			} else if (isPhoneFormat() && paintedText.length() == 10) {
				StringBuffer buf = new StringBuffer(15);
				buf.append("(");
				buf.append(paintedText.substring(0, 3));
				buf.append(") ");
				buf.append(paintedText.substring(3, 6));
				buf.append("-");
				buf.append(paintedText.substring(6, 10));
				paintedText = buf.toString();
			}
			g.drawString(paintedText, textX, textY, anchor);

		}
	}

	/**
	 * Computes the preferred size of this item. Returns the available width
	 * and the height of the text box plus the height of its label.
	 */
	public final int[] computePreferredSize(Theme t, int w, int h, boolean f) {
		int width = w;
		// The height is one body-font row plus 8 pixels for border and padding, with the label
		// height added when there is a label. The width always takes all of w.
		int height = t.bodyFont.getHeight() + 8;
		if (label != null) {
			int[] labelSize = label.computePreferredSize(t, w, h, f);
			height += labelSize[1];
		}
		return new int[] { width, height };
	}

	public final void onFocusGained() {
		if (label != null) {
			label.setFocused(true);
		}
		super.onFocusGained();
	}

	public final void onFocusLost() {
		if (label != null) {
			label.setFocused(false);
		}
		super.onFocusLost();
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void onKeyPressed(int key) {
		// Open the editor on character keys and on key code -8.
		if (key > 0 || key == -8) showEditor();
	}

	public final void onPointerPressed(int x, int y) {
		showEditor();
	}

	/**
	 * The editor gets the same constraint flags and maxLength as the item, and the label as its
	 * title (null when there is no label).
	 */
	private void showEditor() {
		BaseScreen parent = UiManager.getCurrentScreen();
		String title = getLabel();
		String initialText = getText();
		int maxSize = maxLength;
		TextEditorScreen editor = new TextEditorScreen(parent, this, title, initialText, maxSize, flags);
		Display display = UiManager.getDisplay();
		display.setCurrent(editor);
	}

	/**
	 * MIDP text editor dialog for editing the text in a TextInputItem.
	 */
	private final class TextEditorScreen extends TextBox implements CommandListener {

		/** Command to leave the editor without keeping the edited text. */
		private final Command cancelCommand;

		/** Command to copy the edited text to the TextInputItem. */
		private final Command okCommand;

		/** App screen launching this screen. */
		private final BaseScreen owner;

		/** The TextInputItem this screen edits. */
		private final TextInputItem field;

		public TextEditorScreen(BaseScreen owner, TextInputItem field,
				String title, String text, int maxSize, int constraints) {
			// A MIDP TextBox rejects initial text that is longer than maxSize or does not match
			// the constraints, so the item text has to stay within those limits.
			super(title, text, maxSize, constraints);

			this.owner = owner;
			this.field = field;

			// Add command to cancel the input session.
			// Only okCommand copies text back. This command, like any other, returns to the owner
			// without changing the item.
			cancelCommand = new Command(Theme.getCancelLabel(), Command.CANCEL, 1);
			addCommand(cancelCommand);

			// Add command to end the input session.
			okCommand = new Command(Theme.getOkLabel(), Command.OK, 2);
			addCommand(okCommand);

			setCommandListener(this);
		}

		public final void commandAction(Command cmd, Displayable s) {
			if (cmd == okCommand) {
				String editedText = this.getString();
				field.setText(editedText);
			}

			// Return to application.
			owner.show();
			owner.setFullScreen();
		}
	}
}
