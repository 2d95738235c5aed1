/*
 * Entry shown by its text that runs its own action when chosen.
 */
package lorralor;

public interface Selectable {

	public abstract String getText();
	public abstract void execute();
}
