package lorralor;

public final class NavigationItem implements Selectable
{
	private String label;
	private BaseForm owner;

	public NavigationItem(String label_, BaseForm owner_)
	{
		label = label_;
		owner = owner_;
	}//end constructor

	public final String getText()
	{
		return label;
	}//end getText
	
	/**
	 * Sends okCommand to the owner unless the owner's alternateFlag is set.
	 */
	public final void execute()
	{
		if (!owner.alternateFlag)
		{
			owner.handleCommand(Commands.okCommand);
		}//end if
	
	}//end execute
}//end NavigationItem
