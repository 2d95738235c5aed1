/*
 * A list dialog: showForm fills it with the option strings, and on Ok the subclass's onOption
 * receives the chosen text and index before the dialog navigates to resultCode.
 */
package lorralor;

public abstract class OptionDialog extends BaseForm
{

    private String title;
    private String options[];
    private int resultCode;
    private boolean closeOnSelect;

    public abstract void onOption(String option, int index);

    public OptionDialog(String title, String options[], int resultCode, boolean closeOnSelect)
    {
        super(BaseForm.SINGLE_CHOICE);
        this.title = title;
        this.options = options;
        this.resultCode = resultCode;
        this.closeOnSelect = closeOnSelect;
    }

    public OptionDialog(String title, int choiceMode, String options[], int resultCode, boolean closeOnSelect)
    {
        super(choiceMode);
        this.title = title;
        this.options = options;
        this.resultCode = resultCode;
        this.closeOnSelect = closeOnSelect;
    }

    public final void showForm(boolean refresh)
    {
        clearForm();
        host.setTitle(title);
        host.setSoftKeys("", "Ok");
        if(refresh)
            addOptions();
        show();
        host.currentList.addCommand(Commands.okCommand, 11);
        host.currentList.setCommandListener(this);
    }

    private void addOptions()
    {
        // Stops at the first null entry, so later options are never shown. Each option uses its
        // text as both label and value.
        for(int i = 0; i < options.length; i++)
        {
            if(options[i] == null)
                return;
            addOption(options[i], options[i]);
        }

    }

    public final void handleCommand(MenuCommand command)
    {
        if(command == Commands.okCommand)
        {
            // Ok with nothing selected is ignored. If SettingsDialogs.forcedGpsSelected is set
            // after onOption, navigation is skipped this once and the flag is cleared.
            if(getSelectedItem() == null)
                return;
            onOption((String)getSelectedItem(), getSelectedIndex());
            if(!SettingsDialogs.forcedGpsSelected)
                ApplicationController.navigateTo(resultCode, closeOnSelect);
            else
                SettingsDialogs.forcedGpsSelected = false;
        }
    }

}
