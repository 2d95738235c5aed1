package lorralor;

/**
 * Screen 125: one place (POI). New places and the user's own places (type 2) are editable and
 * saved to currentUser; community (4) and nearby (64) places are shown read-only.
 */
public final class PoiEditor extends CustomizedForm {

	/**
	 * Static state shared by the static entry points and the form instance. It is set before
	 * navigating to screen 125 and read when the form is shown.
	 */
	public static MapMarker editedPoi;
	public static int mode;

	public static final int MODE_VIEW = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_NEW = 2;
	private static double latitude;
	private static double longitude;

	private TextInputItem nameField;
	private WrappedTextItem nameLabel;

	private TextInputItem  descField;
	private WrappedTextItem descLabel;

	private TextInputItem  tagField;
	private WrappedTextItem tagLabel;

	private WrappedTextItem locationLabel;

	private MenuCommand saveCommand = new MenuCommand("Save POI");

	private static int returnScreen;

	public PoiEditor() {
		super(ApplicationController.getScreens());

		nameField = new TextInputItem();
		nameField.setLabel(" POI Name  ");
		nameField.setMaxLength(200);
		nameField.setTextMode();

		nameLabel = new WrappedTextItem(false, true);

		descField = new TextInputItem();
		descField.setLabel("Description ");
		descField.setMaxLength(300);
		descField.setTextMode();

		descLabel = new WrappedTextItem(false, true);

		tagField = new TextInputItem();
		tagField.setLabel("Tag ");
		tagField.setMaxLength(100);
		tagField.setTextMode();

		tagLabel = new WrappedTextItem(false, true);

		locationLabel = new WrappedTextItem(false, true);
	}

	/**
	 * A new place at the given position. editedPoi stays null until Save builds it.
	 */
	public static void newPoi(double latitude, double longitude, int screenId) {
		PoiEditor.mode = MODE_NEW;
		PoiEditor.editedPoi = null;
		PoiEditor.latitude = latitude;
		PoiEditor.longitude = longitude;
		PoiEditor.returnScreen = screenId;
		ApplicationController.navigateTo(125, true);
	}

	/**
	 * Own places open for editing, all others read-only.
	 */
	public static void editPoi(MapMarker poi, int screenId) {
		PoiEditor.mode = (poi.type == 2) ? MODE_EDIT : MODE_VIEW;
		PoiEditor.editedPoi = poi;
		PoiEditor.latitude = poi.getLatitude();
		PoiEditor.longitude = poi.getLongitude();
		PoiEditor.returnScreen = screenId;
		ApplicationController.navigateTo(125, true);
	}

	/**
	 * Opens a place from a list or a notification; the same screen as editPoi.
	 */
	public static void viewPoi(MapMarker poi, int screenId) {
		editPoi(poi, screenId);
	}

	/**
	 * Fields are refilled only when reloadItems is true, so editing in progress survives a
	 * redraw without a reload.
	 */
	public final void showForm(boolean reloadItems) {
		clearForm();
		if (reloadItems) {
			fillFields();
		}
		if (mode == MODE_VIEW) {
			if (editedPoi.type == 64) {
				host.setTitle("Nearby POI");
			} else {
				host.setTitle("Community POI");
			}
			host.addComponent(nameLabel);
			host.addComponent(descLabel);
			host.addComponent(tagLabel);
			host.addComponent(locationLabel);

			setSoftKeyLabels("Back", "");
		} else {
			if (mode == MODE_NEW) {
				host.setTitle("New POI");
			} else {
				host.setTitle("Edit POI");
			}
			setSoftKeyLabels("Back", "Save");

			host.addComponent(nameField);
			host.addComponent(descField);
			host.addComponent(tagField);
			host.addComponent(locationLabel);
			host.currentList.addCommand(saveCommand, 11);
		}
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}

	private void fillFields() {
		locationLabel.setText("\nLocation : " + latitude + ", " + longitude);
		if (mode == MODE_NEW) {
			nameField.setText("");
			descField.setText("");
			tagField.setText("");
		} else if (mode == MODE_VIEW) {
			nameLabel.setText("Name : " + editedPoi.name);
			descLabel.setText("\nDescription : " + (editedPoi.getName() == null ? "" : editedPoi.getName()));
			tagLabel.setText("\nTag : " + editedPoi.getDisplayTag());
		} else {
			nameField.setText("" + editedPoi.name);
			descField.setText(editedPoi.getName() == null ? "" : editedPoi.getName());
			tagField.setText("" + editedPoi.tag);
		}
	}

	/**
	 * The name must be non-blank after trimming. Description and tag may be empty.
	 */
	private boolean isInputValid() {
		return nameField.getText().trim().equals("") == false;
	}

	public final void handleCommand(MenuCommand command) {
		if (command == saveCommand) {
			if (isInputValid() == false) {
				ApplicationController.informMessage("POI name should not be empty");
				return;
			}
			if (mode == MODE_NEW) {
				// A new marker carries the "new" flags of the no-argument constructor.
				MapMarker poi = new MapMarker();
				poi.name = nameField.getText().trim();
				poi.setName(descField.getText());
				poi.tag = tagField.getText();
				poi.setLatitude(latitude);
				poi.setLongitude(longitude);
				poi.id = MapMarker.allocateId();
				PersistentData.currentUser.addPlace(poi);
				ApplicationController.informMessage("POI created successfully.");
			} else {
				editedPoi.name = nameField.getText().trim();
				editedPoi.setName(descField.getText());
				editedPoi.tag = tagField.getText();
				// mark the stored place as changed
				editedPoi.applyFlags(4096);
			}
			// The POI list on screen 14 is built from currentUser, so it is rebuilt.
			if (returnScreen == 14) {
				AbstractDisplayList.displayMode = 2;
				LocateOnMapReport.selectListView();
			}
			ApplicationController.navigateTo(returnScreen, true);
		} else if (command == Commands.backCommand) {
			ApplicationController.navigateTo(returnScreen, false);
		}
	}

}
