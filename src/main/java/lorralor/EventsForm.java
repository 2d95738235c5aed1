/*
 * Lists the current user's events and offers create, edit, delete, details and share actions on
 * the focused one. handleSelection adds the commands, and handleCommand routes the chosen one to a
 * private helper, which hands off to the event editor or the friend list screen.
 */
package lorralor;

public final class EventsForm extends AbstractDisplayList
{
	private MenuCommand createButton = new MenuCommand(" Create New Event ");
	private MenuCommand editButton = new MenuCommand(" Edit Event ");
	private MenuCommand deleteButton = new MenuCommand(" Delete Event ");
	private MenuCommand detailsButton = new MenuCommand(" Show Event Details ");
	private MenuCommand shareButton =  new MenuCommand(" Share/Unshare Event ");
	
	public EventsForm()
	{
		super( "Events", PersistentData.currentUser.events, 5 );
	}//end
	
	
	public final void handleSelection(CommandScreen commandScreen_) 
	{
		// Save mode is cleared on each selection; openEditForm and shareEvent set it again when
		// they hand an event on.
		setSaveMode(false);

		commandScreen_.addCommand(createButton, 11);
		// Edit, delete, details and share act on the focused item, so they are offered only when
		// the list is non-empty.
		if(listItems.size() > 0)
		{
			commandScreen_.addCommand(editButton, 11);
			commandScreen_.addCommand(deleteButton, 11);
			commandScreen_.addCommand(detailsButton, 11);
			commandScreen_.addCommand(shareButton, 11);
		}//end if
	}//end handleSelection
	
	public final void handleCommand(MenuCommand command)
	{
		if (command == createButton)
		{
			openCreateForm();
		}
		else if (command == editButton)
		{
			openEditForm( (ChannelPoi)getFocusedItem() );
		}	
		else if (command == detailsButton)
		{
			showDetails( (ChannelPoi)getFocusedItem() );
		}	
		else if (command == shareButton)
		{
			shareEvent( (ChannelPoi)getFocusedItem() );
		}
		else if (command == deleteButton)
		{
			deleteEvent((ChannelPoi)getFocusedItem());
		}
	}//end handleCommand
	
	private static void openCreateForm()
	{
		EventEditForm.newEventAt(
				MapForm.centerLat, MapForm.centerLng, 14);
	}//end openCreateForm
	
	private static void openEditForm(ChannelPoi event_) 
	{
		if (event_ != null)
		{			
			EventEditForm.editEvent(event_, 14);
			setSaveMode(true);
		}
	}//end openEditForm
	
	private void deleteEvent( final ChannelPoi channel )
	{
		if( channel != null )
		{
			System.out.println( "inside deleting event..." );
			// The event is flagged with 2048 rather than taken out of the user's list; the list is
			// then reloaded from that same collection and the selection reset before navigating to
			// screen 14.
			channel.applyFlags( 2048 );
			
			AbstractDisplayList.setListValues( PersistentData.currentUser.events );
			AbstractDisplayList.initSelection();
			
			ApplicationController.navigateTo(14);
		}
	}//end deleteEvent
	
	private static void showDetails(ChannelPoi event_)
	{
		if (event_ != null)
		{
			EventEditForm.showEvent(event_, 14);
		}//end if
	}//end showDetails
	
	private static void shareEvent(ChannelPoi event_)
	{
		if (event_ != null)
		{
			setSaveMode(true);
			// The editor's event becomes a fresh ChannelPoi that carries only the shared event's
			// id, while the full event goes to the friend list screen.
			EventEditForm.event = new ChannelPoi();
			EventEditForm.event.id = event_.getId();
			FriendListScreen.startShareEvent( event_ );
		}//end if
	}//end shareEvent
	

	public final void handleAction(ListPanel panel_)
	{
		panel_.setTitle("Events Browser");
	}//end handleAction
}//end EventsForm
