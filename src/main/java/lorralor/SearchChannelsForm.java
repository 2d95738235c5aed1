/*
 * Lets the user search for channels by a key, then open one result or join several.
 * showSearchPrompt opens an input form whose submit calls runSearch, which posts a "searchGroup"
 * request on a NetworkPostThread. The response callback parses the records into PlaceGroup objects
 * in the channels vector and then navigates. showForm lists those channels as options, or goes
 * back to the prompt when there are none. The channels vector is shared between the network
 * callback and the form, and searchChannels empties it before each request.
 */
package lorralor;

import java.util.Vector;

/**
 * The form that handles searching for channels and joining new channels.
 */
public final class SearchChannelsForm extends BaseForm {

    private MenuCommand openChannelCommand = new MenuCommand("Open Channel");
    
    private MenuCommand joinChannelsCommand = new MenuCommand("Join Channels");

    /** Channels found by the last search. */
    private Vector channels;

    /**
     * Constructs a new search channels form.
     */
    public SearchChannelsForm() {
        // Passes BaseForm.MULTIPLE_CHOICE, and joinChannelsCommand reads the several marked items
        // through getSelectedItems.
        super(BaseForm.MULTIPLE_CHOICE);
        channels = new Vector();
    }

    /**
     * Shows the search prompt.
     */
    private void showSearchPrompt() {
    		
        // The anonymous subclass reaches this form through SearchChannelsForm.this, so a submitted
        // key searches and refills this instance's channels.
        AbstractInputForm inputForm = new AbstractInputForm( 
    		-1, 924, "Search Channels",
    		"Search key:", "", 50) {
	   
            public void onSubmit(String txt) {
      
                SearchChannelsForm.runSearch(SearchChannelsForm.this, txt);
                
            }

	    };
        ApplicationController.showScreen(inputForm);
    }

    public final void showForm(boolean sync) {
        // With sync true the list is skipped and the search prompt opens directly.
        if (sync) {
            showSearchPrompt();
            return;
        }
        clearForm();
        host.setTitle("Search Channels");
        populateChannels();
        // When the last search left no channels, the prompt is shown instead of an empty list.
        if (getItemCount() == 0) {
            showSearchPrompt();
            return;
        }
        setSoftKeyLabels("Back", "More");
        host.currentList.addCommand(joinChannelsCommand, 11);
        host.currentList.addCommand(openChannelCommand, 11);
        host.currentList.addCommand(Commands.backCommand, 12);
        host.currentList.setRightListener(this);
        host.currentList.setLeftListener(this);
    }

    /**
     * clearItems runs first so that repeated showForm calls do not duplicate options. Each option
     * carries the PlaceGroup itself, which getSelectedItem and getSelectedItems later return.
     */
    private void populateChannels() {
        clearItems();
        for (int i = 0; i < channels.size(); i++) {
            LocatedItem channel = (PlaceGroup) channels.elementAt(i);
            addOption(channel.name, channel);
        }
    }

    public final void handleCommand(MenuCommand command) {
        // "Open Channel" command.
		if (command == openChannelCommand) {
		    // Nothing happens when no item is focused.
		    if (getSelectedItem() == null) {
		        return;
		    }
            PlaceGroup channel = (PlaceGroup) getSelectedItem();
            
            channel = ChannelEditScreen.findJoined(channel);
            ChannelEditScreen.open(channel, 1987,  false);
             
		}
		else if (command == joinChannelsCommand) {
		    Vector selChannels;
		    PlaceGroup chan;
            if ((selChannels = getSelectedItems()) == null) {
                return;
            }
            // Check if I am already in any selected channels.
            for (int i = 0; i < selChannels.size(); i++) {
                // A channel is dropped when findJoined returns a different object than the one
                // passed in, which this loop treats as already joined.
                if (( chan = ChannelEditScreen.findJoined((PlaceGroup) selChannels.elementAt(i))) 
                  != selChannels.elementAt(i)) {
                    // The i-- keeps the index on the element that shifted into the removed slot.
                    // For example, removing index 1 of [a, b, c] moves c to index 1, and the
                    // loop's i++ brings i back to 1.
                    selChannels.removeElementAt(i--);
                }
            }
            // Join to not joined channels.
            if (selChannels.size() != 0) {
                ChannelEditScreen.joinChannels(selChannels, 1987, false, 1987, false);
            }
            else{
                // Reached when every selected channel was filtered out as already joined.
                ApplicationController.informMessage("You are already a member of all selected channels.");
            }
		}
		else if (command == Commands.backCommand) {
		    showSearchPrompt();
		}
    }

