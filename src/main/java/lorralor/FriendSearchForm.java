/*
 * Lets the user search other users by a key, lists the results, and sends a friend request to or
 * opens the profile of the selected one. showForm first shows a search input box, whose submit
 * calls runSearch; that posts a searchForFriends RPC on a NetworkPostThread, and the reply fills
 * the friends vector. A later showForm rebuilds the list from that vector and returns to the
 * search box if it is empty. Both RPCs report their outcome through the progress text and a
 * finishProgress code.
 */
package lorralor;

import java.util.Date;
import java.util.Vector;

public final class FriendSearchForm extends BaseForm
{
	private MenuCommand viewProfileButton = null;
	private MenuCommand requestFriendshipButton = null;
	/**
	 * Results of the last search; cleared at the start of each search and filled by the response
	 * callback, which reaches it through getFriends.
	 */
	private Vector friends = new Vector();
	/**
	 * Holds the most recent search thread; each search replaces it.
	 */
	public static NetworkPostThread searchRequest;
	
	public FriendSearchForm()
	{
		super( SINGLE_CHOICE );
		
		viewProfileButton = new MenuCommand( "View Profile" );
		requestFriendshipButton = new MenuCommand("Request Friendship");
	}//end constr
	
	
	private void showSearchBox()
	{		
		// The anonymous subclass routes the submitted text to this form's search; the other
		// constructor arguments are passed through as given.
		AbstractInputForm inputForm = new AbstractInputForm(-1, 924, "Search Friends", "Search key:", "", 50)
		{
			public final void onSubmit(String value)
			{
				FriendSearchForm.runSearch(FriendSearchForm.this, value);
			}
		};

		ApplicationController.showScreen(inputForm);
	}//end showSearchBox
	
	
	public final void showForm(boolean firstTime)
	{
		// On the first showing only the search box appears; the list is built on later calls,
		// after a search has filled friends.
		if (firstTime)
		{
			showSearchBox();
		}//end if
		else
		{
			clearForm();

			host.setTitle("Search Friends");

			refreshList();

			// An empty result list sends the user back to the search box without adding any
			// commands.
			if (getItemCount() == 0)
			{
				showSearchBox();
				return;
			}
			else
			{
				setSoftKeyLabels("Back", "More");				
			}//end else
			
			host.currentList.addCommand(requestFriendshipButton, 11);
			host.currentList.addCommand(viewProfileButton, 11);
			
			host.currentList.addCommand(Commands.backCommand, 12);
			host.currentList.setRightListener(this);
			host.currentList.setLeftListener(this);
		}//end else
	}//end showForm
	
	
	private void refreshList()
	{
		clearItems();
		
		for( int i = 0; i < friends.size(); i++)
		{
			Friend friend = (Friend)friends.elementAt( i );
			addOption(friend.name,friend);
		}
	}//end refreshlist
	
	
	public final void handleCommand(MenuCommand command)
	{	
		if (command == Commands.backCommand)
		{
			showSearchBox();
		}
		else
		if (command == requestFriendshipButton)
		{
			if (this.getSelectedItem() == null) { return;}
			Friend friend = (Friend)this.getSelectedItem();
			
			requestFriendship( friend.getId() );
		}
		else
		if (command == viewProfileButton)
		{
			if (this.getSelectedItem() == null) { return; }
			Friend friend = (Friend)this.getSelectedItem();
			ProfileEditForm.openProfile( friend, 60 );
		}
	}//end handleCommand
	
