/*
 * Holds a mutable pair of int coordinates, printed as "x: 3 y: 4".
 */
package lorralor;

/**
 * An x-y point.
 */
public final class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final String toString() {
		return "x: " + x + " y: " + y;
	}
}
