package lorralor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps a list of visual components, handling focus and pointer events.
 */
public abstract class ListPanel extends BaseScreen {
	
	public boolean scrollEnabled = true;
	
	/** List of components being shown. */
	private Vector components = new Vector();
	
	/** Index of the item which should have focus. */
	private int focusIndex = -1;
	
	private int marginLeft = 5;
	private int marginRight = 5;
	public int itemSpacing = 5;
	/** Number of pixels between each item. */
	public int gap = marginLeft;
	
	/** Scroll offset of the screen. */
	public int scrollOffset = 0;
	
	/**
	 * itemOffsets has one entry per component plus one. Entry i is the top of item i, and the last
	 * entry is the total list height. Item i covers itemOffsets[i] up to itemOffsets[i + 1] - gap.
	 */
	private int[] itemWidths = null;
	private int[] itemOffsets = null;
	
	/** Set after an item is added or if the layout changes. */
	public boolean dirty;
	/**
	 * When layoutValid is false, layoutItems recomputes. dirty additionally makes paint run
	 * relayout, which keeps the focused item at the same screen position.
	 */
	private boolean layoutValid = false;
	
	/**
	 * Initializes the list.
	 */
	public ListPanel() {
		// Lays out the still empty list once, which builds a one-entry itemOffsets and leaves
		// focusIndex at -1.
		needsScroll();
	}
	
	public final void onHide() {
		Component c;
		for (Enumeration e = components.elements(); e.hasMoreElements(); ) {
			c = (Component) e.nextElement();
			c.setFocused(false);
		}
		super.onHide();
	}
	
	/**
	 * Adds a new component to the list.
	 */
	public final synchronized void addComponent(Component comp) {
		invalidate();
		components.addElement(comp);
	}

	public final synchronized void removeComponent(Component comp) {
		components.removeElement(comp);
		// Keeps the focus inside the shorter list.
		if (focusIndex >= components.size()) {
			focusIndex = components.size() - 1;
		}
		invalidate();
	}

	public final synchronized void clearComponents() {
		components.removeAllElements();
		// Reset so no stale index points past the new end.
		focusIndex = -1;
		invalidate();
	}

	public final int getComponentCount() {
		return components.size();
	}
	
	public final Component getComponent(int index) {
		Component c = null;
		if (index >= 0 && index < components.size()) {
			c = (Component) components.elementAt(index);
		}
		return c;
	}
	
	public final int getFocusIndex() {
		// Reports 0 when nothing is focused, so callers cannot tell "no focus" from "first item".
		return focusIndex < 0 ? 0 : focusIndex;
	}
	
	/**
	 * Finds the index of a list item that contains the point.
	 * 
	 * @param x X coordinate of the point.
	 * @param y Y coordinate of the point.
	 * @return If a list item has the point, its index; otherwise -1.
	 */
	private int findItemAt(int x, int y) {
		int index = -1;
		
		// Converts a screen y into list coordinates.
		y = scrollOffset + y;
		for (int i = 0; i < itemOffsets.length - 1; i++) {
			int top = itemOffsets[i];
			int bottom = itemOffsets[i + 1] - gap;

			int left = marginLeft;
			// itemWidths holds element 0, the width, of each preferred size. Heights come from
			// offset differences.
			int right = left + itemWidths[i];
			if (y >= top && y < bottom && x >= left && x < right) {
				index = i;
			}

			// Offsets ascend, so once y lies above the next item's top no later item can contain
			// it. A point in the gap below an item hits nothing.
			if (y < itemOffsets[i + 1]) {
				// The bounds for this item were checked. Either we found the
				// item or the point is not on an item.
				break;
			}
		}
		return index;
	}
	
	/**
	 * Moves focus to a specific list item.
	 */
	public final void setFocusIndex(int newFocus) {
		if (newFocus < 0 || newFocus >= components.size()) {
			System.out.println(" index is " + newFocus + " compoenets.size() = " +  components.size());
			throw new IndexOutOfBoundsException(String.valueOf(newFocus));
		}

		focusIndex = newFocus;
		if (itemOffsets == null || !layoutValid) {
			layoutItems(UiManager.getTheme(), getContentWidth(), getContentHeight());
		}
		
		if (newFocus == 0) {
			scrollOffset = 0;
		}
		else {
			// Puts the item's top one gap below the view's top. For example, itemOffsets[3] = 120
			// and gap 5 give scrollOffset 115.
			scrollOffset = itemOffsets[newFocus] - gap;
		}
		
		// maxOffset is the furthest scroll that still fills the view. A list no taller than the
		// view never scrolls.
		int maxOffset = itemOffsets[itemOffsets.length - 1] - getContentHeight();
		if (maxOffset <= 0) {
			scrollOffset = 0;
			return;
		}

		if (scrollOffset > maxOffset) {
			scrollOffset = maxOffset;
		}		
	}
	
