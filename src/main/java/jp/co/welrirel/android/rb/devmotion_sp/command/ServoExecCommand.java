/*
 * Servo command whose first argument is a sub-command: start_motion, start_continuous_motion or
 * stop_all. The factories build an argument list of named, typed values. fromArgs and parseIntent
 * rebuild that list from a text line or an Intent. applyTo reads the values back out of the list
 * by name and calls the ServoClient. Because the list is the only store of values, the Bluetooth
 * line and the servo call always read the same data.
 */
package jp.co.welrirel.android.rb.devmotion_sp.command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;

public class ServoExecCommand extends Command
{
    /**
     * The sub-command of this instance; applyTo and getCommandName read it.
     */
    private String commandName;
    /**
     * Always starts with the sub_command argument, so apply sends "servo_exec,<sub-command>,..."
     * and the fields follow in the order they were added.
     */
    private List<Argument> arguments;
    
    private ServoExecCommand(final String name) {
        this.setActive(true);
        this.setPersistent(true);
        this.arguments = new ArrayList<Argument>();
        this.commandName = name;
        this.addArgument(new Argument(this.commandName, 0, "sub_command"));
    }
    
    public static ServoExecCommand create(final String name) {
        return new ServoExecCommand(name);
    }
    
    /**
     * The id list is stored as one text value, with ids separated by '/', and is only decoded in
     * applyTo. For example, ("3/7", false) is sent as "servo_exec,start_continuous_motion,3/7,0".
     */
    public static ServoExecCommand createContinuousMotion(final String motionIdList, final boolean motionOn) {
        final ServoExecCommand command = create("start_continuous_motion");
        command.addArgument(new Argument(motionIdList, 0, "motion_id_list"));
        // Argument has only text and integer types, so the flag is kept as 1 or 0 and compared
        // with 1 when read.
        command.addArgument(new Argument(motionOn ? 1 : 0, 1, "motion_on"));
        return command;
    }
    
    public static ServoExecCommand createMotion(final int motionId, final boolean motionOn) {
        final ServoExecCommand command = create("start_motion");
        command.addArgument(new Argument(motionId, 1, "motion_id"));
        command.addArgument(new Argument(motionOn ? 1 : 0, 1, "motion_on"));
        return command;
    }
    
    /**
     * args[0] is "servo_exec" and args[1] the sub-command, and a start needs an id field in
     * args[2]. The flag field args[3] is optional and defaults to on. Only the integer 1 means on,
     * any other integer means off, and text that isn't a number makes Integer.parseInt throw. For
     * example, "servo_exec,start_motion,12,0" gives createMotion(12, false). stop_all and short
     * lines give null.
     */
    public static final ServoExecCommand fromArgs(final String[] args) {
        ServoExecCommand servoExecCommand = null;
        if (args.length < 2) {
            servoExecCommand = null;
        }
        else if ("start_motion".equals(args[1]) && args.length >= 3) {
            boolean motionOn = true;
            if (args.length >= 4) {
                motionOn = (Integer.parseInt(args[3]) == 1);
            }
            servoExecCommand = createMotion(Integer.parseInt(args[2]), motionOn);
        }
        else if ("start_continuous_motion".equals(args[1]) && args.length >= 3) {
            boolean continuousMotionOn = true;
            if (args.length >= 4) {
                continuousMotionOn = (Integer.parseInt(args[3]) == 1);
            }
            // args[2] is not checked here; applyTo decodes it when the command runs.
            servoExecCommand = createContinuousMotion(args[2], continuousMotionOn);
        }
        return servoExecCommand;
    }
    
    public static final ServoExecCommand parseIntent(final Intent intent) {
        final boolean defaultMotionOn = true;
        ServoExecCommand servoExecCommand = null;
        final String subCommand = intent.getStringExtra("sub_command");
        if ("start_motion".equals(subCommand)) {
            // The id may come as an int extra or as text. Text goes through Integer.decode, so
            // "0x1F" gives 31. A missing or undecodable id stays -1, and the command is still
            // built.
            int motionId = intent.getIntExtra("motion_id", -1);
            if (motionId == -1) {
                final String motionIdText = intent.getStringExtra("motion_id");
                if (motionIdText != null) {
                    // Text that doesn't decode leaves -1.
                    try {
                        motionId = Integer.decode(motionIdText);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            boolean motionOn = defaultMotionOn;
            // Without the extra the flag stays on, and any boolean extra that is present is used
            // as it is.
            if (intent.hasExtra("motion_on")) {
                motionOn = intent.getBooleanExtra("motion_on", true);
            }
            servoExecCommand = createMotion(motionId, motionOn);
        }
        else if ("start_continuous_motion".equals(subCommand)) {
            // A missing list gives a null text value, and applyTo then runs nothing.
            final String motionIdList = intent.getStringExtra("motion_id_list");
            boolean continuousMotionOn = defaultMotionOn;
            if (intent.hasExtra("motion_on")) {
                continuousMotionOn = intent.getBooleanExtra("motion_on", true);
            }
            servoExecCommand = createContinuousMotion(motionIdList, continuousMotionOn);
        }
        else if ("stop_all".equals(subCommand)) {
            servoExecCommand = create("stop_all");
        }
        return servoExecCommand;
    }
    
    @Override
    protected void applyTo(final ServoClient servoClient) {
        // Values are read by name from the argument list. If a name appeared twice, the last one
        // would win.
        if ("start_motion".equals(this.commandName)) {
            boolean motionOn = true;
            int motionId = -1;
            for (final Argument argument : this.arguments) {
                if ("motion_id".equals(argument.getName())) {
                    motionId = argument.getIntValue();
                }
                if (!"motion_on".equals(argument.getName())) {
                    continue;
                }
                motionOn = (argument.getIntValue() == 1);
            }
            // -1 is the marker for no id, so a command without a usable id runs no servo.
            if (motionId != -1) {
                servoClient.runServo(motionId, motionOn);
            }
        }
        else if ("start_continuous_motion".equals(this.commandName)) {
            String motionIdList = null;
            boolean continuousMotionOn = true;
            for (final Argument argument : this.arguments) {
                if ("motion_id_list".equals(argument.getName())) {
                    motionIdList = argument.getStringValue();
                }
                if (!"motion_on".equals(argument.getName())) {
                    continue;
                }
                continuousMotionOn = (argument.getIntValue() == 1);
            }
            if (motionIdList != null) {
                // Motion ids are separated by '/'
                final String[] idTexts = motionIdList.split("/");
                // Example: "3/0x10/7" gives [3, 16, 7]. An entry that doesn't decode, such as the
                // empty one in "3//7", runs nothing.
                final int[] motionIds = new int[idTexts.length];
                for (int i = 0; i < idTexts.length; ++i) {
                    try {
                        motionIds[i] = Integer.decode(idTexts[i]);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Log.d("ServoMotion.Srv", "start continuous motion id[" + i + "] = " + motionIds[i]);
                }
                // The flag applies to the whole batch, not to each id.
                servoClient.runServoBatch(motionIds, continuousMotionOn);
            }
        }
        else if ("stop_all".equals(this.commandName)) {
            servoClient.stop();
        }
    }
    
    @Override
    protected void dispatch(final Context context) {
    }
    
    @Override
    public String getName() {
        return "servo_exec";
    }
    
    @Override
    protected List<Argument> getArguments() {
        return this.arguments;
    }
    
    /**
     * getName always gives "servo_exec", while this gives the sub-command that decides what
     * applyTo does.
     */
    public String getCommandName() {
        return this.commandName;
    }
    
    private void addArgument(final Argument argument) {
        this.arguments.add(argument);
    }
}
