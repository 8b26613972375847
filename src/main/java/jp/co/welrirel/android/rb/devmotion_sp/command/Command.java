/*
 * Commands that can be turned into a comma-separated text line for a BtConnection, rebuilt from
 * such a line or from an Intent, broadcast through a Context, or run against a ServoClient. parse
 * and fromIntent pick the subclass from the first field or the intent action, and return null for
 * any other name. The final methods apply, execute and executeOn hold the shared steps and call
 * the subclass hooks getName, getArguments, dispatch and applyTo. The order of the argument list
 * sets the order of fields in the sent line.
 */
package jp.co.welrirel.android.rb.devmotion_sp.command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtConnection;
import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;

public abstract class Command {
    private static final List<String> registeredCommands;
    private boolean active;
    private boolean persistent;
    
    static {
        registeredCommands = new ArrayList<String>();
        registeredCommands.add("servo_exec");
    }
    
    public Command() {
        this.active = false;
        this.persistent = false;
    }
    
    // Sends the command name followed by its argument values as one comma-separated line.
    public final void apply(final BtConnection btConnection) {
        final String name = this.getName();
        Log.d("CommandBase = ", name);
        String line = name;
        final List<Argument> arguments = this.getArguments();
        // A null argument list sends the bare name, such as "control_walk".
        if (arguments != null) {
            for (final Argument argument : arguments) {
                // Only types 1 and 0 add a field; an argument of any other type is left out. A
                // null string value is added as the text "null" by string concatenation.
                switch (argument.getType()) {
                    case 1: {
                        line = line + "," + argument.getIntValue();
                        continue;
                    }
                    case 0: {
                        line = line + "," + argument.getStringValue();
                        continue;
                    }
                }
            }
        }
        // Example: createMotion(5, true) holds sub_command "start_motion", motion_id 5 and
        // motion_on 1, so the line is "servo_exec,start_motion,5,1", which parse turns back into
        // an equal command. No line terminator is added, and getBytes uses the platform default
        // charset.
        btConnection.write(line.getBytes());
    }
    
    public final void execute(final Context context) {
        this.dispatch(context);
    }
    
    public final void executeOn(final ServoClient servoClient) {
        this.applyTo(servoClient);
    }
    
    /**
     * A null line throws NullPointerException. An empty line splits to one empty field, which
     * matches no name and gives null. Each fromArgs also returns null when there are too few
     * fields.
     */
    public static final Command parse(final String line) {
        Command command = null;
        final String[] fields = line.split(",");
        if ("start_scenario".equals(fields[0])) {
            command = ScenarioCommand.fromArgs(fields);
        }
        else if ("servo_exec".equals(fields[0])) {
            command = ServoExecCommand.fromArgs(fields);
        }
        else if ("control_walk".equals(fields[0])) {
            command = ControlWalkCommand.fromArgs(fields);
        }
        return command;
    }
    
    /**
     * The action alone picks the subclass, and each parseIntent reads its own extras. A null or
     * unknown action gives null.
     */
    public static final Command fromIntent(final Intent intent) {
        Command command = null;
        final String action = intent.getAction();
        if ("start_scenario".equals(action)) {
            command = ScenarioCommand.parseIntent(intent);
        }
        else if ("servo_exec".equals(action)) {
            command = ServoExecCommand.parseIntent(intent);
        }
        else if ("control_walk".equals(action)) {
            command = ControlWalkCommand.parseIntent(intent);
        }
        return command;
    }
    
    protected abstract void applyTo(final ServoClient servoClient);
    
    protected abstract void dispatch(final Context context);
    
    /**
     * apply reads this list in order, so the first argument becomes the field right after the
     * name.
     */
    protected abstract List<Argument> getArguments();
    
    public abstract String getName();
    
    protected final void setActive(final boolean active) {
        this.active = active;
    }
    
    protected final void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }
    
    // Type 0 holds a String value, type 1 an Integer value.
    protected static class Argument
    {
        private String name;
        private Object value;
        private int type;
        
        public Argument(final Object value, final int type, final String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }
        
        public String getName() {
            return this.name;
        }
        
        public int getType() {
            return this.type;
        }
        
        public int getIntValue() {
            // A type that doesn't match gives 0 here, and null in getStringValue, and does not
            // throw.
            int intValue = 0;
            if (this.type == 1) {
                // The cast unboxes an Integer, so a type-1 argument built with a non-Integer value
                // throws ClassCastException.
                intValue = (int)this.value;
            }
            return intValue;
        }
        
        public String getStringValue() {
            String stringValue = null;
            if (this.type == 0) {
                stringValue = (String)this.value;
            }
            return stringValue;
        }
    }
}
