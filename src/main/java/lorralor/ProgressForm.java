package lorralor;

/**
 * A standard loading screen with a single centered progress bar.
 */
public final class ProgressForm extends CustomizedForm
{
    /** Screen shown after the operation succeeded. */
    public int operation;

    /** Destination after a failed or cancelled operation. */
    public int nextScreen;

    /** Flag passed along when navigating to the operation's screen. */
    public boolean cancellable;

    /** Flag passed along when navigating to the next screen after a failure. */
    public boolean retryable;

    public boolean connecting;
    public boolean showCancel;

    private MenuCommand cancelCommand;
    private ProgressIndicator progressGauge;

    public ProgressForm(TrackutCanvas parent)
    {
        super(parent);
        PersistentData.getInstance();
        operation = 0;
        nextScreen = 0;
        cancellable = false;
        retryable = false;
        connecting = false;
        showCancel = false;
        cancelCommand = new MenuCommand("Cancel");
        progressGauge = new ProgressIndicator();
    }
    
    /**
     * Shows a simple form with a centered progress indicator, until
     * progress happens.
     */
    public final void showForm(boolean isNewSearch)
    {
	    clearForm();

		// The form stays full screen unless the cancel soft key has to be shown.
		host.setPaused(true);
    	progressGauge.setLabel(" ");
    	// Spacer of half the screen height, so the gauge sits near the vertical middle.
    	host.addComponent(new TileOffsetLayer(host.getScreenHeight() / 2));
    	host.addComponent(new LineBar());
    	host.addComponent(progressGauge);
    	host.addComponent(new LineBar());
    	
	    if (showCancel) {
    		host.setPaused(false);
	        host.setSoftKeys("Cancel", "");

	        host.currentList.addCommand(cancelCommand, 12);
	        host.currentList.setCommandListener(this);
	    }

	    if (connecting) {
	    	// While connecting, the gauge runs from 0 to 100. Otherwise its maximum is 0.
	    	progressGauge.setMax(100);
	    	progressGauge.setProgress(0);
	    }
	    else {
	    	progressGauge.setMax(0);
	    }
    }
    
    public final void handleCommand(MenuCommand command)
    {
    	if (command == this.cancelCommand) {
    		// Operation 57 cancels the Bluetooth device search before leaving.
    		if (operation == 57) {
    			ApplicationController.cancelDeviceSearch();
    		}
    		ApplicationController.navigateTo(nextScreen, true);
    	}
    }

	public final int getProgress() {
		return progressGauge.progress;
	}
	public final void setProgress(int value) {
		progressGauge.setProgress(value);
		progressGauge.repaint();
	}
	public final void setStatus(String value) {
		progressGauge.setLabel(value);
		progressGauge.repaint();
	}
	
	/**
	 * Results 2 and 8 redraw and hold the form for 1.5 s. Result 8 then resets the application and
	 * opens screen 8, while result 2 goes to nextScreen. Any other result waits 0.5 s and moves on
	 * to operation. These sleeps block the calling thread.
	 */
	public final void onConnectResult(int result) {
		connecting = true;
		if (result == 2  || result == 8) {			
			refresh();
			
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (result == 8) {
				ApplicationController.resetApp();
				ApplicationController.navigateTo(8,true);
			}
			else {
				ApplicationController.navigateTo(nextScreen,retryable);
			}
			
		} else {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ApplicationController.navigateTo(operation,cancellable);
		}
	}
}