    /**
     * Because channels is emptied before the request is sent, a failed search leaves the list
     * empty.
     */
    private void searchChannels(String searchText) {
        //clear channels from prev searches
        channels.removeAllElements();
        
        
        //create and send post request
        String url = NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath;
        String method = "searchGroup";
        String service = "network";
        Vector valuesList = new Vector();
        Vector typeList = new Vector();
        
        // Values go in the order method name, session, search text. typeList holds one "String"
        // for each value, so both vectors must keep the same length and order.
        valuesList.addElement(method);
        valuesList.addElement(PersistentData.getInstance().session);
        valuesList.addElement(searchText);

        typeList.addElement("String");
        typeList.addElement("String");
        typeList.addElement("String");

        ApplicationController.startProgress(1987, 1987, false, true); 
        ApplicationController.updateProgressText("Searching for Channels...");
        NetworkPostThread acquireThread = new NetworkPostThread(url, method,
            service, valuesList, typeList) {
            // Every failure path here ends progress with 2, and success ends it with 4.
            public void onError(String responseCode) {
                ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                ApplicationController.finishProgress(2);
            }
            public void onResponse(String responseStr) {
                System.out.println("Searching Channels response is: " + responseStr);
                // This literal response is checked before any JSON parsing.
                if (responseStr.equals("Network Error")) {
                    ApplicationController.updateProgressText("Network Busy! Try Later!");
                    ApplicationController.finishProgress(2);
                    return;
                }
                //parse response
                try {
                    JsonArray result = null;
                    JsonParser parser = new JsonParser(responseStr);
                    result = parser.get("result");
                    // Element 0 of "result" is the status code. A non-numeric code falls to the
                    // last catch, which reports the search as failed.
                    int responseCode = Integer.parseInt(result.getString(0));
                    // Non-negative codes other than 555 count as success. Code 1 means no matches,
                    // so "1" shows "No Channels found!", while "3" goes on to parse the records.
                    // 555 shows the server text in element 1, -1000 reports an expired session,
                    // and any other negative code reports a generic error.
                    if (responseCode >= 0 && responseCode != 555){//success
                        if (responseCode - 1 == 0){ // no-madches
                            ApplicationController.updateProgressText("No Channels found!");
                            ApplicationController.finishProgress(2);
                            return;
                        }
                        // Records start at index 2. Within a record, fields 0 to 6 are id, kind,
                        // name, category, creation date, description and a boolean string; field 8
                        // selects 8, 4 or 16. Field 7 is not read.
                        for (int i = 2; i < result.length(); i++) {
                        	JsonArray record = result.getArray(i);
                            System.out.println("JSONGroupArray " + record);
                        	PlaceGroup groupRecord = new PlaceGroup();
                        	groupRecord.id = Integer.parseInt(record.getString(0));
                        	groupRecord.kind = Integer.parseInt(record.getString(1));
	                	groupRecord.name = record.getString(2);
	                	groupRecord.category = record.getString(3);
	                	
	                	groupRecord.setCreationTime(Utils.parseDate(record.getString(4)));
	                	
	                	groupRecord.description = record.getString(5);
                        	// setFlags is called twice per record, first from field 6 and then
                        	// from field 8. How the second call combines with the first depends on
                        	// PlaceGroup.
                        	groupRecord.setFlags(record.getString(6).equals("true") ? 
                                    1 : 2);		
                        	// A non-numeric field 8 throws NumberFormatException, which falls to
                        	// the generic catch. The records already added stay in channels.
                        	switch (Integer.parseInt(record.getString(8))) {
                                case 1: groupRecord.setFlags(8); break;
                                case 2: groupRecord.setFlags(4); break;
                                default: groupRecord.setFlags(16); break;
                        	}
	                	channels.addElement(groupRecord);
			}//end for;
                        ApplicationController.navigateTo(1987, false);
                        ApplicationController.updateProgressText("Total Channels found: " + channels.size());
                        ApplicationController.finishProgress(4);
                    }
                    else if (responseCode == -1000) {
                        ApplicationController.updateProgressText("Invalid Session or Session Expired!");
                        ApplicationController.finishProgress(8);
                    }
                    else if (responseCode == 555) {
                        ApplicationController.updateProgressText(result.getString(1));
                        ApplicationController.finishProgress(2);
                    }else {
                        ApplicationController.updateProgressText("Error searching Channels!");
                        ApplicationController.finishProgress(2);
                        System.out.println("SearchGroupsForm.searchGroups response value is :" + result.getString(1));
                    }
                } catch (ReceiverException e) {
                    ApplicationController.updateProgressText("Error searching Channels!");
                    ApplicationController.finishProgress(2);
                    System.out.println(e.getMessage());
                } catch (Exception e){
                    ApplicationController.updateProgressText("Error searching Channels!");
                    ApplicationController.finishProgress(2);
			e.printStackTrace();
		}
            }
        };
        // searchChannels returns as soon as the thread starts, and channels is filled later from
        // the callbacks.
        acquireThread.start();
    }

    /**
     * This static bridge is what the input form's onSubmit calls.
     */
    public static void runSearch(SearchChannelsForm form, String searchText) {
        form.searchChannels(searchText);
    }

    /**
     * Returns the form's own vector rather than a copy.
     */
    public static Vector getChannels(SearchChannelsForm form) {
        return form.channels;
    }

}
