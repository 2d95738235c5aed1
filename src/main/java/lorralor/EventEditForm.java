/*
 * Shows, edits and creates a map event through one cached form, whose mode, event and return
 * screen live in static fields. showEvent, editEvent and newEventAt set those fields and navigate
 * to screen 195, and showForm then lays out read-only text items in view mode or input fields
 * otherwise. Save copies the inputs onto the matching stored event when editing, or onto the
 * static event when creating, and then puts a DatePickerForm on the display. createEvent turns the
 * static event into a new stored event at the coordinates captured by newEventAt. In this form the
 * event's name field holds the title, while getName and setName hold the description.
 */
package lorralor;

import com.lorralor.gps.GPS;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class EventEditForm extends CustomizedForm 
{
	/**
	 * The mode is kept in a static field because the static entry points set it before the cached
	 * form is shown.
	 */
	private static final int MODE_VIEW = 0;
	private static final int MODE_EDIT = 1;
	private static final int MODE_CREATE = 2;
	/**
	 * Static so the entry points can hand over the event before navigateTo builds or reuses the
	 * form; in create mode it is a fresh, unsaved ChannelPoi.
	 */
	public static ChannelPoi event;
	private TextInputItem titleField;
	private WrappedTextItem titleItem;
	private TextInputItem descriptionField;
	private WrappedTextItem descriptionItem;
	private TextInputItem dateField;
	private WrappedTextItem dateItem;
	private TextInputItem timeField;
	private WrappedTextItem timeItem;
	private TextInputItem tagField;
	private WrappedTextItem tagItem;
	private CheckItem publicCheckBox;	
	private WrappedTextItem publicItem;
	private MenuCommand saveCommand;
	private static int mode;
	/**
	 * Screen id that the Back command navigates to.
	 */
	private static int returnId;
	/**
	 * Coordinates from newEventAt; createEvent places the new event here rather than at the static
	 * event's own position.
	 */
	private static double newLatitude;
	private static double newLongitude;
	
	public EventEditForm()
	{
		super(ApplicationController.getScreens());
		saveCommand = new MenuCommand("Save Event");
		titleField = new TextInputItem();
		titleField.setLabel(" Event Title  ");
		titleField.setMaxLength(200);
		titleField.setTextMode();
		titleItem = new WrappedTextItem(false,true);
		descriptionField = new TextInputItem();
		descriptionField.setLabel("Event Description : ");
		descriptionField.setMaxLength(200);
		descriptionField.setTextMode();
		descriptionItem = new WrappedTextItem(false,true);
		dateField = new TextInputItem();
		dateField.setLabel("Date of Event : (DD/MM/YYYY)");
		dateField.setMaxLength(300);
		dateField.setTextMode();
		dateItem = new WrappedTextItem(false,true);
		timeField = new TextInputItem();
		timeField.setLabel("Date of Event : (DD/MM/YYYY)");
		timeField.setMaxLength(300);
		timeField.setTextMode();
		timeItem = new WrappedTextItem(false,true);
		tagField = new TextInputItem();
		tagField.setLabel("Tag ");
		tagField.setMaxLength(100);
		tagField.setTextMode();
		tagItem = new WrappedTextItem(false,true);
		publicCheckBox = new CheckItem();
		publicCheckBox.setText("Public Event");
		publicItem = new WrappedTextItem(false,true);
	}
	
	/**
	 * Unlike the other two entry points, view mode leaves the date picker mode unchanged.
	 */
	public static void showEvent(ChannelPoi event,int returnId)
	{
		mode = MODE_VIEW;
		EventEditForm.event = event;
		EventEditForm.returnId = returnId;
		ApplicationController.navigateTo(195,true);
	}
	
	public static void editEvent(ChannelPoi event, int returnId)
	{
		mode = MODE_EDIT;
		EventEditForm.event = event;
		DatePickerForm.pickerMode = DatePickerForm.modeStory;
		EventEditForm.returnId = returnId;
		ApplicationController.navigateTo(195,true);
	}
	
	public static void newEventAt(double latitude, double longitude , int returnId)
	{
		mode = MODE_CREATE;
		AbstractDisplayList.setSaveMode(true);
		DatePickerForm.pickerMode = DatePickerForm.modeEvent;
		FriendListScreen.setMode(FriendListScreen.MODE_CREATE_EVENT);
		event = new ChannelPoi();
		event.setLatitude(latitude);
		event.setLongitude(longitude);
		newLatitude = latitude;
		newLongitude = longitude;
		EventEditForm.returnId = returnId;
		ApplicationController.navigateTo(195,true);
	}
	
	public final void showForm(boolean backwards) 
	{
		// Components are rebuilt on every showing.
		clearForm();
		// Fields are filled only when backwards is true; otherwise the items keep the text they
		// held before.
		if (backwards)
			fillFields();
		if (mode == MODE_VIEW)
		{
			// Only events of type 1024 get the heading line.
			if(event.type==1024)
				host.addComponent(new WrappedTextItem("Event Detail"));
			host.addComponent(titleItem);
			host.addComponent(descriptionItem);
			host.addComponent(dateItem);
			host.addComponent(timeItem);
			host.addComponent(tagItem);
			host.addComponent(publicItem);
			setSoftKeyLabels("Back", "");
		}
		else
		{
			if (mode == MODE_CREATE)
			{
				host.addComponent(new WrappedTextItem("New Event"));
			}
			else
			{
				host.addComponent(new WrappedTextItem("Edit Event"));
			}
			host.addComponent(titleField);
			host.addComponent(descriptionField);			
			host.addComponent(tagField);
			host.addComponent(publicCheckBox);
			setSoftKeyLabels("Back", "Save");
			// The save command is offered only outside view mode.
			host.currentList.addCommand(saveCommand, 11);
		}
			
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}
	
	private void fillFields() 
	{
		if (mode == MODE_CREATE)
		{
			titleField.setText("");
			descriptionField.setText("");
			tagField.setText("");
			// A new event starts as public.
			publicCheckBox.checked = true;
		}
		else if (mode == MODE_VIEW)
		{ 
			titleItem.setText("Name : "+EventEditForm.event.name+"\n");
			descriptionItem.setText("Description : "+event.getName()+"\n");
			// formatDateTime runs twice here, once for the date half and once for the time half.
			dateItem.setText("Event On  : \t"+formatDateTime(event.eventDate)[0]+"\n");
			timeItem.setText("Event Time  : "+formatDateTime(event.eventDate)[1]+"\n");
			tagItem.setText("Tag : "+event.getTag()+"\n");
			publicItem.setText("Public Event : "
					+(event.publicEvent?"yes":"no"));
			
		}
		else
		{
			titleField.setText(""+EventEditForm.event.name);
			descriptionField.setText(""+event.getName());
			dateField.setText(""+event.eventDate);
			tagField.setText(""+event.getTag());
			publicCheckBox.checked = event.publicEvent;
		}
	}
	
	/**
	 * Returns the date as "d / m / yyyy" in element 0 and a twelve-hour time as "h : mm : ss
	 * AM|PM" in element 1. Calendar.HOUR counts 0 to 11, so 12:05:09 in the afternoon gives "0 :
	 * 05 : 09 PM", and the month is raised by one because Calendar months start at 0.
	 */
	private static String[] formatDateTime(Date date)
	{
		String[] fields = new String[2];
		Calendar calendar = Calendar.getInstance();
		String display, min,sec;
		long longvalue = date.getTime();
		System.out.println("Long date : "+longvalue);
		System.out.println("date in cal : "+date);
		calendar.setTime(date);
		System.out.println("time in cal : "+calendar.getTime());
		// Minutes and seconds are padded to two digits, so 5 becomes "05"; hour and day are not
		// padded.
		min = calendar.get(Calendar.MINUTE) < 10 ? "0"
				+ calendar.get(Calendar.MINUTE)
				: calendar.get(Calendar.MINUTE) + "";
		sec = calendar.get(Calendar.SECOND) < 10 ? "0"
				+ calendar.get(Calendar.SECOND)
				: calendar.get(Calendar.SECOND) + "";
		display = calendar.get(Calendar.HOUR)+" : "+ min +" : "+sec+" "
				+ ((calendar.get(Calendar.AM_PM)==1) ? "PM" : "AM");
		fields[1] = display;
		display = calendar.get(Calendar.DAY_OF_MONTH)+" / "
					+(calendar.get(Calendar.MONTH)+1)+" / "+calendar.get(Calendar.YEAR);
			fields[0] = display;
			System.out.println("Date : "+fields[0]);
			System.out.println("Time : "+fields[1]);
			return fields;
	}


	public static void createEvent()
	{
		System.out.println("inside save");
		// Rejects an event date earlier than the current time; a date equal to now passes.
		if(event.eventDate.getTime() < new Date().getTime())
		{
			ApplicationController.informMessage("Date/Time of Event must be in future.");
			return;
		}
		Date now = new Date();
		// Altitude comes from the current fix, so StaticLocation.currentFix must hold a position;
		// the creation time is now.
		ChannelPoi newEvent = new ChannelPoi(PersistentData.currentUser.getId(), event.name, 
				event.getName(), newLatitude, newLongitude,StaticLocation.currentFix.getPosition().altitude,
				now,event.eventDate);
		// flags of a newly stored event
		newEvent.flags = 25608;
		newEvent.members = event.members;
		newEvent.id = MapMarker.allocateId();
		newEvent.tag = event.getTag();
		newEvent.publicEvent = event.publicEvent;
		ApplicationController.informMessage("Event created successfully.");
		// The success message is shown before the event is added to the signed-in user's events.
		PersistentData.currentUser.addEvent(newEvent);
		AbstractDisplayList.setSaveMode(false);
	}
	
	private boolean isInputValid() 
	{
		String title = titleField.getText().trim();
		String description = descriptionField.getText().trim();
		// Title and description must both be non-blank after trimming; the tag may be empty.
		if(title.equalsIgnoreCase("")||description.equalsIgnoreCase(""))
			return false;
		return true;
	}

	public final void handleCommand(MenuCommand command) 
	{
		if (command == saveCommand) 
		{
			String title,description;
			title = titleField.getText();
			description = descriptionField.getText();
			// View and edit modes skip isInputValid.
			if(mode!=MODE_CREATE)
			{
				Vector events = PersistentData.currentUser.events;
				ChannelPoi poi = null;
				// poi is reset to null on every mismatch, so after the loop it is non-null only
				// when an event with the same id was found.
				for(int i=0;i<events.size();i++)
				{
					poi = (ChannelPoi)events.elementAt(i);
					if(poi.getId() != event.getId())
						poi=null;
					else
						break;
				}
				if (poi != null)
				{
					// Title, tag and public flag are copied onto the stored event.
					poi.name=title;
					poi.tag = tagField.getText();
					poi.publicEvent		=publicCheckBox.checked;
					// mark the stored event as changed
					poi.applyFlags(4096);
				}
				// The picker is set directly on the display, so navigateTo is not called and
				// lastScreenId stays unchanged.
				DatePickerForm form = new DatePickerForm();
				GPS.display.setCurrent(form);
				return;
			}	
			if(!isInputValid())
			{
				ApplicationController.informMessage("Event name and Description should not be empty");
				return;
			}
			event.name=title;
			event.setName(description);
			event.tag = tagField.getText();
			event.publicEvent		=publicCheckBox.checked;			
			// The inputs are held only on the static event; nothing is stored until createEvent
			// runs.
			DatePickerForm form = new DatePickerForm();
			GPS.display.setCurrent(form);
		}
		else if (command == Commands.backCommand) 
		{
			// Leaves with the backward flag, to the screen given by the entry point.
			ApplicationController.navigateTo(returnId, false);
		}

	}

}
