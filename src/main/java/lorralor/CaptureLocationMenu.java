/*
 * Single-choice menu that offers POI, story or event capture for one coordinate. open stores the
 * coordinate and the screen to go back to in static fields, then navigates to screen 1037.
 * showForm adds the three options only when init is true, and handleCommand reads the stored
 * fields, so open must run before either of them, and each later open overwrites the values.
 */
package lorralor;

//This menu offers the capability of creating new events, pois, and stories
public final class CaptureLocationMenu extends BaseForm {
    private static int returnScreen;

    private static double latitude;
    private static double longitude;

    public CaptureLocationMenu() {
        super(SINGLE_CHOICE);
    }

    public final void showForm(boolean init) {
        clearForm();
        host.setTitle("Capture Location Option");
        System.out.println("init status  : " + init);

        if (init) {
            addCaptureOptions();
        }

        setSoftKeyLabels("Back", "Select");
        show();
        host.currentList.addCommand(Commands.backCommand, 12);
        host.currentList.addCommand(Commands.okCommand, 11);
        host.currentList.setCommandListener(this);
    }

    public static void open(double latitude, double longitude, int returnScreen, boolean setpush) {
        CaptureLocationMenu.returnScreen = returnScreen;
        CaptureLocationMenu.latitude = latitude;
        CaptureLocationMenu.longitude = longitude;

        ApplicationController.navigateTo(1037, setpush);
    }

    private void addCaptureOptions() {
        // The list is cleared first so that calling showForm again with init true does not
        // duplicate the options.
        clearItems();
        addOption(
            "POI\n" +
            "Capture this location as a POI", new Integer(1)
        );
        addOption(
            "Story\n" +
            "Create a Story on this location.", new Integer(2)
        );
        addOption(
            "Event\n" +
            "Capture an event with this location as venue", new Integer(3)
        );
    }

    public final void handleCommand(MenuCommand command) {
        if (command == Commands.backCommand) {
            // Back returns to whatever screen id the most recent open call supplied.
            ApplicationController.navigateBack(returnScreen);
        } else if (command == Commands.okCommand) {
            // The Integer payloads 1, 2 and 3 set in addCaptureOptions choose the editor, and each
            // editor is passed 1037, the same id that open navigates to.
            int value = ((Integer) getSelectedItem()).intValue();
            if (value == 1) {
                PoiEditor.newPoi(latitude,longitude,1037);
            } else if (value == 2) {
                AbstractDisplayList.setSaveMode(true);
                StoryDetailsForm.captureStory(latitude,longitude,1037);
            } else if (value == 3) {
                EventEditForm.newEventAt(latitude,longitude,1037);
            }
        }
    }
}
