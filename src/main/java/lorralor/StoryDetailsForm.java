/*
 * Shows one story for viewing, editing or creation, chosen by the static mode. openStoryView,
 * editStory and captureStory set that mode together with the story, the return screen and, for a
 * new story, its position, and then navigate to screen 86. showForm builds read-only labels in
 * view mode and input fields otherwise. Saving a new story copies the fields into a fresh
 * editedStory and opens the POI list on screen 14, and createStory builds the stored story from
 * that record and the captured position. Saving an edit copies the fields and calls updateStory,
 * which changes the stored story with the same id.
 */
package lorralor;

import java.util.Date;
import java.util.Vector;

public final class StoryDetailsForm extends CustomizedForm {

	/**
	 * The static methods share this field, so it must hold the story before showForm, createStory
	 * or updateStory runs. captureStory sets it to null until Save creates a new record.
	 */
	public static MessageRecord editedStory;
	public static int mode;
	
	public static final int MODE_VIEW = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_NEW = 2;
	/**
	 * Set only by captureStory and read only by createStory.
	 */
	private static double latitude;
	private static double longitude;

	private TextInputItem titleField;
	private WrappedTextItem titleLabel;

	private TextInputItem  descField;
	private WrappedTextItem descLabel;
	
	private TextInputItem  tagField;
	private WrappedTextItem tagLabel;

	private CheckItem publicCheckbox;
	private WrappedTextItem publicLabel;

	private MenuCommand saveCommand = new MenuCommand("Save Story");

	// Command to add or remove the POIs of the story.
	private MenuCommand poiCommand  = new MenuCommand("Add or Remove POIs ");
	
	/**
	 * Screen id that Back and createStory navigate to.
	 */
	private static int returnScreen;

	public StoryDetailsForm() {
		super(ApplicationController.getScreens());

		titleField = new TextInputItem();
		titleField.setLabel(" Story Title  ");
		titleField.setMaxLength(200);
		titleField.setTextMode();

		titleLabel = new WrappedTextItem(false, true);
		
		descField = new TextInputItem();
		descField.setLabel("Story ");
		descField.setMaxLength(300);
		descField.setTextMode();

		descLabel = new WrappedTextItem(false, true);
		
		tagField = new TextInputItem();
		tagField.setLabel("Tag ");
		tagField.setMaxLength(100);
		tagField.setTextMode();

		tagLabel = new WrappedTextItem(false, true);
		
		publicCheckbox = new CheckItem();
		publicCheckbox.setText("Public story");

		publicLabel = new WrappedTextItem(false, true);
		
	}


	public static void openStoryView(MessageRecord story, int screenId) {
		StoryDetailsForm.mode = MODE_VIEW;
		StoryDetailsForm.editedStory = story;
		StoryDetailsForm.returnScreen  = screenId;
		ApplicationController.navigateTo(86, true);
	}
	
	public static void editStory (MessageRecord story, int screenId) {
		StoryDetailsForm.mode = MODE_EDIT;
		StoryDetailsForm.editedStory = story;
		StoryDetailsForm.returnScreen  = screenId;
		ApplicationController.navigateTo(86, true);
	}
	
	public static void captureStory (int screenId) {
		// Uses the map's current centre as the story position.
		captureStory(MapForm.centerLat, MapForm.centerLng, screenId);
	}

