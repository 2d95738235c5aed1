package lorralor;

/**
 * The cell-id source (state 5). The phone names its serving cell in vendor system properties: the
 * Sony Ericsson ones (cell id and LAC in hex) or else the Nokia ones. The cell is read at once and
 * then every 30 s, and each change reaches the listener as "cid|lac|mnc|mcc", -1 when unknown. A cell
 * that stays unknown from the start is not reported, so the broadcast source keeps its turn.
 */
public final class CellIdProvider implements SessionListener, Runnable {
	private LocationDataListener listener;
	private Thread thread;
	private String lastCell;

	public final void connect(LocationDataListener listener, String unused) {
		this.listener = listener;
		disconnect();
		lastCell = new CellInfo().toString();
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		Thread current = Thread.currentThread();
		while (thread == current) {
			String cell = readCell();
			if (!cell.equals(lastCell)) {
				lastCell = cell;
				listener.onProviderData(cell, 0, getPriority());
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
		}
	}

	private static String readCell() {
		return read("com.sonyericsson.net.cellid", 16, "com.nokia.mid.cellid") + "|"
			+ read("com.sonyericsson.net.lac", 16, "com.nokia.mid.lac") + "|"
			+ read("com.sonyericsson.net.mnc", 10, "com.nokia.mid.networkid") + "|"
			+ read("com.sonyericsson.net.mcc", 10, "com.nokia.mid.countrycode");
	}

	/**
	 * The leading digits of the first property that has any (the Nokia network id reads like
	 * "5 (Operator)"), or -1.
	 */
	private static int read(String name, int radix, String nokiaName) {
		int value = leadingNumber(System.getProperty(name), radix);
		if (value < 0)
			value = leadingNumber(System.getProperty(nokiaName), 10);
		return value;
	}

	private static int leadingNumber(String text, int radix) {
		if (text == null)
			return -1;
		text = text.trim();
		int end = 0;
		while (end < text.length() && end < 9 && Character.digit(text.charAt(end), radix) >= 0)
			end++;
		if (end == 0)
			return -1;
		return (int) Long.parseLong(text.substring(0, end), radix);
	}

	public final void disconnect() {
		Thread running = thread;
		thread = null;
		if (running != null)
			running.interrupt();
	}

	public final int getPriority() {
		return 5;
	}
}
