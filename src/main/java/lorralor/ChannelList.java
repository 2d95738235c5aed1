package lorralor;

import java.util.Vector;

/**
 * Lists the user's channels, with the same filter as ListCache.countChannels. In export mode,
 * set by startExport, it also offers to add the handed-in places to the focused channel.
 */
public final class ChannelList extends BaseForm {

	private MenuCommand openCommand = new MenuCommand("Open Channel");
	private MenuCommand createCommand = new MenuCommand("Create Channel");
	private MenuCommand exportCommand = new MenuCommand("Export to Channel");
	private static int returnScreen = 0;

	/** Places handed in by startExport; null when not exporting. */
	private Vector exportedPlaces = null;

	public ChannelList() {
		super(BaseForm.SINGLE_CHOICE);
	}

	public static void showChannels(int screenId, boolean refresh) {
		ChannelList.returnScreen = screenId;
		ApplicationController.navigateTo(101010, refresh);
	}

	/**
	 * Turns on export mode for the given places until Back or the export ends it.
	 */
	public final void startExport(Vector places) {
		exportedPlaces = places;
	}

	public final void showForm(boolean refresh) {
		clearForm();

		host.setTitle("My Channels");
		if (refresh) loadChannels();
		show();
		if (getItemCount() == 0) {
			addLabel("<No channels>");
			setSoftKeyLabels("Back", "Create Channel");
			host.currentList.addCommand(createCommand, 11);
		} else {
			setSoftKeyLabels("Back", "More");
			if (exportedPlaces != null) {
				host.currentList.addCommand(exportCommand, 11);
			}
			host.currentList.addCommand(openCommand, 11);
			host.currentList.addCommand(createCommand, 11);
		}
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}

	private void loadChannels() {
		clearItems();
		Vector groups = PersistentData.currentUser.groups;
		for (int i = 0; i < groups.size(); ++i) {
			PlaceGroup group = (PlaceGroup) groups.elementAt(i);
			// Unjoined (512) and deleted (64) channels are hidden once marked changed (16384).
			if (group.hasFlag(16384)
					&& (group.hasFlag(512) || group.hasFlag(64))) {
				continue;
			}
			addOption(group.name, group);
		}
	}

	public final void handleCommand(MenuCommand command) {
		if (command == openCommand) {
			if (getSelectedItem() == null) {
				return;
			}
			ChannelEditScreen.open((PlaceGroup) getSelectedItem(), 101010, true);
		} else if (command == createCommand) {
			ChannelEditScreen.open(null, 101010, true);
		} else if (command == exportCommand) {
			exportPlaces();
		} else if (command == Commands.backCommand) {
			exportedPlaces = null;
			ApplicationController.navigateBack(ChannelList.returnScreen);
		}
	}

	/**
	 * Adds the exported places to the focused channel, which must be one of the user's own
	 * (setFlags(128) returns false otherwise).
	 */
	private void exportPlaces() {
		PlaceGroup channel = (PlaceGroup) getSelectedItem();
		if (channel == null) {
			return;
		}
		if (!channel.setFlags(128)) {
			ApplicationController.informMessage("Places can be exported only to your own channels.");
			return;
		}
		channel.addMembers(exportedPlaces);
		exportedPlaces = null;
		ApplicationController.navigateBack(ChannelList.returnScreen);
	}
}
