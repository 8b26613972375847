package jp.co.welrirel.android.rb.devmotion_sp.common;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welrirel.android.rb.devmotion_sp.R;

public class MessageFragment extends Fragment {
   private Handler handler;
   private String message;
   private TextView messageView;
   private TextView oneLineView;
   private String oneLineText = "";

   /**
    * The text is stored in a Bundle under "message" and handed to setArguments. onCreate reads the same key back, so
    * both must use the same key.
    */
   public static MessageFragment newInstance(String message) {
      MessageFragment fragment = new MessageFragment();
      Bundle arguments = new Bundle();
      arguments.putString("message", message);
      fragment.setArguments(arguments);
      return fragment;
   }

   /**
    * Shows whatever message onCreate has read. The full text scrolls inside its view, and the one-line
    * view gets oneLineText.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      View view = inflater.inflate(R.layout.fragment_msg, container, false);
      this.messageView = (TextView)view.findViewById(R.id.msg_textView);
      this.messageView.setText(this.message);
      this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
      this.oneLineView = (TextView)view.findViewById(R.id.msg_main_one_line_textView);
      this.oneLineView.setText(this.oneLineText);
      return view;
   }

   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.handler = new Handler();
      // Without an arguments Bundle the message stays null and its view shows no text.
      if(this.getArguments() != null) {
         this.message = this.getArguments().getString("message");
      }

   }
}