	/**
	 * A new story at the given position (a captured location).
	 */
	public static void captureStory (double latitude, double longitude, int screenId) {
		StoryDetailsForm.mode = MODE_NEW;
		StoryDetailsForm.editedStory = null;
		System.out.println("StoryDetailsForm::inside capture story...  ");
		StoryDetailsForm.latitude = latitude;
		StoryDetailsForm.longitude = longitude;
		StoryDetailsForm.returnScreen = screenId;
		ApplicationController.navigateTo(86, true);
	}
	
	
	/**
	 * The fields are refilled only when reloadItems is true; otherwise the text already held by
	 * the field objects is shown again.
	 */
	public final void showForm(boolean reloadItems) {
		clearForm();
		if (reloadItems)  {
			fillFields();
		}
		if (mode == MODE_VIEW) {
			// show all data
			if (editedStory.type  == 2) {
				host.setTitle("My Story");
			} else if (editedStory.type == 64) {
				host.setTitle("Subscribed Story");
			}  else if (editedStory.type == 4) {
				host.setTitle("Community Story");
			}
			host.addComponent(titleLabel);
			host.addComponent(descLabel);
			host.addComponent(tagLabel);
			host.addComponent(publicLabel);
			
			setSoftKeyLabels("Back","");
			
		} else {
			
			if (mode ==MODE_NEW) {
				host.setTitle("New Story");
				setSoftKeyLabels("Back", "Save");
				System.out.println("Setting up Screen for the Create Story... ");
			} else {
				host.setTitle("Edit Story");
				// Only edit mode offers the POI command; a new story reaches the POI list through
				// Save instead.
				host.currentList.addCommand(poiCommand, 11);
				setSoftKeyLabels("Back", "Option");
			}

			host.addComponent(titleField);
			host.addComponent(descField);
			host.addComponent(tagField);
			host.addComponent(publicCheckbox);
			host.currentList.addCommand(saveCommand, 11);
		}
		// Back is added at priority 12 in every mode, after the mode's own commands at 11.
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}
	
	private void fillFields() {
	
		// A new story starts blank and public. View mode fills the labels and edit mode fills the
		// inputs, both from editedStory.
		if (mode == MODE_NEW) {
			titleField.setText("");
			descField.setText("");
			tagField.setText("");
			publicCheckbox.checked = true;
			System.out.println("Setting up Screen for the Create Story... ");
		} else {
		
			if (mode == MODE_VIEW) {
				titleLabel.setText("Name : " + editedStory.name);
				descLabel.setText("\nStory : " + editedStory.getLabel());
				tagLabel.setText("\nTag : " + editedStory.getTag());
				publicLabel.setText("\nPublic story : " + (editedStory.isPublic ? "yes" : "no"));
			} else {
			
				System.out.println("init for edit story... ");
			
				System.out.println("Name  : "  + editedStory.name);
				System.out.println("desc  : "  + editedStory.getLabel());
				System.out.println("tag : "  + editedStory.getTag());
				
				titleField.setText("" + editedStory.name);
				descField.setText("" + editedStory.getLabel());
				tagField.setText("" + editedStory.getTag());
				publicCheckbox.checked = editedStory.isPublic;
			}
		}
	}
	
	// Adds status (1 = add, -1 = remove) to every POI of the current user
	// that matches one of the given items.
	public static void updatePoiReferences(Vector items, int status) {
		System.out.println("inside manageReferenceCountOfPOIs()  =>  " + status);
		for (int y=0;y<items.size();y++) {
			MapMarker item = (MapMarker) items.elementAt(y);
			int id = item.getId();
			// Every matching place is changed, so an item listed twice in items counts twice:
			// adding it with status 1 raises category by 2.
			for (int i=0;i<PersistentData.currentUser.places.size();i++) {
				MapMarker poi = (MapMarker) PersistentData.currentUser.places.elementAt(i);
				if ( poi.getId() == id) {
					poi.category += status;
				}
			}
		}
	}
	
	/**
	 * Requires editedStory from a Save in new mode and a current location fix, which supplies the
	 * altitude; latitude and longitude come from captureStory. The POIs' counts rise by 1, and the
	 * new record shares the same items Vector.
	 */
	public static void createStory() {
		System.out.println("inside story...");
		Date date = new Date();
		MessageRecord mr = new MessageRecord(PersistentData.currentUser.getId(), StoryDetailsForm.editedStory.name,
				latitude, longitude,  StaticLocation.currentFix.getPosition().altitude, date);
		
		updatePoiReferences(StoryDetailsForm.editedStory.items, 1);
		mr.items = StoryDetailsForm.editedStory.items;

		mr.setLabel(StoryDetailsForm.editedStory.getLabel());
		// A fresh id from MapMarker is what updateStory later matches on.
		mr.id = MapMarker.allocateId();
		mr.tag = StoryDetailsForm.editedStory.getTag();
		mr.flags = 25604;
		mr.isPublic = StoryDetailsForm.editedStory.isPublic;
		
		System.out.println("Setting the data for story in story object... ");
		ApplicationController.informMessage("Story created successfully.");
		PersistentData.currentUser.addStory(mr);
		
		System.out.println("Story added to current user...");
		AbstractDisplayList.displayMode = 3;
		LocateOnMapReport.selectListView();
		ApplicationController.navigateTo(returnScreen, false);
	}
	



