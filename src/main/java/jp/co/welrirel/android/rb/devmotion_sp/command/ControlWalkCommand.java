/*
 * Walk-control command that carries one integer. The value is kept as a field for the broadcast in
 * dispatch and as a one-element argument list for apply, and setValue keeps the two the same.
 */
package jp.co.welrirel.android.rb.devmotion_sp.command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;

public class ControlWalkCommand extends Command {
   private int value;
   public List<Argument> arguments;

   /**
    * This constructor leaves arguments null, so apply sends just "control_walk" until setValue is
    * called.
    */
   public ControlWalkCommand() {
      this.setActive(true);
      this.setPersistent(true);
   }

   public ControlWalkCommand(int value) {
      this();
      this.setValue(value);
   }

   public static final ControlWalkCommand create(int value) {
      return new ControlWalkCommand(value);
   }

   /**
    * Needs at least two fields. args[1] must be a decimal integer, or Integer.parseInt throws
    * NumberFormatException. Later fields are ignored.
    */
   public static final ControlWalkCommand fromArgs(String[] args) {
      ControlWalkCommand result;
      if(args.length < 2) {
         result = null;
      } else {
         result = create(Integer.parseInt(args[1]));
      }

      return result;
   }

   public static final ControlWalkCommand parseIntent(Intent intent) {
      return null;
   }

   public String getName() {
      Log.d("CommandControlWalk", "control_walk");
      return "control_walk";
   }

   protected void dispatch(Context context) {
      // The receiver gets the number in the int extra "value".
      Intent intent = new Intent("jp.co.welrirel.android.rb.controlwalk");
      intent.putExtra("value", this.value);
      context.sendBroadcast(intent);
   }

   protected void applyTo(ServoClient servoClient) {}

   protected List<Argument> getArguments() {
      return this.arguments;
   }

   public void setValue(int value) {
      this.value = value;
      if(this.arguments == null) {
         this.arguments = new ArrayList<Argument>();
      }

      // Clearing first keeps exactly one argument after repeated calls. For example, setValue(3)
      // makes apply send "control_walk,3".
      this.arguments.clear();
      this.arguments.add(new Argument(this.value, 1, "value"));
   }

   public String getValueText() {
      return String.valueOf(this.value);
   }
}
