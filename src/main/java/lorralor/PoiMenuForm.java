/*
 * List of the current user's places whose menu depends on the static listMode: default mode offers
 * capture, plus edit and delete when there are rows; story and edit modes keep a multiple
 * selection for picking a story's POIs, with edit pre-selecting the story's current ones; event
 * mode asks for a venue. handleSelection rebuilds the menu for the mode and handleCommand acts on
 * the chosen command, sharing the story being built or edited through
 * StoryDetailsForm.editedStory.
 */
package lorralor;

import java.util.Vector;

public final class PoiMenuForm extends AbstractDisplayList{

    private MenuCommand captureCommand = new MenuCommand(" Capture POI ");
    private MenuCommand editCommand = new MenuCommand(" Edit Selected POI ");
    private MenuCommand deleteSelectedCommand = new MenuCommand(" Delete Selected POI(s) ");
    private MenuCommand createStoryCommand = new MenuCommand(" Create story with selected POI(s) ");
    private MenuCommand saveStoryCommand = new MenuCommand(" Save the edited story ");
    private MenuCommand createEventCommand = new MenuCommand(" Create Event with selected POI ");

    /**
     * listMode is static and starts at 0, which matches none of the four modes, so handleSelection
     * adds no commands until setListMode picks one.
     */
    public static int listMode = 0;
    public static int modeDefault = 1;  // Default mode.
    public static int modeStory = 2;    // For setting POIs associated with the story.
    public static int modeEdit = 3;  // For editing the POIs associated with the story.
    public static int modeEvent = 4; // For creating event on a POI.

    public PoiMenuForm() {
        super("Point Of Interest", PersistentData.currentUser.places, 2);
    }

    public static void setListMode(int mode) {
        listMode = mode;
    }


    public final void handleSelection(CommandScreen commandCanvas) {

        // Commands are cleared first, so repeated calls rebuild the menu instead of adding
        // duplicates.
        commandCanvas.clearCommands();

        System.out.println("calling custom menu...");
        System.out.println("list mode is " + listMode + "    ==  /  != " + modeEdit);

        if (listMode == modeDefault) {
            commandCanvas.addCommand(captureCommand, 11);
            // Edit and delete appear only when the list has at least one row.
            if (listItems.size() > 0) {
                commandCanvas.addCommand(editCommand, 11);
                commandCanvas.addCommand(deleteSelectedCommand, 11);
            }
        } else if (listMode == modeStory) {
            setKeepSelection(true);
            setTitle("Select POIs Associated with the story");
            commandCanvas.addCommand(createStoryCommand, 11);

        } else if (listMode == modeEdit) {
            setKeepSelection(true);
            // The selection is reset, then every row whose id equals the id of any item of the
            // edited story is selected, e.g. story items with ids 7 and 9 against rows with ids 3,
            // 7, 9 select the rows at indexes 1 and 2.
            initSelection();

            System.out.println("setup the selection state...");

            System.out.println("no of pois associated : " + StoryDetailsForm.editedStory.items.size() + "&&&&&&&&&&&&&&&&&&&&&&&&&& ");

            for (int c = 0; c < StoryDetailsForm.editedStory.items.size(); c++) {

                System.out.println("Associated Poi s are : " + StoryDetailsForm.editedStory.items.toString());
                for (int index = 0; index < listItems.size(); index++) {
                    if (((MapMarker) StoryDetailsForm.editedStory.items.elementAt(c)).getId() == ((LocatedItem) listItems.elementAt(index)).getId()) {
                        System.out.println("associated POI  : : " + ((MapMarker) StoryDetailsForm.editedStory.items.elementAt(c)).name);
                        setItemSelected(index, true);
                    }
                }
            }

            setTitle(" Add/Remove POIs for the Story ");
            commandCanvas.addCommand(saveStoryCommand, 11);

        } else if (listMode == modeEvent) {
            setKeepSelection(false);
            setTitle("Select Venue of Event ");
            commandCanvas.addCommand(createEventCommand, 11);
        }
    }

    public final void handleCommand(MenuCommand cmd) {
        if (cmd == captureCommand) {
            PoiEditor.newPoi(MapForm.centerLat, MapForm.centerLng, 14);
            return;
        }

        if (cmd == editCommand) {
            // Edit works on the focused row, not the selection, and casts it to MapMarker.
            MapMarker waypoint = (MapMarker) getFocusedItem();
            PoiEditor.viewPoi(waypoint, 14);
            return;
        }

        if (cmd == deleteSelectedCommand) {
            deleteSelectedPois();
            System.out.println("Deleting POI(s)... ");
            return;
        }

        if (cmd == createStoryCommand) {
            if (getSelectedItems() == null || getSelectedItems().size() < 1) {
                ApplicationController.informMessage("Atleast one POI must be selected to create a story");
                return;
            }
            Vector associatedPois = getSelectedItems();

            // The selected vector becomes the story's items before createStory runs.
            StoryDetailsForm.editedStory.items = associatedPois;

            StoryDetailsForm.createStory();
            setSaveMode(false);
            return;
        }

        if (cmd == saveStoryCommand) {
            if (getSelectedItems() == null || getSelectedItems().size() < 1) {
                ApplicationController.informMessage("Atleast one POI must be selected to create a story");
                return;
            }

            // Associations are replaced before updateStory runs.
            saveAssociations();

            StoryDetailsForm.updateStory();
            ApplicationController.informMessage("Story edited successfully!");
            return;

        }

    }

    /**
     * Order matters: the -1 update is applied to the old items before the field is replaced;
     * swapped, it would hit the new selection.
     */
    public static void saveAssociations() {
        //Remove earlier associations from all the markers.
        StoryDetailsForm.updatePoiReferences(StoryDetailsForm.editedStory.items,-1);

        StoryDetailsForm.editedStory.items = getSelectedItems();
    }

    private void deleteSelectedPois() {

        Vector toBeDeleted = getSelectedItems();

        if (toBeDeleted != null && toBeDeleted.size() > 0) {

            MapMarker poiToDelete = null;
            for (int i = 0; i < toBeDeleted.size(); i++) {

                poiToDelete = (MapMarker) toBeDeleted.elementAt(i);

                // Any POI with a non-zero category is skipped with a message, which the log
                // reports as a reference count; the others in the selection are still processed.
                if (poiToDelete.category != 0) {
                    System.out.println("Waypoint is :" + poiToDelete.name + "  Ref count = " + poiToDelete.category);
                    ApplicationController.informMessage("POI is associated with one or more stories. So Can not be deleted.");
                    continue;
                } else {
                    System.out.println("inside deleting (After conversion)...");
                }

                // flag 2048 marks the POI as deleted
                poiToDelete.applyFlags(2048);
                // The list and selection are reloaded after every POI that is flagged.
                setListValues(PersistentData.currentUser.places);
                initSelection();
            }
            // Navigation happens once after the loop, even when every selected POI was skipped.
            ApplicationController.navigateTo(14);
        } else {
            System.out.println("No POIs selected...");
            ApplicationController.informMessage("Select one or more POIs to delete!");
        }
    }

    /**
     * Sets the given panel's title back to the default list title.
     */
    public final void handleAction(ListPanel list) {
        list.setTitle("Point Of Interest");
    }

}
