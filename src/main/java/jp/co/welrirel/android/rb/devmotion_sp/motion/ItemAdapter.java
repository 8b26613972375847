/*
 * List adapter that shows each SelectableItem's label in a row and highlights the single row at
 * selectedPosition with the active color. Changing the selection redraws the list.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.co.welrirel.android.rb.devmotion_sp.R;

public class ItemAdapter extends ArrayAdapter<SelectableItem> {
   private int layoutResId;
   private Context context;
   /**
    * Starts at 0, so the first row is highlighted as soon as the list has items.
    */
   private int selectedPosition;
   private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
         int position = (Integer)button.getTag();
         ItemAdapter.this.getItem(position).setSelected(isChecked);
      }
   };

   public void setSelectedPosition(int position) {
      // Positions outside 0 to count-1 are ignored and the old highlight stays.
      if(position < this.getCount() && position >= 0) {
         this.selectedPosition = position;
         this.notifyDataSetChanged();
      }

   }

   public ItemAdapter(Context context, int layoutResId) {
      super(context, layoutResId);
      this.layoutResId = layoutResId;
      this.context = context;
      this.selectedPosition = 0;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // Rows are reused when possible. Because of that, both background branches below must run,
      // or a reused row would keep the highlight it had before.
      if(convertView == null) {
         view = View.inflate(this.context, this.layoutResId, null);
      }

      SelectableItem item = this.getItem(position);
      ((TextView)view.findViewById(R.id.list_main_textView)).setText(item.getLabel());
      boolean isSelected = (position == this.selectedPosition);

      if(isSelected) {
         view.setBackgroundResource(R.color.colorListActive);
      } else {
         view.setBackgroundResource(android.R.color.transparent);
      }

      return view;
   }
}