	private void searchFriends( String value )
	{
		// Old results are dropped before the request starts, so a failed search leaves the list
		// empty.
		friends.removeAllElements();
		Vector params = new Vector();
		Vector paramTypes = new Vector();
		
		params.addElement( "searchForFriends" );
		params.addElement( PersistentData.getInstance().session );
		// The key is trimmed, so " abc " and "abc" send the same text.
		params.addElement( value.trim() );
		
		paramTypes.addElement( "String" );
		paramTypes.addElement( "String" );
		paramTypes.addElement( "String" );
		
		ApplicationController.startProgress(60, 60, false, true);
		ApplicationController.updateProgressText("Searching Users...");

		searchRequest = new NetworkPostThread( NetworkPostThread.baseUrl + "network/rpc.go", "searchForFriends", "network", params, paramTypes )
		{
			public final void onResponse(final String response)
			{
				System.out.println("SearchFriends response "+response);
				// A null, empty or "Network Error" reply is treated as a busy network and nothing
				// is parsed.
				if (response == null || response.equals("") || response.equals("Network Error"))
				{
					ApplicationController.updateProgressText("Network Busy! Try Later!");
					ApplicationController.finishProgress(2);
				}
				else
				{
					try
					{
						JsonParser p = new JsonParser(response);
						JsonArray responses = p.get("result");
						// The first element of result is a status: 0 means success, -1000 an
						// invalid session, 555 shows element 1 as the progress text, and any other
						// value is reported as an error.
						int result = ((Integer)responses.get(0)).intValue();
						System.out.println(" jsonArray.get(1) "+responses.get(1));
						if(result == 0)
						{
							// With status 0, a second element of "0" means no matches; otherwise
							// each element from index 1 on is one user array.
							if((responses.get(1)+"").equals("0"))
							{
								ApplicationController.updateProgressText("No users!");
								ApplicationController.finishProgress(2);
								return;
							}

							// Example: a result of [0, userA, userB] has size 3, so users at
							// indexes 1 and 2 are read and the message reads "2 Results Found!".
							for(int i = 1 ; i < responses.size() ; i++)
							{
								JsonArray user = responses.getArray(i);
								int userId = ((Integer)user.get(0)).intValue();
								String firstName = user.getString(1);
								String lastName = user.getString(2);
								String gender = user.getString(3);
								String mobile = user.getString(4);
								String city = user.getString(5);
								String sex = user.getString(6);
								String photo = user.getString(9);
								// Element 11 holds epoch milliseconds as text. A non-numeric value
								// throws, and the generic catch below reports the search as failed.
								String registeredDate = Utils.formatDate(new Date(Long.parseLong(user.getString(11))));
								
								// The literal text "null" in a field becomes an empty string. Sex
								// is reduced to "M" for "Male" and "F" for any other value,
								// including "null".
								if(firstName.equals("null"))firstName="";
								if(lastName.equals("null"))lastName="";
								if(gender.equals("null"))gender="";
								if(mobile.equals("null"))mobile="";
								if(city.equals("null"))city="";
								if(sex.equals("Male"))sex="M";
								else sex="F";
								if(photo.equals("null"))photo="";
								
								// Several values land in Friend fields with other names: sex in
								// phone, photo in email and the formatted registration date in
								// address. The constructor arguments follow its own order, not the
								// order the fields were read.
								Friend friend = new Friend(userId,gender,mobile,lastName,city,firstName,-1);
								friend.phone = sex;
								friend.email = photo;
								friend.address = registeredDate;
								
								getFriends(FriendSearchForm.this).addElement(friend);
							}
						
							ApplicationController.updateProgressText(""+(responses.size() - 1)+" Results Found!");
							ApplicationController.finishProgress(4);
						}
						else
						if (result == -1000)
						{
							ApplicationController.updateProgressText("Invalid Session or Session Expired!");
							ApplicationController.finishProgress(8);
						}
						else
						if (result == 555)
						{
							ApplicationController.updateProgressText(responses.getString(1));
							ApplicationController.finishProgress(2);
						}
						else
						{
							ApplicationController.updateProgressText("Error retrieving Search Results!");
							ApplicationController.finishProgress(2);
							
							System.out.println((String)responses.get(1));
						}//end else
					}
					catch(ReceiverException e)
					{
						ApplicationController.updateProgressText("Error retrieving Friends!");
						ApplicationController.finishProgress(2);
						
						System.out.println(e.getMessage());
					} 
					catch (Exception e) {
						ApplicationController.updateProgressText("Error retrieving Friends!");
						ApplicationController.finishProgress(2);
						e.printStackTrace();
					}
				}
			}
			
			public final void onError(final String error)
			{
				ApplicationController.updateProgressText("Unexpected Error! Try Again!");
				ApplicationController.finishProgress(2);
				return;
			}
		};
		searchRequest.start();
	}
	
