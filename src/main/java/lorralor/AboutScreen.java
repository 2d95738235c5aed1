/*
 * Shows a read-only about form of four wrapped text blocks with spacers between them, and returns
 * to a stored screen id when Ok is chosen. The constructor fills the texts once. showForm clears
 * the host form and rewrites the network block from the byte counters in NetworkPostThread. It
 * then re-adds the items in a fixed order and registers this form as command listener, so
 * handleCommand receives the Ok command.
 */
package lorralor;

public final class AboutScreen extends CustomizedForm{
	/**
	 * Screen id handed to navigateBack on Ok, so the form returns to the screen id given by
	 * whoever built it.
	 */
	public int messageId;
	
	public  WrappedTextItem trackutText = new WrappedTextItem(false, true);
	
	public  WrappedTextItem networkText = new WrappedTextItem(false, true);
	
	public  WrappedTextItem creditsText = new WrappedTextItem(false, true);
	
	public  WrappedTextItem supportText = new WrappedTextItem(false, true);
	
	/**
	 * One spacer instance is added three times, once between each pair of text blocks.
	 */
	public TileOffsetLayer spacer = new TileOffsetLayer(15);

	public AboutScreen(int messageId) {
		super(ApplicationController.getScreens());
		this.messageId = messageId;
		trackutText.setText("Trackut \nVersion 0.4; \nCopyright \u00A9 2008 Example Labs. \nAll rights reserved.");
		networkText.setText("Network usage \n0 bytes.");
		creditsText.setText("MAP AND DIRECTION CREDITS\nGoogle\u2122, Yahoo! Inc\u00AE, Amazon\u00AE, Microsoft\u00AE and their data partners.");
		supportText.setText("Support\nFor support Contact support@mapapp.example \nwww.mapapp.example \n\u00A92008 Example Labs");
	}

	public final void showForm(boolean refresh) {
		clearForm();
		host.setSoftKeys("", "Ok");
		// Counts above 1024 are shown in whole kilobytes by integer division, so 3000 bytes shows
		// as "2KB"; 1024 or less shows the raw byte count. The text is rebuilt on every showForm,
		// so it reflects the counters at display time.
		networkText.setText("GPRS usage \nBytes sent: " + (NetworkPostThread.bytesSent > 1024 ? ("" + (NetworkPostThread.bytesSent / 1024) + "KB") : (NetworkPostThread.bytesSent + " bytes\n") )
				+" Bytes Received: " + (NetworkPostThread.bytesReceived > 1024 ? ("" + (NetworkPostThread.bytesReceived / 1024) + "KB") : (NetworkPostThread.bytesReceived + " bytes"))  );
		host.addComponent(trackutText);
		host.addComponent(spacer);
		host.addComponent(networkText);
		host.addComponent(spacer);
		host.addComponent(creditsText);
		host.addComponent(spacer);
		host.addComponent(supportText);
		host.currentList.addCommand(Commands.okCommand, 11);
		host.currentList.setCommandListener(this);
	}
	
	public final void handleCommand(MenuCommand c) {
		if (c == Commands.okCommand) {
			ApplicationController.navigateBack(messageId);
		}
	}
}
