package lorralor;

/**
 * The serving cell: cell id, location area code, network and country code, each -1 when unknown.
 * The text form is "cid|lac|mnc|mcc"; any other text gives an unknown cell.
 */
public final class CellInfo {
	private int cellId = -1;
	private int lac = -1;
	private int mnc = -1;
	private int mcc = -1;

	public CellInfo() {
	}

	public CellInfo(String cell) {
		if (cell == null)
			return;
		String[] fields = Utils.split(cell, "|");
		if (fields.length < 4)
			return;
		try {
			int cid = parse(fields[0]);
			int area = parse(fields[1]);
			int network = parse(fields[2]);
			int country = parse(fields[3]);
			cellId = cid;
			lac = area;
			mnc = network;
			mcc = country;
		} catch (NumberFormatException e) {
			System.out.println("CellInfo: not a cell " + cell);
		}
	}

	private static int parse(String field) {
		if (field.equals("") || field.equals("null"))
			return -1;
		return Integer.parseInt(field);
	}

	public final int getCellId() {
		return cellId;
	}

	public final int getLac() {
		return lac;
	}

	public final int getMnc() {
		return mnc;
	}

	public final int getMcc() {
		return mcc;
	}

	public final String toString() {
		return cellId + "|" + lac + "|" + mnc + "|" + mcc;
	}
}