	private void requestFriendship(int friendId)
	{
		Vector params = new Vector();
		Vector paramTypes = new Vector();
		
		params.addElement( "sendFriendRequest" );
		params.addElement( PersistentData.getInstance().session );
		// The id travels as text, so 42 becomes "42", paired with the type name "Integer".
		params.addElement( friendId +"" );
		
		paramTypes.addElement( "String" );
		paramTypes.addElement( "String" );
		paramTypes.addElement( "Integer" );
		
		ApplicationController.startProgress(60, 60, false, false);
		ApplicationController.updateProgressText("Requesting Friendship...");

		NetworkPostThread requestFriendship = new NetworkPostThread( NetworkPostThread.baseUrl + "network/rpc.go", "sendFriendRequest", "network", params, paramTypes )
		{
			public final void onResponse(final String response)
			{				
				if (response == null || response.equals("") || response.equals("Network Error"))
				{
					ApplicationController.updateProgressText("Network Busy! Try Later!");
					ApplicationController.finishProgress(2);
				}
				else
				{
					try
					{
						JsonParser p = new JsonParser(response);
						JsonArray responses = p.get("result");
						// Status codes: 0 sent, -1 already pending, -2 already friends, -1000
						// invalid session, 555 shows the server text in element 1; anything else
						// is reported as a failure.
						Integer PktResp = (Integer)responses.get(0);
						
						int PktResp_int = PktResp.intValue();
						if(PktResp_int == 0)
						{    			    					    			
							ApplicationController.updateProgressText("Friend Request Sent!");
							ApplicationController.finishProgress(4);
						}
						else
						if(PktResp_int == -1)
						{
							ApplicationController.updateProgressText("Your Friend Request is pending!");
							ApplicationController.finishProgress(2);						 
						}
						else
						if(PktResp_int == -2)
						{
							ApplicationController.updateProgressText("You are already a friend to this user!");
							ApplicationController.finishProgress(2);						 
						}
						else
						if(PktResp_int == -1000)
						{
							ApplicationController.updateProgressText("Invalid Session or Session Expired!");
							ApplicationController.finishProgress(8);
						}
						else
						if(PktResp_int == 555)
						{
							ApplicationController.updateProgressText(responses.getString(1));
							ApplicationController.finishProgress(2);
						}
						else
						{
							responses.getString(1);
	
							ApplicationController.updateProgressText("Unable to request friend!");
							ApplicationController.finishProgress(2);
						}//end else
					}
					catch(ReceiverException e)
					{
						ApplicationController.updateProgressText("Unable to request friend!");
						ApplicationController.finishProgress(2);
						e.printStackTrace();
					} 
					catch (Exception e) {
						ApplicationController.updateProgressText("Unable to request friend!");
						ApplicationController.finishProgress(2);
						e.printStackTrace();
					}
				}
			}
			
			public final void onError(final String error)
			{
				ApplicationController.updateProgressText("Unexpected Error! Try Again!");
				ApplicationController.finishProgress(2);
			}
		};
		requestFriendship.start();
	}
	/**
	 * Static entry point used by the input box's submit callback to start a search on the given
	 * form.
	 */
	public static void runSearch(FriendSearchForm form, String key)
	{
		form.searchFriends(key);
	}
	/**
	 * Gives the response callback access to the form's private result vector.
	 */
	public static Vector getFriends(FriendSearchForm form)
	{
		return form.friends;
	}

}
