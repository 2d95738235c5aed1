/*
 * Rebuilds currentUser.tagMask from the dialog's flags each time an option is chosen, and starts a
 * background POI sync when a tag has been newly switched on.
 */
package lorralor;

import java.util.Vector;

/**
 * Multiple-choice tag dialog whose selection is stored as a bit mask in currentUser.tagMask.
 */
public final class UserTagsDialog extends OptionDialog {

    public UserTagsDialog(final String title, final int choiceMode,
            final String[] options, final int formId,
            final boolean isDynamic) {
        super(title, choiceMode, options, formId, isDynamic);
    }

    public final  void onOption(String item, int optionIndex) {

        int preMask  = PersistentData.currentUser.tagMask;
        int mask = 0;
        boolean[] selectedValues = getSelectedFlags();
        int setbit = 1;
        // Flag i sets bit i. After 32 shifts the bit becomes 0, so any flags past the 32nd add
        // nothing.
        for (int i=0; i< selectedValues.length; i++)    {
            if(selectedValues[i])   {
                mask |= setbit;      
            }     
            setbit = setbit << 1;
        }
        PersistentData.currentUser.tagMask = mask;
        // a tag was newly switched on: sync the places in the background
        if((~preMask & mask) != 0){
		Vector params = new Vector();
		params.addElement("");
		params.addElement(PersistentData.getInstance().session);
		Vector paramTypes = new Vector();
		paramTypes.addElement("");
		paramTypes.addElement("String");
		// Responses and errors are ignored, since the new mask is already stored.
		NetworkPostThread xmlRpcThread = new NetworkPostThread(NetworkPostThread.baseUrl + "location/rpc.go", "SyncPOIS", "", params, paramTypes) {
		    public final void onResponse(String response) {

		    }
	
		    public final void onError(String error) {
		    }
		};
		xmlRpcThread.start();
        }
    }
}
