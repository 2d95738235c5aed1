/*
 * Lets the user pick a Bluetooth device and passes its service URL to a GPS connection controller.
 * searchDevices starts an inquiry through an anonymous DeviceSearcher. Its callback stores the
 * named devices, rebuilds the choice list and reports progress, unless cancel() has set the flag
 * that makes it drop the result. On OK the selected index goes back to that same searcher on a
 * background thread, and a found URL is handed to the controller's connectTo.
 */
package lorralor;

import java.util.Vector;

public final class DeviceListForm extends CustomizedForm {
	public DeviceSearcher discovery;
	/**
	 * Device names as Strings, replaced as a whole by each inquiry result; an entry's choice index
	 * equals its position here.
	 */
	public Vector devices;
	private PopupChoiceGroup deviceList;
	/**
	 * Set only by cancel(); once true, later inquiry results are ignored.
	 */
	private boolean cancelled;
	public GpsConnectionController callback;

	public DeviceListForm(GpsConnectionController controller) {
		super(ApplicationController.getScreens());
		devices = new Vector();
		cancelled = false;
		callback = controller;
		deviceList = new PopupChoiceGroup();
		deviceList.setLabel("Devices");
		PersistentData.getInstance();
	}

	public final void showForm(boolean isNew) {
		clearForm();
		host.setTitle("Devices List");
		host.addComponent(deviceList);
		setSoftKeyLabels("Cancel", "Ok");
		host.currentList.addCommand(Commands.okCommand, 11);
		host.currentList.addCommand(Commands.cancelCommand, 12);
		host.currentList.setCommandListener(this);
	}

	private void refreshDeviceList() {
		deviceList.reset();
		int counter = 0;
		// Rebuilds the choices in vector order so the selected index can be passed straight back
		// to the searcher.
		for (; counter < devices.size(); ++counter) {
			String dev = (String) devices.elementAt(counter);
			System.out.println("Counter: " + counter
					+ " " + dev);
			deviceList.appendChoice(dev);
		}
	}

	public final void searchDevices() {
		ApplicationController.updateProgressText("Searching for Bluetooth devices...");
		discovery = new DeviceSearcher() {
			public final void onDevicesNamed(Vector devs) {
				if (DeviceListForm.isCancelled(DeviceListForm.this))
					return;
				DeviceListForm.this.devices = devs;
				if (! DeviceListForm.this.devices.isEmpty()) {
					DeviceListForm.showFoundDevices(DeviceListForm.this, "Devices Found");
					ApplicationController.updateProgressText(devs.size()
							+ " device(s) found!");
					ApplicationController.finishProgress(4);
					return;
				}
				ApplicationController.updateProgressText("No Bluetooth Devices Found!!");
				ApplicationController.finishProgress(2);
			}

		};
		discovery.startInquiry();
	}

	public final void handleCommand(MenuCommand cmd) {
		if (cmd == Commands.okCommand) {
			final int selected = deviceList.selectedIndex;
			// An index of -1 means nothing is chosen, and OK then does nothing.
			if (selected != -1) {
				ApplicationController.startProgress(4, 57, false, false);
				ApplicationController.updateProgressText("Searching for services...");
				// service discovery blocks, so it runs off the UI thread
				(new Thread() {
					public final void run() {
						// Relies on searchDevices having run first, since discovery is assigned
						// only there.
						String serviceUrl = DeviceListForm.this.discovery.getServiceUrl(selected);
						if (serviceUrl == null) {
							ApplicationController.updateProgressText("Required Service not available!!");
							ApplicationController.finishProgress(2);
							return;
						}
						DeviceListForm.this.callback.connectTo(serviceUrl);
					}

				}).start();
			}
			return;
		}
		if (cmd == Commands.cancelCommand)
			ApplicationController.navigateBack(4);
	}

	public final void cancel() {
		cancelled = true;
	}

	public static boolean isCancelled(DeviceListForm form) {
		return form.cancelled;
	}

	public static void showFoundDevices(DeviceListForm form, String message) {
		form.refreshDeviceList();
	}

}
