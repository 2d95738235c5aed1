package lorralor;

public final class NavigationItem implements Selectable
{
	public String text;
	private SettingsMenu owner;

	public NavigationItem(String label_, SettingsMenu owner_)
	{
		text = label_;
		owner = owner_;
	}//end constructor

	public final String getText()
	{
		return text;
	}//end getText
	
	/**
	 * Hands this row to the owner's onCommand, which ignores it while the menu is being built.
	 */
	public final void execute()
	{
		owner.onCommand(this);
	}//end execute
}//end NavigationItem
