/*
 * Date and time picker for the event held in EventEditForm.event: the constructor seeds both
 * fields according to the static pickerMode, and OK combines them, refuses any time not after now
 * with an alert, and otherwise stores the date and moves on to the next screen.
 */
package lorralor;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DatePickerForm extends Form implements CommandListener {

    private DateField eventOnField;
    private DateField eventAtField;

    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.BACK, 1);

    /**
     * pickerMode is shared and read in the constructor, so callers set it before building the
     * form; the initial 0 matches neither mode and, at construction, sets both fields to now.
     */
    public static int pickerMode = 0;
    public static int modeEvent = 1;
    public static int modeStory = 2;

    public DatePickerForm() {
        super("Date Picker");
        eventOnField = new DateField("Event On : ", DateField.DATE);
        eventAtField = new DateField("Event At : ", DateField.TIME);

        // Only story mode with an event present starts from the event's date; the time always
        // starts at now.
        if (pickerMode == modeStory) {
            if (EventEditForm.event != null) {
                eventOnField.setDate(EventEditForm.event.eventDate);
                eventAtField.setDate(new Date());
            } else {
                eventOnField.setDate(new Date());
                eventAtField.setDate(new Date());
            }
        } else {
            eventOnField.setDate(new Date());
            eventAtField.setDate(new Date());
        }

        append(eventOnField);
        append(eventAtField);

        addCommand(okCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {

        if (c == okCommand) {

            // The instant is the plain sum of the two fields' millisecond values.
            long eventOn = eventOnField.getDate().getTime() + eventAtField.getDate().getTime();

            System.out.println("event On : " + eventOn);
            System.out.println("Event on : " + new Date(eventOn));

            // the event must lie in the future
            if (eventOn <= (new Date()).getTime()) {
                Alert alert = new Alert("Event Date ", "Event must be in future!", null, AlertType.INFO);
                ApplicationController.setDisplayable(alert);

            } else {
                // The event is dereferenced without a check, so it must be set before OK is
                // pressed. A new event goes on to the friend picker; an edited one back to the
                // event list.
                EventEditForm.event.eventDate = new Date(eventOn);
                // Any mode other than modeEvent, including 0, returns to the event list.
                if (pickerMode == modeEvent) {
                    LocateOnMapForm.showFriendList();
                    FriendListScreen.setMode(FriendListScreen.MODE_CREATE_EVENT);
                } else {
                    LocateOnMapForm.showEventList();
                }

            }
        } else if (c == cancelCommand) {
            System.out.println("Back cmd clicked");
            // Cancel leaves the event's date unchanged and always returns to the event list,
            // whatever the mode.
            LocateOnMapForm.showEventList();
        }
    }
}
