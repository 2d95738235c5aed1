/*
 * Base for one-field text entry screens: the constructor builds the labelled, length-limited text
 * field once, showForm lays it out with the stored title and starting text, and handleCommand
 * hands the typed text to the subclass's onSubmit before navigating back.
 */
package lorralor;

public abstract class AbstractInputForm extends CustomizedForm {

	private TextInputItem inputField;

	private String title;
	private String initialText;

	private int leftCommandId;
	private int rightCommandId;

	public AbstractInputForm(int left,int right,String title,String infoText,String initial,int limit) {
		super(ApplicationController.getScreens());

		leftCommandId = left;
		rightCommandId = right;

		this.title = title;
		this.initialText = initial;

		inputField = new TextInputItem();
		inputField.setLabel(infoText);
		inputField.setMaxLength(limit);
		inputField.setTextMode();
	}

	public abstract void onSubmit(String text);

	public final void showForm(boolean isDataLoaded) {
		clearForm();

		host.setTitle(title);
         if (leftCommandId == 60) {
             host.setSoftKeys("Cancel","Search");
         }else{
             host.setSoftKeys("Cancel","Ok");
         }

		// The field is reset to initialText on every showing, so text typed before is not kept.
		inputField.setText(initialText);
		host.addComponent(inputField);

		host.currentList.addCommand(Commands.cancelCommand,12);
		host.currentList.addCommand(Commands.okCommand,11);

		host.currentList.setCommandListener(this);
	}

	/**
	 * OK submits and then returns to leftCommandId; Cancel returns to rightCommandId without
	 * calling onSubmit.
	 */
	public final void handleCommand(MenuCommand cmd) {
		if (cmd == Commands.okCommand) {
			onSubmit(inputField.getText());
			ApplicationController.navigateBack(leftCommandId);
		} else if (cmd == Commands.cancelCommand) {
			ApplicationController.navigateBack(rightCommandId);
		}
	}
}
