/*
 * Draws an optional wrapped label above the selected choice, which is rendered by an inner
 * TextInputItem, and opens a popup ItemList of every choice when a key or the pointer activates
 * it. choices and selectedIndex are the shared state. openMenu builds one Selectable per choice
 * that holds that choice's index, and picking one calls setSelectedIndex and reshows the parent
 * screen in full-screen mode. Painting needs at least one choice, so appendChoice must run before
 * the component is shown.
 */
package lorralor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PopupChoiceGroup extends Component {
   private WrappedTextItem labelPart;
   /**
    * Holds only Strings: appendChoice rejects null, and choiceAt casts each element back to
    * String.
    */
   public Vector choices = new Vector();
   public int selectedIndex;
   private TextInputItem selectedText = new TextInputItem();

   private String getLabelText() {
      return this.labelPart == null ? null : this.labelPart.text;
   }

   public final void setLabel(String label) {
      if (label == null) {
         this.labelPart = null;
      } else {
         if (this.labelPart == null) {
            this.labelPart = new WrappedTextItem();
         }

         this.labelPart.setText(label);
      }

      // This calls Component's reset, not the override below, so changing the label keeps the
      // choices.
      super.reset();
   }

   private int choiceCount() {
      return this.choices.size();
   }

   private String choiceAt(int index) {
      return (String)this.choices.elementAt(index);
   }

   public final int appendChoice(String choice) {
      if (choice == null) {
         throw new IllegalArgumentException("Cannot append null choice");
      } else {
         this.choices.addElement(choice);
         // Returns the new choice's index, so the first appended choice gets 0.
         return this.choices.size() - 1;
      }
   }

   /**
    * Leaves no choices, so paintContent throws until another choice is appended; selectedIndex 0
    * then points at that first new choice.
    */
   public final void reset() {
      this.choices.removeAllElements();
      this.selectedIndex = 0;
   }

   public final String getSelectedChoice() {
      return this.choiceAt(this.selectedIndex);
   }

   public final void setSelectedIndex(int index) {
      if (index >= 0 && index < this.choices.size()) {
         this.selectedIndex = index;
      } else {
         throw new IndexOutOfBoundsException("elementNum not a possible choice");
      }
   }

   public final void onFocusGained() {
      if (this.labelPart != null) {
         this.labelPart.setFocused(true);
      }

      // Focus goes to both inner items so each draws in its focused style.
      this.selectedText.setFocused(true);
      super.onFocusGained();
   }

   public final void onFocusLost() {
      if (this.labelPart != null) {
         this.labelPart.setFocused(false);
      }

      this.selectedText.setFocused(false);
      super.onFocusLost();
   }

   public final void paintContent(Graphics g, Theme theme, int width, int height, boolean focused) {
      if (this.choiceCount() == 0) {
         throw new IllegalStateException("RadioButton has no values");
      } else {
         int labelHeight = 0;
         if (this.labelPart != null) {
            this.labelPart.setHorizontalAlignment(this.horizontalAlignment);
            this.labelPart.paintAt(g, theme, this.parent, 0, 0, width, height, focused);
            // labelHeight stays 0 without a label, so the choice then starts at the top; otherwise
            // it gets the height left below the label.
            height -= labelHeight = this.labelPart.getHeight();
         }

         String choice = this.getSelectedChoice();
         this.selectedText.setText(choice);
         // the selected choice is drawn below the label
         this.selectedText.paintAt(g, theme, this.parent, 0, labelHeight, width, height, focused);
      }
   }

   public final int[] computePreferredSize(Theme theme, int width, int height, boolean focused) {
      // The width comes from the choice text and the heights add up: a 20-pixel choice below a
      // 15-pixel label asks for 35.
      int[] size = this.selectedText.getPreferredSize(theme, width, height, focused);
      if (this.labelPart != null) {
         size[1] += this.labelPart.computePreferredSize(theme, width, height, focused)[1];
      }

      return size;
   }

   public final boolean isFocusable() {
      return true;
   }

   public final void onKeyPressed(int keyCode) {
      // Only key codes -1 and -6 go to the default handling; every other key opens the popup.
      if (keyCode != -1 && keyCode != -6) {
         this.openMenu();
      } else {
         super.onKeyPressed(keyCode);
      }

   }

   public final void onPointerPressed(int x, int y) {
      this.openMenu();
   }

   private void openMenu() {
      ItemList menu = new ItemList(this.getLabelText(), this.parent);
      Enumeration choiceEnum = this.choices.elements();

      int index;
      for(index = 0; choiceEnum.hasMoreElements(); ++index) {
         final String choice = (String)choiceEnum.nextElement();
         // A final copy of the loop index, because the anonymous Selectable cannot capture the
         // changing index.
         final int choiceIndex = index;
         menu.addItem(new Selectable() {
            public final String getText() {
               return choice;
            }

            public final void execute() {
               PopupChoiceGroup.this.setSelectedIndex(choiceIndex);
               BaseScreen screen = PopupChoiceGroup.this.parent;
               // Showing the parent replaces the popup list, and full-screen mode is set again
               // afterwards.
               screen.show();
               screen.setFullScreen();
            }
         });
      }

      // The popup opens with the current selection focused.
      menu.setFocusIndex(this.selectedIndex);
      menu.show();
   }
}
