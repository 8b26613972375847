/*
 * One list entry: a label to display, a value, a tag and a selected flag that can be changed after
 * creation.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

public class SelectableItem {
   private String label;
   private String value;
   private boolean selected;
   private String tag;

   public SelectableItem(String label, String value) {
      // The short form gives an empty tag and starts unselected.
      this(label, value, "", false);
   }

   public SelectableItem(String label, String value, String tag, boolean selected) {
      this.selected = selected;
      this.tag = tag;
      this.label = label;
      this.value = value;
   }

   public String getLabel() {
      return this.label;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public String getValue() {
      return this.value;
   }
}
