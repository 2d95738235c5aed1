/*
 * Holds no state; its constructor builds a Vector and discards it.
 */
package lorralor;

import java.util.Vector;

public final class PointBuffer{
	
	public PointBuffer(){
		new Vector();
	}
}
