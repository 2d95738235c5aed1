/*
 * Shows the current user's stories as a list and acts on the focused one. handleSelection turns
 * save mode off and always adds the create command. It adds the edit, delete and detail commands
 * only when the list has items. handleCommand matches the command by identity and calls a helper.
 * The helpers pass the focused story to StoryDetailsForm or mark it deleted. The edit, detail and
 * delete branches do nothing when no item has focus.
 */
package lorralor;

public final class StoriesMenu extends AbstractDisplayList 
{
	private MenuCommand createStoryCmd = new MenuCommand(" Create New Story ");
	private MenuCommand editStoryCmd = new MenuCommand(" Edit Story");
	private MenuCommand deleteStoryCmd = new MenuCommand(" Delete Story ");
	private MenuCommand showDetailCmd = new MenuCommand(" Show Story Detail ");
	
	public StoriesMenu() 
	{
		super("Stories", PersistentData.currentUser.stories, 3);
	}
	
	public final void handleSelection (CommandScreen myScreen)
	{
		AbstractDisplayList.setSaveMode(false);
		myScreen.addCommand(createStoryCmd,11);
		if (AbstractDisplayList.listItems.size() > 0)
		{
			myScreen.addCommand(editStoryCmd,11);
			myScreen.addCommand(deleteStoryCmd,11);
			myScreen.addCommand(showDetailCmd,11);
		}
	}
	
	public final void handleCommand(MenuCommand cmd)
	{
		// Commands are compared by reference, so only the four instances held by this menu match;
		// any other command falls through with no effect.
		if (cmd == createStoryCmd)
		{
		    createStory();
			return;
		}
		if (cmd == editStoryCmd)
		{
		    MessageRecord selectedStory = (MessageRecord)AbstractDisplayList.getFocusedItem();
		    if (selectedStory != null)
		    {
				// The story is stored on the form before editStory opens it.
				StoryDetailsForm.editedStory = selectedStory;
				System.out.println("Name  : " + StoryDetailsForm.editedStory.name);
				System.out.println("desc  : " + StoryDetailsForm.editedStory.getLabel());
				System.out.println("tag : " + StoryDetailsForm.editedStory.getTag());
			    
		        editStory(selectedStory);
		    }
			return;
			
		}
		
		if (cmd == showDetailCmd)
		{
			MessageRecord selectedStory = (MessageRecord)AbstractDisplayList.getFocusedItem();
			if (selectedStory != null)
				showStoryDetail(selectedStory);
			return;
		}		
		if (cmd == deleteStoryCmd)
		{
			MessageRecord selectedStory = (MessageRecord) AbstractDisplayList.getFocusedItem();
			if (selectedStory != null)
				deleteStory(selectedStory);
			return;
		}		
	} 
	
	public static void createStory ()
	{
		AbstractDisplayList.setSaveMode(true);
		StoryDetailsForm.captureStory(14);
	}
	
	/**
	 * The form is opened first, then save mode and the edit list mode are set.
	 */
	private static void editStory (MessageRecord editedStory)
	{
		StoryDetailsForm.editStory(editedStory, 14);
		AbstractDisplayList.setSaveMode(true);
		PoiMenuForm.setListMode(PoiMenuForm.modeEdit);
	}
	
	private void deleteStory (MessageRecord selectedStory)
	{
	    if (selectedStory != null)
	    {
	    	System.out.println("inside deleting...");
	    	selectedStory.applyFlags(2048);
	    	// Each item's category drops by one, so a category of 5 becomes 4.
	    	for (int i=0; i<selectedStory.items.size(); i++)
	    	{
	    		((MapMarker) selectedStory.items.elementAt(i)).category = ((MapMarker) selectedStory.items.elementAt(i)).category -1;
	    	}
	    	// The row comes from MapForm's selection offset by the list's first visible index;
	    	// selectedIndex 3 with firstIndex 2 removes state 4. The list is then reloaded from
	    	// the user's stories.
	    	selectionStates.removeElementAt(MapForm.selectedIndex + AbstractDisplayList.firstIndex - 1);
	    	AbstractDisplayList.setListValues(PersistentData.currentUser.stories);
	    	ApplicationController.navigateTo(14);
	    }
	}
	
	
	private static void showStoryDetail (MessageRecord selectedStory)
	{
		StoryDetailsForm.openStoryView(selectedStory, 14);
	}
	
	/**
	 * Only sets the panel title.
	 */
	public final void handleAction (ListPanel myListPanel)
	 {
		 myListPanel.setTitle("Stories");
	 }
}
