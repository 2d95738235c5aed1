/*
 * Lets the user rebind the backspace, space and back keys whose codes are stored in
 * PersistentData. A menu command shows a prompt, reopens the screen and sets listeningFor to the
 * key being captured. The next key reaching handleKey is checked by isUsableKey and, if accepted,
 * stored in the matching field, after which the screen is reopened. refreshLabels rebuilds the
 * three text items from the stored codes when showForm gets newScreen true.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeypadConfigScreen extends CustomizedForm {

  private WrappedTextItem deleteKeyText = new WrappedTextItem(false, true);
  
  private WrappedTextItem spaceKeyText = new WrappedTextItem(false, true);
  
  private WrappedTextItem backKeyText = new WrappedTextItem(false, true);
  
  private 	MenuCommand restoreCommand = new MenuCommand("Restore Defaults");
  
  private 	MenuCommand backspaceCommand = new MenuCommand("Change Backspace Key");
  
  private 	MenuCommand spaceCommand = new MenuCommand("Change Space Key");
  
  private 	MenuCommand backCommand = new MenuCommand("Change Back Key");

  /**
   * -1 means no capture. Values 0, 1 and 2 select backspace, space and back, which handleKey
   * stores in lastMessageId, lastGroupInviteId and lastEventId.
   */
  private int listeningFor = -1;

  /**
   * A canvas that is never shown; used only to ask the platform for key names.
   */
  private static Canvas keyProbe = new Canvas() {
		public final void paint(Graphics g) {
		}
  };
  
  public KeypadConfigScreen() {
	  super(ApplicationController.getScreens());
  }

  public final void showForm(boolean newScreen) {
		clearForm();
		host.setTitle("Configure keypad");
		if (newScreen) {
			// refreshLabels also resets listeningFor to -1, so a pending capture lasts only across
			// calls with newScreen false.
			refreshLabels();
		}

		host.addComponent(deleteKeyText);
		host.addComponent(spaceKeyText);
		host.addComponent(backKeyText);
		setSoftKeyLabels("back", "more");
		host.currentList.addCommand(backspaceCommand, 11);
		host.currentList.addCommand(spaceCommand, 11);
		host.currentList.addCommand(backCommand, 11);
		host.currentList.addCommand(restoreCommand, 11);
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}

	public final void handleCommand(MenuCommand c) {
		if (c == backspaceCommand) {
			ApplicationController.informMessage("Close this message and press the key you want to set as backspace key.");
			ApplicationController.navigateTo(1232, true);
			// listeningFor is set after navigateTo; a showForm(true) run inside that call would
			// otherwise reset it to -1 through refreshLabels.
			listeningFor = 0;
		} else if (c == spaceCommand) {
			ApplicationController.informMessage("Close this message and press the key you want to set as space key.");
			ApplicationController.navigateTo(1232, true);
			listeningFor = 1;
		} else if (c == backCommand) {
			ApplicationController.informMessage("Close this message and press the key you want to set as back key.");
			ApplicationController.navigateTo(1232, true);
			listeningFor = 2;
		} else if (c == restoreCommand) {
			PersistentData.getInstance().resetSyncIds();
			ApplicationController.navigateTo(1232, true);
		} else if (c == Commands.backCommand) {
			ApplicationController.navigateTo(100, true);

		}
	}

	private void refreshLabels() {
		listeningFor = -1;
		deleteKeyText.setText( "Delete key :\n"
						+ SearchInputField.keyName(PersistentData.getInstance().lastMessageId));
		spaceKeyText.setText("Space key :\n"
				+ SearchInputField.keyName(PersistentData.getInstance().lastGroupInviteId));
		backKeyText.setText("Back key :\n"
				+ SearchInputField.keyName(PersistentData.getInstance().lastEventId));
	}
	
	public final boolean handleKey(int key) {
		System.out.println("Key pressed " + key + " && listening for " + listeningFor);
		if (listeningFor == -1) {
			return super.handleKey(key);
		}

		// An unusable key ends the capture and is then handled normally by the superclass.
		if (!isUsableKey(key)) {
			listeningFor = -1;
			ApplicationController.informMessage("Invalid key...");
			return super.handleKey(key);
		}

		// For cases 0 and 1, the stored key is still passed to super.handleKey after capture ends,
		// so it also performs its usual action.
		switch (listeningFor) {
		case 0:
			PersistentData.getInstance().lastMessageId = key;
			System.out.println("set backspace key");
			ApplicationController.navigateTo(1232, true);
			ApplicationController.informMessage("New key set for backspace.");
			break;
		case 1:
			PersistentData.getInstance().lastGroupInviteId = key;
			ApplicationController.navigateTo(1232, true);
			ApplicationController.informMessage("New key set for space.");
			break;
		case 2:
			PersistentData.getInstance().lastEventId = key;
			ApplicationController.navigateTo(1232, true);
			ApplicationController.informMessage("New key set for back.");
			// Used up here: passed on, the new Back key would at once act as Back.
			listeningFor = -1;
			return true;
		default:
			 System.out.println("nothing set");
		}
		listeningFor = -1;
		return super.handleKey(key);
	}

	/**
	 * Rejects a key whose name lookup throws, the codes -1, -2, -5 and -6, and any key whose name
	 * is a single digit or ASCII letter in either case. Any other key is accepted, including those
	 * with multi-character names; for example, "3" is rejected and "Send" accepted.
	 */
	private static boolean isUsableKey(int key) {
		String name;
		try {
			name = keyProbe.getKeyName(key);
		} catch (final Exception exp) {
			System.out.println("Exception e" + exp);
			return false;
		}
		/* These are not normal text input keys... */
		if (key == -1 || key == -6
				|| key == -2 || key == -5) {
			return false;
		}
		if (name.length() == 1) {
			char ch = Character.toLowerCase(name.charAt(0));
			if (Character.isDigit(ch)) {
				return false;
			} else if (ch >= 'a' && ch <= 'z') {
				return false;
			}
		}
		return true;
	}
}
