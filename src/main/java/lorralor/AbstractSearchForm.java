/*
 * Search-as-you-type list: search clears the rows, looks the query up in the application's prefix
 * index and adds a row, with the subclass's icon, for each result whose subclass label is
 * non-empty. It returns the text to put back in the field, and searchEmpty lets getMatchIndex tell
 * an empty query from one with no hits.
 */
package lorralor;

public abstract class AbstractSearchForm extends BaseForm {

	private SearchInputField searchField;
	private LineBar separator = new LineBar();
	private boolean searchEmpty = true;
	

	public AbstractSearchForm(int choiceMode,boolean readOnly) {
		super(choiceMode);
		searchField = new SearchInputField(this,readOnly);
	}

	public abstract void onSearchDone();
	public abstract String getLabel(LocatedItem entry);
	public abstract javax.microedition.lcdui.Image getIcon(LocatedItem entry);
	
	public final void reset() {
		searchField.setText("");
		searchEmpty = true;
	}

	/**
	 * Lays out the search field and the line under it, then the rows kept from the last showing.
	 */
	public final void showWithSearchField() {
		host.addComponent(searchField);
		host.addComponent(separator);
		show();
	}

	public final int getMatchIndex() {
		int match = getItemCount();
		// Gives -1 only when there are no rows and the last query was empty or reset; a failed
		// non-empty query gives 0.
		if (match == 0 && searchEmpty) return -1;
		return match;
	}

	public final boolean handleKey(int keyCode) {
		searchField.keyReleased(keyCode);
		return super.handleKey(keyCode);
	}

	/**
	 * @return Next string to be matched
	 */
	public final String search(String search) {
		clearItems();

		// A query containing '?' is answered by dropping its last character, e.g. "ab?" returns
		// "ab", without searching or calling onSearchDone.
		if (search.lastIndexOf('?') != -1) {
			return search.substring(0, search.length() - 1);
		}

		searchEmpty = false;

		String match = null;

		try {
			PrefixIndex index  = ApplicationController.getSearchIndex();
			boolean found = false;
			AccountKey results[] = index.search(search);

			if (search.equals("")) {
				searchEmpty = true;clearItems();
			} else {
				for (int c = 0; c < results.length; ++c) {
					LocatedItem entry = results[c].profile;
					String label = getLabel(entry);
					if (label != null && !label.equals("")) {
						javax.microedition.lcdui.Image icon = getIcon(entry);
						
						if (!found) {
							// The first usable label's leading characters, as many as the query
							// has, become the returned text.
							match = label.substring(0, search.length());
							found = true;
						}

						addOption(label, entry, icon);
					}
				}

				if (!found) {
					// No usable label: e.g. query "abx" returns "ab?", which the next call turns
					// back into "ab".
					clearItems();match = search.substring(0, search.length() - 1) + "?";
					ApplicationController.informMessage("No matches found!");
				}
			}

		} catch (Exception exc) {
			System.out.println("AbstractSearchForm.textChanged Exception " + exc);
		}

		onSearchDone();

		return match;
	}
}