	public final void focusComponent(Component comp) {
		int i = 0;
		Component c;
		for (Enumeration e = components.elements(); e.hasMoreElements(); ) {
			c = (Component) e.nextElement();
			if(c == comp) {
				break;
			}
			i++;
		} 
		if(i < getComponentCount()) {
			setFocusIndex(i);
		}
	}
	
	public synchronized void paint(Graphics g) {
		if (!layoutValid) {
			layoutItems(UiManager.getTheme(), getContentWidth(), getContentHeight());
		}
		if (dirty) {
			relayout();
			dirty = false;
		}
		
		Theme theme = UiManager.getTheme();
		int height = getContentHeight();
		if (needsScroll()) {
	        int width = super.getContentWidth();
			int totalHeight = itemOffsets[itemOffsets.length - 1];
			paintClipped(g, 0, 0, width, height, scrollOffset, totalHeight);
		}
		
		// Position all items, from top to bottom
		int width = getContentWidth();
		// Bottom edge of the view in list coordinates.
		int buffer = scrollOffset + height;
		Component ci;
		Enumeration comps = components.elements();
		for (int i = 0; i < itemOffsets.length - 1; i++) {
			ci = (Component) comps.nextElement();
			int currItemTop = itemOffsets[i];
			int currItemBottom = itemOffsets[i + 1] - gap;
			
			// Skip items not in view
			if (currItemTop >= buffer) {
				// setFocused tracks visibility: items outside the view are unfocused and visible
				// ones focused. The highlight is passed separately as i == focusIndex.
				ci.setFocused(false);
				continue;
			}
			else if (currItemBottom <= scrollOffset) {
				ci.setFocused(false);
				continue;
			}
			
			ci.setFocused(true);
			int left = marginLeft;
			int top = currItemTop - scrollOffset;
			int w = width;
			// Height excludes the trailing gap.
			int h = (currItemBottom - currItemTop);
			if(intersectsClip(g, left, top, w, h)) {
				ci.paintAt(g, theme, this, left, top,w, h, i == focusIndex);
			}
        }

	}
	
	public static void paintClipped(Graphics g, int x, int y, int width, int height, int offset, int maxHeight) {
		Theme theme = UiManager.getTheme();
		theme.drawScrollbar(g, x, y, width, height,offset, maxHeight);
	}
	
	/**
	 * Sets the margins to the same value for all sides (in pixels).
	 */
	public final void setMargins(int margin_) {
		if (margin_ < 0) {
			return;
		}
		else {
			// Also sets itemSpacing, the space above the first item, but not gap. Negative margins
			// are ignored.
			marginLeft = marginRight = itemSpacing = margin_;
			invalidate();
		}
	}

	/**
	 * Sets the left margin (in pixels).
	 */
	public final void setLeftMargin(int lm_) {
		this.marginLeft = lm_;
		invalidate();
	}
	
	public final void setGap(int gap_) {
		// Negative or unchanged values are ignored, so an unchanged gap causes no relayout.
		if (gap_ < 0 || this.gap == gap_) {
			return;
		}
		else {
			this.gap = gap_;
			invalidate();
		}
	}
	
	/**
	 * Returns the content width of this component.
	 */
	public final int getContentWidth() {
		// Also triggers needsScroll, which may lay out the list.
		int width = super.getContentWidth();
		width = width - marginLeft - marginRight; // subtract margins
		// if there is a scrollbar present, subtract the scrollbar size.
		if (needsScroll()) {
			width -= Theme.getScrollbarWidth();
		}
		return width;
	}	
	
