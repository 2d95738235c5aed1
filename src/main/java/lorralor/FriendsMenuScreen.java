package lorralor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Network menu with a friends section and a channels section. Each section is a header, its action
 * items and an icon that paint draws in the left gutter.
 */
public final class FriendsMenuScreen extends CustomizedForm {

	private int							margin;
	private Font						labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private TileOffsetLayer			friendsHeader;
	private Image						friendsIcon;
	private ActionItem					browseOnMapItem;
	private ActionItem					viewAllItem;
	private ActionItem					friendRequestsItem;
	private ActionItem					inviteItem;
	private ActionItem					searchItem;
	private TileOffsetLayer			friendsSpacer = null;

	private TileOffsetLayer			channelsHeader;
	private ActionItem					channelItem;
	private Image						groupsIcon;
	private ActionItem					channelInvitesItem;
	private ActionItem					channelRequestsItem;
	private ActionItem					channelSearchItem;

	public FriendsMenuScreen() {
		super(ApplicationController.getScreens());

		// The margin is 5% of the screen width, truncated. For example, 320 px gives 16 px.
		margin = (int) (getScreenWidth() * 0.05);
		friendsIcon = GraphicsFactory.loadImage("friends");
		browseOnMapItem = new ActionItem("Browse On Map", this);
		viewAllItem = new ActionItem("View All ()", this);
		friendRequestsItem = new ActionItem("Requests ()", this);
		inviteItem = new ActionItem("Invite", this);
		searchItem = new ActionItem("Search", this);
		groupsIcon = GraphicsFactory.loadImage("groups");
		channelItem = new ActionItem("Channel ()", this);
		channelInvitesItem = new ActionItem("Invites()", this);
		channelRequestsItem = new ActionItem("Requests ()", this);
		channelSearchItem = new ActionItem("Search", this);
	}

	public final void showForm(boolean forceRefresh) {
		clearForm();
		host.setMargins(margin);
		// Items are indented past the icon plus a margin on each side, which leaves the gutter
		// paint draws the icon into.
		host.setLeftMargin(margin * 2 + friendsIcon.getWidth());
		host.setTitle("Network");
		setSoftKeyLabels("Back", "");
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);

		// The headers and spacer are created only in computeLayout. The first showForm must pass
		// true, or the null headers are added to the container.
		if (forceRefresh) {
			computeLayout();
		}

		// Labels are rebuilt on every show so the counts match the current store. The placeholder
		// labels set in the constructor are always overwritten here.
		viewAllItem.setText("Friends (" + PersistentData.currentUser.countFriends() + ")");
		friendRequestsItem.setText("Requests (" + ListCache.countFriendRequests() + ")");
		channelItem.setText("Channels (" + ListCache.countChannels() + ")");
		channelInvitesItem.setText("Invites (" + ListCache.countChannelInvites() + ")");
		channelRequestsItem.setText("Requests (" + ListCache.countChannelRequests() + ")");

		host.addComponent(friendsHeader);
		host.addComponent(browseOnMapItem);
		host.addComponent(viewAllItem);
		host.addComponent(friendRequestsItem);
		host.addComponent(inviteItem);
		host.addComponent(searchItem);
		// The spacer exists only when the friends items are shorter than the friends icon.
		if (friendsSpacer != null) {
			host.addComponent(friendsSpacer);
		}

		host.addComponent(channelsHeader);
		host.addComponent(channelItem);
		host.addComponent(channelInvitesItem);
		host.addComponent(channelRequestsItem);
		host.addComponent(channelSearchItem);

