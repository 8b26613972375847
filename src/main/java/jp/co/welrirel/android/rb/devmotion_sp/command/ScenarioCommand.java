/*
 * Command that starts a named scenario. The name comes from the second text field or from the
 * "key_scenario" intent extra, is sent over Bluetooth as the only argument, and is broadcast to
 * other components under the extra "accost". setScenarioName rebuilds the argument list so that
 * both paths use the current name.
 */
package jp.co.welrirel.android.rb.devmotion_sp.command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;

public class ScenarioCommand extends Command {
   private String scenarioName;
   public List<Argument> arguments;

   /**
    * This constructor leaves arguments null, so apply sends only "start_scenario" until a name is
    * set.
    */
   public ScenarioCommand() {
      this.setActive(true);
      this.setPersistent(true);
   }

   public ScenarioCommand(String scenarioName) {
      this();
      this.setScenarioName(scenarioName);
   }

   /**
    * args[1] is the name, and later fields are dropped. For example, "start_scenario,greet,x"
    * gives the name "greet". A name that holds a comma can't survive this split.
    */
   public static final ScenarioCommand fromArgs(String[] args) {
      ScenarioCommand result;
      if(args.length < 2) {
         result = null;
      } else {
         result = create(args[1]);
      }

      return result;
   }

   public static final ScenarioCommand parseIntent(Intent intent) {
      ScenarioCommand result;
      if(!intent.hasExtra("key_scenario")) {
         result = null;
      } else {
         result = create(intent.getStringExtra("key_scenario"));
      }

      return result;
   }

   public static final ScenarioCommand create(String scenarioName) {
      return new ScenarioCommand(scenarioName);
   }

   /**
    * Rebuilds the list as one type-0 argument, so apply sends "start_scenario,<name>".
    */
   private void buildArguments() {
      if(this.arguments == null) {
         this.arguments = new ArrayList<Argument>();
      }

      this.arguments.clear();
      this.arguments.add(new Argument(this.scenarioName, 0, "key_scenario"));
   }

   public String getName() {
      Log.d("CommandScenario", "start_scenario");
      return "start_scenario";
   }

   protected void dispatch(Context context) {
      // The broadcast uses the extra key "accost", not the "key_scenario" key that parseIntent
      // reads.
      Intent intent = new Intent("jp.co.welrirel.android.rb.debugscenarioadb.ACCOST");
      intent.putExtra("accost", this.scenarioName);
      context.sendBroadcast(intent);
   }

   protected void applyTo(ServoClient servoClient) {}

   protected List<Argument> getArguments() {
      return this.arguments;
   }

   public String getScenarioName() {
      return this.scenarioName;
   }

   public void setScenarioName(String scenarioName) {
      this.scenarioName = scenarioName;
      this.buildArguments();
   }
}