	/**
	 * Returns whether the internal list items will not fit in the
	 * screen, thus requiring the list to be scrolled.
	 */
	public final synchronized boolean needsScroll() {
		int height = getContentHeight();
		// width to use for layout is container width minus margins. We ignore
		// whether scrollbar is present or not so there is no flicker
		int width = super.getContentWidth() - marginLeft - marginRight;
		boolean changed = false;
		Theme theme = UiManager.getTheme();
		if (dirty || itemOffsets == null) {
			layoutItems(theme, width, height);
			changed = true;
		}
		if (itemOffsets[itemOffsets.length - 1] > height) {
			if (changed) { // never change twice
				layoutItems(theme, width - Theme.getScrollbarWidth(), height);
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * This method should be called when an item is added or the layout
	 * should change for any other reason. 
	 */
	public final void invalidate() {
		// Both flags are set so the next paint rebuilds the layout and then runs relayout.
		this.dirty = true;
		layoutValid = false;
	}
	
	/**
	 * Keeps the focused item at the same screen y. For example, top 200 with scrollOffset 150
	 * gives focusY 50; if the item moves to 260, scrollOffset becomes 210. With focus on item 0 or
	 * none, scrolling stays at 0.
	 */
	private synchronized void relayout() {
		int focusIndex = 0;
		int focusY = 0;
		
		// Temporarily save the Y coordinate of the focused item
		if (itemOffsets != null) {
			if (this.focusIndex >= 0) {
				focusIndex = this.focusIndex;
			}
			focusY = itemOffsets[focusIndex] - scrollOffset;
		}
		
		// Clear arrays to indicate layout invalid
		itemWidths = null;
		itemOffsets = null;

		// Reset scroll offset
		scrollOffset = 0;
		needsScroll();
		
		if (focusIndex != 0) {
			this.focusIndex = focusIndex;
			scrollOffset = itemOffsets[focusIndex] - focusY;
		}
	}
	
	/**
	 * Lays out all items and caches the start position (y) and
	 * width of each item laid out, so that further invocations
	 * will keep the same layout.
	 */
	private synchronized void layoutItems(Theme theme, int width, int height) {
		// While layoutValid is set, the cached arrays are kept whatever width and height are
		// passed. Only invalidate() forces a recomputation.
		if (layoutValid && itemOffsets != null) {
			// No need to calculate again
			return;
		}
		
		// Arrays are not initialized or they belong to a previous layout
		if (itemWidths == null || components.size() + 1 != itemWidths.length) {
			itemWidths = new int[components.size() + 1];
			itemOffsets = new int[itemWidths.length];
		}
		
		// The first item starts below the item spacing.
		int h = itemSpacing;
		int[] bounds;
		Component ci;
		Enumeration comps = components.elements();
		for (int i = 0; comps.hasMoreElements(); i++) {
			itemOffsets[i] = h;
			ci = (Component) comps.nextElement();
			// The focus flag is passed because the preferred size may depend on it. shiftOffsets
			// corrects the sizes when focus moves.
			bounds = ci.getPreferredSize(theme, width, height, focusIndex == i);
			itemWidths[i] = bounds[0];
			// Add gap after each item
			h += bounds[1] + gap;
		}
		
		// After any layout, focus defaults to the first item.
		if (focusIndex < 0) {
			focusIndex = 0;
		}
		
		// Total height of the list is stored after the list of items.
		itemOffsets[itemOffsets.length - 1] = h;
		layoutValid = true;
	}
	
	/**
	 * Finds the item to focus next when moving down or up. Stops at a
	 * focusable item or where the move would go past the given amount.
	 * 
	 * @param down <code>true</code> to move down, <code>false</code> to move up.
	 * @param amount maximum distance to move in pixels.
	 */
	private int findNextFocus(boolean down, int amount) {
		// Going down, returns the first focusable item ending within amount pixels past the view
		// edge. If the very next item already ends beyond that limit, it is still returned, so
		// focus moves at least one item. Going up mirrors this. With focusIndex 0 or below it
		// returns 0.
		if (down) {
			int bottom;
			if (focusIndex < 0) {
				// With no focus, the limit counts from the top of the view instead of its bottom.
				bottom = this.scrollOffset;
			}
			else {
				bottom = this.scrollOffset + getContentHeight();
			}
			int limit = bottom + amount;
			int count = getComponentCount();
			for (int i = focusIndex + 1; i < count; i++) {
				// itemOffsets[i + 1] is the bottom of item i, including its gap.
				if (itemOffsets[i + 1] > limit) {
					if (i - 1 == focusIndex) {
						return i;
					}
					return i - 1;
				}
				if (getComponent(i).isFocusable()) {
					return i;
				}
			}
			return count - 1;
		}
		if (focusIndex > 0) {
			int limit = this.scrollOffset - amount;
			for (int i = focusIndex - 1; i >= 0; i--) {
				if (itemOffsets[i] < limit) {
					if (i + 1 == focusIndex) {
						return i;
					}
					return i + 1;
				}
				if (getComponent(i).isFocusable()) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Scrolls the view of the list up or down to an optimal position
	 * with respect to the remaining list contents.
	 * 
	 * @param down <code>true</code> to scroll after the current cursor
	 *             position, <code>false</code> to scroll before.
	 */
	private void scrollToFocus(boolean down) {
		// A list changed since the last paint is laid out again before its offsets are read.
		if (itemOffsets == null || !layoutValid) {
			needsScroll();
		}
		if(components.size() == 0) {
			return;
		}
		int height = getContentHeight();
		int totalHeight = itemOffsets[itemOffsets.length - 1];
		int maxOffset = totalHeight - height;
		int buffer = scrollOffset + height;
		
		// Scroll a maximum of nine tenths the height of the screen
		// to leave a bit of overlap
		int scrollAmount = height * 9 / 10;
		int maxScrollAmount = scrollAmount;

		int prevFocus = this.focusIndex;
		this.focusIndex = findNextFocus(down, scrollAmount);
		if (prevFocus != this.focusIndex) {
			// If one of the components that had focus or now has focus is focusable,
			// update the offsets to match the new sizes
			Component c;
			c = getComponent(prevFocus);
			// Offsets are shifted only if the old item is editable or the new one selectable.
			boolean prevFocusable = c == null ? false : c.isEditable();
			c = getComponent(this.focusIndex);
			boolean currFocusable = c == null ? false : c.isSelectable();
			if (prevFocusable || currFocusable) {
				shiftOffsets(prevFocus, this.focusIndex);
			}
		}
		
		// If the view needs to scroll, do it in a way that leaves an overlap of content
		// for context.
		if (needsScroll()) {
			// We have to reduce scrollAmount to keep components in view. Otherwise a long
			// component might keep scrolling because its bottom is never shown and two
			// short ones below will never be shown.
			
			if (down) {
				int prevItemBottom = itemOffsets[prevFocus + 1];
				// If the previously focused item still extends below the view, page by the full
				// amount.
				if (prevItemBottom > buffer) {
					scrollAmount = maxScrollAmount;
				}
				else {
					// Scroll so next item is shown
					int currItemTop = itemOffsets[this.focusIndex];
					int currItemBottom = itemOffsets[this.focusIndex + 1];
					// If item is already in view, do not scroll at all
					if (currItemTop > scrollOffset && currItemBottom < buffer) {
						scrollAmount = 0;
					}
					else {
						// Scrolls by the distance between the two items' bottoms, capped below.
						scrollAmount = currItemBottom - prevItemBottom;
					}
				}
			}
			// Scrolling up
			else {
				// With no focus (a tap outside every item) the move counts from the view's top.
				int prevItemTop = prevFocus < 0 ? scrollOffset : itemOffsets[prevFocus];
				if (prevItemTop < scrollOffset) {
					scrollAmount = maxScrollAmount;
				}
				else if (this.focusIndex == 0) {
					scrollAmount = scrollOffset;
				}
				else {
					// Scroll so next item is shown
					int currItemTop = itemOffsets[this.focusIndex] - gap;
					scrollAmount = scrollOffset - currItemTop;
					// If item is already (partially) in view, do not scroll at all
					if (currItemTop >= scrollOffset) {
						scrollAmount = 0;
					}
				}
			}
				
			if (scrollAmount > maxScrollAmount) {
				scrollAmount = maxScrollAmount;
			}
			
			scrollAmount *= (down ? 1 : -1);
			this.scrollOffset += scrollAmount;
		
			// Clamp into 0..maxOffset.
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
			else if (this.scrollOffset > maxOffset) {
				this.scrollOffset = maxOffset;
			}
		}
		
		setFullScreen();
	}
	
	public final void setPaused(boolean b) {
		super.setPaused(b);
		invalidate();
	}
	
	public final void setSoftKeys(String leftLabel, String rightLabel) {
		super.setSoftKeys(leftLabel, rightLabel);
		invalidate();
	}
	
	public final void setTitle(String title) {
		super.setTitle(title);
		invalidate();
	}
	
	public void keyPressed(int keyCode) {
		Component c ;
		if((c = getComponent(focusIndex)) != null) {
			// The focused component sees the key before the list scrolls.
			c.onKeyPressed(keyCode);
		}
				
		if (keyCode == -1) {
			scrollToFocus(false);
		}
		else if (keyCode == -6) {
			scrollToFocus(true);
		}
		
		super.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode){
		getComponent(focusIndex);
		super.keyReleased(keyCode);
	}
	
	public void pointerPressed(int x, int y) {
		boolean scroll = false;
		if (needsScroll()) {
			int width = getScreenWidth();
			int sw = Theme.getScrollbarWidth();
			if (x >= width - sw) {
				scroll = true;
				// Handle scrollbar clicks. Compute positions as arrow_size,
				// scroll_bar's top, bottom, arrow_size
				int height = getContentHeight();
				int totalHeight = itemOffsets[itemOffsets.length - 1];
				int maxOffset = totalHeight - height;
				// Example: height 200 and total 800 give a 50-pixel bar, never less than twice the
				// scrollbar width. needsScroll being true means total exceeds height, so maxOffset
				// is positive.
				int barHeight = (int) MathUtil.round(((double) height / totalHeight) * height);
				// Ensure bar is large enough to be always visible
				barHeight = Math.max(barHeight, 2 * sw);
				int halfBar = barHeight / 2;
				// Example: scrollOffset 300 of maxOffset 600 gives barOffset 75 and a center at
				// 100. Presses above the center scroll up.
				int barOffset = (int) MathUtil.round((scrollOffset / (double) maxOffset) * (height - 2 * halfBar));
				int barCenter = halfBar + barOffset;
				if (y < barCenter) {
					// Scroll up
					if (focusIndex >= 0) {
						scrollToFocus(false);
					}
				}
				else {
					// Scroll down
					scrollToFocus(true);
				}
			}
		}
		
		if (!scroll) {
			// Pointer pressed on a component only if view is not scrolling
			int oldFocus = focusIndex;
			// A press outside every item leaves focusIndex at -1.
			focusIndex = findItemAt(x, y);
			Component c = getComponent(focusIndex);
			boolean currSelectable = c == null ? false : c.isSelectable();
			Component prev = getComponent(oldFocus);
			boolean prevEditable = prev == null ? false : prev.isEditable();
	
			if(c != null)
			{
				// Translates the point into the component's own coordinates.
				c.onPointerPressed(x - c.offsetX, y - c.offsetY);
			}
			// If one of the components that is either already focused or now focused
			// is focusable, the sizing might have changed. Update offets.
			if (currSelectable || prevEditable) {
				shiftOffsets(oldFocus, focusIndex);
				setFullScreen();
			}
		}
		super.pointerPressed(x, y);
	}
	
	public void pointerReleased(int x, int y) {
		Component c = getComponent(focusIndex);
		
		if (c != null) {
			c.onPointerReleased(x, y);
		}
		super.pointerReleased(x, y);
	}
	
	public void pointerDragged(int x, int y) {
		Component c = getComponent(focusIndex);
		
		if (c != null) {
			c.onPointerDragged(x, y);
		}
		super.pointerDragged(x, y);
	}
	
	public final int getFrameWidth() {
		return super.getContentWidth();
	}
	
	/**
	 * Moves the offsets of the items after the lower index by the change in
	 * size of the lower item, and those after the higher index also by the
	 * change in size of the higher item. Also modifies total height of list.
	 * 
	 * @cautions This method does not move scrollOffset. In most cases, this
	 * method should be invoked before <code>scrollOffset</code> is computed.
	 */
	private void shiftOffsets(int previousIndex, int currentIndex) {
		// Each diff is the new preferred height minus the current span without the gap. Example:
		// item 2 growing from 20 to 40 moves every later offset, including the total, by 20. When
		// first is below 0, only the last item's change counts.
		int first = previousIndex < currentIndex ? previousIndex : currentIndex;
		int firstDiff = 0;
		if (first >= 0) {
			firstDiff = getComponent(first).getPreferredSize(UiManager.getTheme(), getContentWidth(), getContentHeight(), first == currentIndex)[1]
					- (itemOffsets[first + 1] - itemOffsets[first] - gap);
		}
		else {
			first = -1;
		}
		int last = previousIndex > currentIndex ? previousIndex : currentIndex;
		int lastDiff = getComponent(last).getPreferredSize(UiManager.getTheme(), getContentWidth(), getContentHeight(), last == currentIndex)[1]
				- (itemOffsets[last + 1] - itemOffsets[last] - gap);
		for (int i = first + 1; i < itemOffsets.length; i++) {
			if (i <= last) {
				itemOffsets[i] += firstDiff;
			}
			else {
				itemOffsets[i] += firstDiff + lastDiff;
			}
		}
	}
}
