/*
 * Indexes names by their phone keypad digits so they can be found by digit input. Each name
 * becomes a digit string, one digit per character, and every prefix of it is added to the
 * inherited index. search converts the pattern the same way before calling PrefixIndex.search.
 * E.g. "Ann" gives "266", indexed under "2", "26" and "266", and a search for "co" becomes "26"
 * and finds it.
 */
package lorralor;

public final class T9Index extends PrefixIndex {

	/**
	 * Upper-case A to Z is lowered first; a space and every character outside a to z, digits
	 * included, give 0.
	 */
	private static int keyDigit(char c) {
		
		if (c >= 'A' && c <= 'Z')
		{
			//convert to lowercase
			c = (char)((c - 'A') + 'a');
		}
		if (c == 'a' || c == 'b' || c == 'c') {
			return 2;
		} else if (c == 'd' || c == 'e' || c == 'f') {
			return 3;
		}
		else if (c == 'g' || c == 'h' || c == 'i') {
			return 4;
		}
		else if (c == 'j' || c == 'k' || c == 'l') {
			return 5;
		}
		else if (c == 'm' || c == 'n' || c == 'o') {
			return 6;
		}
		else if (c == 'p' || c == 'q' || c == 'r' || c == 's') {
			return 7;
		}
		else if (c == 't' || c == 'u' || c == 'v') {
			return 8;
		}
		else if (c == 'w' || c == 'x' || c == 'y' || c == 'z') {
			return 9;
		}
		else if (c == ' ') {
			return 0;
		}

		//characters without a key letter map to 0
		return 0;
	}

	/**
	 * Each digit is appended as its decimal text, so the result has as many characters as word.
	 */
	private  String digitSequence(final String word) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < word.length(); i++) {
		    sb.append(keyDigit(word.charAt(i)));
		}
		return sb.toString();
	}
	

	public final void indexWord(final AccountKey accountKey) {
		final String word = accountKey.name;
		final String ds = digitSequence(word);
		indexPrefixes(ds, accountKey);
	}
	
	public final void unindexWord(final AccountKey accountKey) {	
		// Removes the entry under each digit prefix, as indexWord added it.
		final String word = accountKey.name;
		final String ds = digitSequence(word);
		removePrefixes(ds, accountKey);
	}
	
	private void indexPrefixes(final String word, final AccountKey accountKey) {
		for (int i = 1; i <= word.length(); i++) {
			index.addKey(word.substring(0,i),accountKey);
		}
		
	}


	private void removePrefixes(final String word, final AccountKey accountKey) {
		for (int i = 1; i <= word.length(); i++) {
			index.removeKey(word.substring(0,i),accountKey);
		}

	}
	
	public final AccountKey[] search(final String pattern) {
		
		final String ds = digitSequence(pattern);
		return super.search(ds);
	}
}