		host.focusComponent(browseOnMapItem);
	}

	private void computeLayout() {
		// Section headers are twice the label font height; the spacer pads
		// the friends section up to the height of its icon.
		friendsHeader = new TileOffsetLayer(labelFont.getHeight() * 2);
		int friendsHeight;
		if ((friendsHeight = 5 * host.gap + browseOnMapItem.getHeight() + viewAllItem.getHeight() + 
			friendRequestsItem.getHeight() + inviteItem.getHeight() + searchItem.getHeight()) < friendsIcon.getHeight()) {
			// The spacer fills the gap up to the icon height. For example, an 80 px icon beside 60
			// px of items gives a 20 px spacer.
			friendsSpacer = new TileOffsetLayer(friendsIcon.getHeight() - friendsHeight);
		}
		else {
			friendsSpacer = null;
		}
		channelsHeader = new TileOffsetLayer(labelFont.getHeight() * 2);
	}

	private static void openFriendBrowser() {
		FriendListScreen.setMode(0);
		AbstractDisplayList.displayMode = 1;
		LocateOnMapReport.selectListView();
		ApplicationController.navigateTo(14, true);
	}

	public final void handleCommand(MenuCommand command) {
		if (command == Commands.backCommand) {
			ApplicationController.navigateTo(987, true);
		}
	}

	public final void onItemSelected(Component item) {
		if (item == browseOnMapItem) {
			System.out.println(" friendBrowserItem Clicked..."); 
			openFriendBrowser();
		}
		else if (item == viewAllItem) {
			FriendsForm.showFriendsList(924, true);
		}
		else if (item == friendRequestsItem) {
			FriendRequestMenu.openFor(924);
		}
		else if (item == inviteItem) {
			InviteFriendsForm.setInviteIndex(924);
		}
		else if (item == searchItem) {
			ApplicationController.navigateTo(60, true);
		}
		else if (item == channelItem) {
			ChannelList.showChannels(924, true);
		}
		else if (item == channelInvitesItem) {
			InviteList.showInvites(924);
		}
		else if (item == channelRequestsItem) {
			ChannelRequestsForm.openScreen(924);
		}
		else if (item == channelSearchItem) {
			ApplicationController.navigateTo(1987, true);
		}
	}

	/**
	 * Banners and icons are drawn in content coordinates, so they scroll with the items. The
	 * second super.paint draws the items on top of them.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		// This translation is undone before the channels section is placed.
		int yOffset = -host.scrollOffset + host.itemSpacing;
		g.translate(0, yOffset);

		g.setColor(0x4F9DE6);
		g.fillRoundRect(margin, friendsHeader.getHeight()/4, getScreenWidth() - 2*margin, labelFont.getHeight(), 10, 10);
		g.setColor(0xFFFFFF);
		g.setFont(labelFont);
		g.drawString("FRIENDS", margin*2, friendsHeader.getHeight()/4, Graphics.LEFT|Graphics.TOP);
		int friendsHeight;
		// Center the max of friends icon or friends buttons...		
		if ((friendsHeight = 5 * host.gap + browseOnMapItem.getHeight() + viewAllItem.getHeight() + 
			friendRequestsItem.getHeight() + inviteItem.getHeight() + searchItem.getHeight()) < friendsIcon.getHeight()) {
			friendsHeight = friendsIcon.getHeight();
		}
		g.drawImage(friendsIcon, margin, friendsHeader.getHeight() + friendsHeight/2, Graphics.LEFT|Graphics.VCENTER);
		g.translate(0, -yOffset);

		// The channels block starts below the friends block, the channels header and two spacings.
		int channels = yOffset + friendsHeight + channelsHeader.getHeight() + 2*host.gap;
		g.translate(0, channels);

		g.setColor(0x4F9DE6);
		g.fillRoundRect(margin, channelsHeader.getHeight()/4, getScreenWidth() - 2*margin, channelsHeader.getHeight()/2, 10, 10);
		g.setColor(0xFFFFFF);
		g.setFont(labelFont);
		g.drawString("CHANNELS", margin*2, channelsHeader.getHeight()/4, Graphics.LEFT|Graphics.TOP);
		int channelHeight;
		// Center the max of channels icon or channel buttons...		
		if ((channelHeight = 5 * host.gap + channelItem.getHeight() + 
			channelInvitesItem.getHeight() + channelRequestsItem.getHeight() + channelSearchItem.getHeight()) < groupsIcon.getHeight()) {
			channelHeight = groupsIcon.getHeight();
		}
		g.drawImage(groupsIcon, margin, channelsHeader.getHeight() + channelHeight/2, Graphics.LEFT|Graphics.VCENTER);
		// Restore the origin so the final super.paint draws at the normal position.
		g.translate(0, -channels);
		super.paint(g);
	}
}
