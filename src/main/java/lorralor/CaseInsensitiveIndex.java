package lorralor;

public final class CaseInsensitiveIndex extends PrefixIndex {

	public final void indexWord(final AccountKey accountKey) {
		// Lower-casing makes lookups case-blind. Prefixes start at one character, e.g. "Ann"
		// gives "a", "an" and "ann".
		final String word = accountKey.name.toLowerCase();
		for (int i = 1; i <= word.length(); i++) {
			index.addKey(word.substring(0,i),accountKey);
		}
	}
	
	public final void unindexWord(final AccountKey accountKey) {
		final String word = accountKey.name.toLowerCase();
		for (int i = 1; i <= word.length(); i++) {
			index.removeKey(word.substring(0,i),accountKey);
		}
	}
}
