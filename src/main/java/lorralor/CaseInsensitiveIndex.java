package lorralor;

public final class CaseInsensitiveIndex extends DisplayState {

	public final void indexWord(final AccountKey accountKey) {
		// Lower-casing makes lookups case-blind. Prefixes start at two characters, e.g. "Ann"
		// gives "an" and "ann"; a one-letter name adds nothing.
		final String word = accountKey.name.toLowerCase();
		for (int i = 2; i <= word.length(); i++) {
			index.add(word.substring(0,i),accountKey);
		}
	}
	
	//starts with 2 characters
	public final void indexWordPrefixes(final AccountKey accountKey) {
		final String word = accountKey.name.toLowerCase();
		for (int i = 2; i <= word.length(); i++) {
			index.remove(word.substring(0,i),accountKey);
		}
	}
}