	private boolean isInputValid() {
		// Title and description must both be non-blank after trimming, so a title of "  " fails.
		// The tag may be empty.
		if (  (titleField.getText().trim().equalsIgnoreCase("") == false) 
			 && (descField.getText().trim().equalsIgnoreCase("") == false))
			return true;
			
		return false;
	}
	
	
	/**
	 * The stored story is found by id, and the match is updated in place. If none
	 * matches, only the display mode and navigation change.
	 */
	public static void updateStory() {
		Vector cloneStories = PersistentData.currentUser.stories;
		MessageRecord story = null;
		for (int i=0;i<cloneStories.size();i++) {
			MessageRecord content = (MessageRecord) cloneStories.elementAt(i);
			if (content.getId() == StoryDetailsForm.editedStory.getId()) {
				story = content;
				break;
			}	
		}
		if (story != null) {
			MessageRecord mr = story;
			
			mr.name = StoryDetailsForm.editedStory.name;
			mr.setLabel(StoryDetailsForm.editedStory.getLabel());
			mr.tag = StoryDetailsForm.editedStory.getTag();
			mr.items = StoryDetailsForm.editedStory.items;
			mr.isPublic = StoryDetailsForm.editedStory.isPublic;
			mr.applyFlags(4096);
			AbstractDisplayList.setSaveMode(false);
		}
		
		AbstractDisplayList.displayMode = 3;
		LocateOnMapReport.selectListView();
		
		// Goes to screen 14 rather than returnScreen.
		ApplicationController.navigateTo(14, true);
	}
	
			
	public final void handleCommand(MenuCommand command) {
	
		String name = titleField.getText();
		String description = descField.getText();
		
		// Only Save and the POI command are validated, so Back leaves even with empty fields.
		if ((command == saveCommand || command == poiCommand) && isInputValid() == false) {
			ApplicationController.informMessage("Story name and Description should not be empty");
			return;
		}
		if (command == saveCommand) {
			if (mode == MODE_NEW) {
				// Only the text fields are set here; position, id and flags are added by
				// createStory.
				editedStory = new MessageRecord();
				editedStory.name = name;
				editedStory.setLabel(description);
				editedStory.tag = tagField.getText();
				editedStory.isPublic = publicCheckbox.checked;
				System.out.println("all the data copied to static obj...");
				// The POI list on screen 14 is prepared in story mode with display mode 2; the POI
				// command branch does the same in edit mode.
				PoiMenuForm.setListMode(PoiMenuForm.modeStory);
				AbstractDisplayList.displayMode = 2;
				LocateOnMapReport.selectListView();
				
				ApplicationController.navigateTo(14, true);
			} else {
				copyFieldsToStory();
				updateStory();
			}
		} else if (command == poiCommand) {			
			System.out.println("add or removed waypoint cmd pressed... ");
			// Copied first so editedStory carries the current text while the POI list is open.
			copyFieldsToStory();
			PoiMenuForm.setListMode(PoiMenuForm.modeEdit);
			AbstractDisplayList.displayMode = 2;
			LocateOnMapReport.selectListView();
			ApplicationController.navigateTo(14, true);
		} else if (command == Commands.backCommand) {
			ApplicationController.navigateTo(returnScreen, false);
		} 
	}
	
	
	/**
	 * Title and description are trimmed, and the tag is stored as typed.
	 */
	private void copyFieldsToStory() {
		editedStory.name = titleField.getText().trim();
		editedStory.setLabel(descField.getText().trim());
		editedStory.tag = tagField.getText();
		editedStory.isPublic = publicCheckbox.checked;
	}

}
