/*
 * Receives motion, scenario and walk commands from a Bluetooth chat listener and from broadcast
 * intents. On a robot device it runs them locally, using the ServoClient from the host activity
 * for servo commands. On any other device it forwards servo and scenario broadcasts over the
 * Bluetooth connection. The buttons on that device's control panel fill in a hex motion id and
 * send it through sendMotion. The host activity must implement both provider interfaces. Listeners
 * are added in onStart and removed in onDestroy.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.welrirel.android.rb.devmotion_sp.R;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtConnection;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtServiceProvider;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.ChatHandler.ChatListener;
import jp.co.welrirel.android.rb.devmotion_sp.command.Command;
import jp.co.welrirel.android.rb.devmotion_sp.command.ControlWalkCommand;
import jp.co.welrirel.android.rb.devmotion_sp.command.ServoExecCommand;
import jp.co.welrirel.android.rb.devmotion_sp.command.ScenarioCommand;
import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;
import jp.co.welrirel.android.rb.devmotion_sp.common.RobotDeviceCheck;

/**
 * MotionProcessFragment.<br>
 * <br>
 * モーションコマンドの受信と実行を行う。<br>
 */
public class MotionProcessFragment extends Fragment {

    /**
     * newInstance.<br>
     * <br>
     * @return MotionProcessFragment
     */
    public static MotionProcessFragment newInstance() {
       MotionProcessFragment fragment = new MotionProcessFragment();
       return fragment;
    }

    ///////////////////////////////////////////////////////////////////////
    // fields
    ///////////////////////////////////////////////////////////////////////

    /** for acquire BtServiceProvider */
    private BtServiceProvider serviceProvider;

    /** for acquire ServoControllerProvider */
    private ServoControllerProvider servoControllerProvider;
    
    /** ui */
    private TextView statusText;
    private TextView commandText;
    private TextView infoText;
    private View showInfoContainer;
    private View controlContainer;
    private EditText motionIdEdit;
    private Button execStartButton;
    private CheckBox motionOnCheckBox;
    
    private Button resetButton;
    private Button motion1Button;
    private Button motion2Button;
    private Button motion3Button;
    private Button motion4Button;
    private Button motion5Button;
    private Button motion0Button;


    /** ビューを生成する */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every button below only writes a preset id into motionIdEdit and then calls sendMotion,
        // so the text field is the single source of the id that is sent.
        View rootView = inflater.inflate(R.layout.fragment_motion_process,
                container, false);
        this.showInfoContainer = rootView.findViewById(R.id.mot_show_info_container);
        this.controlContainer = rootView.findViewById(R.id.mot_control_container);
        this.statusText = (TextView) rootView.findViewById(R.id.mot_status_textView);
        this.commandText = (TextView) rootView.findViewById(R.id.mot_command_textView);
        this.infoText = (TextView) rootView.findViewById(R.id.mot_info_textView);
        this.motionIdEdit = (EditText) rootView.findViewById(R.id.StartMotionId_editText);
        this.execStartButton = (Button) rootView.findViewById(R.id.exec_startMotion_button);
        this.execStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMotion();
            }
        });
        this.motionOnCheckBox = (CheckBox) rootView.findViewById(R.id.StartMotionMotionOnCheckBox);

        this.resetButton = (Button) rootView.findViewById(R.id.button);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "00000000" parses as hex to motion id 0.
                motionIdEdit.setText("00000000");
                sendMotion();
            }
        });
        this.motion1Button = (Button) rootView.findViewById(R.id.button2);
        this.motion1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "7fff0001" parses as hex to 2147418113. The next four buttons give 2147418114 to
                // 2147418117.
                motionIdEdit.setText("7fff0001");
                sendMotion();
            }
        });
        this.motion2Button = (Button) rootView.findViewById(R.id.button3);
        this.motion2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionIdEdit.setText("7fff0002");
                sendMotion();
            }
        });
        this.motion3Button = (Button) rootView.findViewById(R.id.button4);
        this.motion3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionIdEdit.setText("7fff0003");
                sendMotion();
            }
        });
        this.motion4Button = (Button) rootView.findViewById(R.id.button5);
        this.motion4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionIdEdit.setText("7fff0004");
                sendMotion();
            }
        });
        this.motion5Button = (Button) rootView.findViewById(R.id.button6);
        this.motion5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionIdEdit.setText("7fff0005");
                sendMotion();
            }
        });
        this.motion0Button = (Button) rootView.findViewById(R.id.button7);
        this.motion0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the field name, this button sends hex "00000001", which is id 1, not 0.
                motionIdEdit.setText("00000001");
                sendMotion();
            }
        });
        // A robot device only shows what it received. Any other device gets the manual controls,
        // since commands are sent from there to the robot.
        if (RobotDeviceCheck.isRobotDevice(getContext())) {
            this.showInfoContainer.setVisibility(View.VISIBLE);
            this.controlContainer.setVisibility(View.GONE);
        } else {
            this.showInfoContainer.setVisibility(View.GONE);
            this.controlContainer.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * onAttach.<br>
     * <br>
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // Failing here at attach time means the casts below cannot fail, and later code can use
        // both providers without checking the host type.
        if (!(context instanceof BtServiceProvider)) {
            throw new RuntimeException(
                    context.toString() + " must implement BtServiceProvider");
        }
        serviceProvider = (BtServiceProvider) context;

        if (!(context instanceof ServoControllerProvider)) {
            throw new RuntimeException(
                    context.toString() + " must implement ServoControllerProvider");
        }
        servoControllerProvider = (ServoControllerProvider) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The chat listener and broadcast receiver are added on every start but removed only in
        // onDestroy.
        super.onStart();
        
        // chat を受け取るリスナーを登録する
        registerBtListener();
        // コマンド受信用のレシーバーを登録する
        registerCommandReceiver();
        // Chat の無効化
        ChatRegistrar.unregisterChat(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // onDestroy runs before onDetach, so serviceProvider is still set here and the chat
        // listener can still be removed.
        super.onDestroy();

        // コマンド受信用のレシーバーを解除する
        unregisterCommandReceiver();
        // chat を受け取るリスナーを解除する
        unregisterBtListener();
        // Chat の有効化
        ChatRegistrar.registerChat(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, registerBtListener, unregisterBtListener and sendMotion do nothing, and
        // the receiver stops forwarding to Bluetooth. servoControllerProvider is not cleared.
        serviceProvider = null;
    }

    ///////////////////////////////////////////////////////////////////////
    // chat communication and connection
    ///////////////////////////////////////////////////////////////////////

    /**
     * registerBtListener.<br>
     * <br>
     */
    private void registerBtListener() {
        // Skips registration when the fragment is not attached to a provider.
        if (serviceProvider != null) {
            serviceProvider.getChatHandler().addListener(btListener);
        }
    }

    /**
     * unregisterBtListener.<br>
     * <br>
     */
    private void unregisterBtListener() {
        if (serviceProvider != null) {
            serviceProvider.getChatHandler().removeListener(btListener);
        }
    }

    /**
     * BtListener.<br>
     * <br>
     */
    private ChatListener btListener = new ChatListener() {

        /**
         * onChatRead.<br>
         * <br>
         */
        @Override
        public void onChatRead(String readMessage) {
            // Text that Command.parse cannot turn into a command yields null and is dropped
            // silently. A parsed command with an unmatched name is logged as a warning.
            Command cmd = Command.parse(readMessage);
            if (cmd != null) {
                if ("start_scenario".equals(cmd.getName())) {
                    // set received cmd data
                    statusText.setText(R.string.mot_msg_prefix_status_received);
                    commandText.setText(cmd.getName());
                    // The cast assumes a command named start_scenario is a ScenarioCommand; any
                    // other type would throw ClassCastException here.
                    String scenarioName = ((ScenarioCommand)cmd).getScenarioName();
                    infoText.setText(scenarioName);
                    // execute cmd
                    cmd.execute(getContext());
                } else if ("servo_exec".equals(cmd.getName())) {
                    // set received cmd data
                    statusText.setText(R.string.mot_msg_prefix_status_received);
                    commandText.setText(cmd.getName());
                    String commandName = ((ServoExecCommand)cmd).getCommandName();
                    infoText.setText(commandName);
                    // execute cmd
                    ServoClient servoClient = servoControllerProvider.getServoController();
                    // A servo command is only shown, not run, unless this is a robot device with a
                    // live ServoClient. Scenario and walk commands are executed on any device.
                    if (RobotDeviceCheck.isRobotDevice(getContext()) && servoClient != null) {
                        cmd.executeOn(servoClient);
                    }
                } else if ("control_walk".equals(cmd.getName())) {
                    // set received cmd data
                    statusText.setText(R.string.mot_msg_prefix_status_received);
                    commandText.setText(cmd.getName());
                    // As above, the cast assumes a command named control_walk is a
                    // ControlWalkCommand.
                    String stepText = ((ControlWalkCommand)cmd).getValueText();
                    infoText.setText(stepText);
                    // execute cmd
                    cmd.execute(getContext());
                } else {
                    Log.w("ServoMotion.Srv", "unknown msg received. msg=" + readMessage);
                }
            }
        }

        /**
         * onChatWritten.<br>
         * <br>
         */
        @Override
        public void onChatWritten(String writeMessage) {
        }

        /**
         * onStateChanged.<br>
         * <br>
         */
        @Override
        public void onStateChanged(int state) {
        }

        /**
         * onConnectionLost.<br>
         * <br>
         */
        @Override
        public void onConnectionLost(String deviceName) {
        }

        /**
         * onConnected.<br>
         * <br>
         */
        @Override
        public void onConnected(String deviceName) {
        }

    };

    ///////////////////////////////////////////////////////////////////////
    // command sender
    ///////////////////////////////////////////////////////////////////////

    /** command receiver */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent action and the parsed command name must both match, so an intent whose
            // extras describe a different command is ignored.
            if ("servo_exec".equals(action)) {
                Command cmd = Command.fromIntent(intent);
                if (cmd != null && "servo_exec".equals(cmd.getName())) {
                    // On a robot device the command is run on the local servo client. Elsewhere
                    // the same broadcast is relayed over Bluetooth, so one intent can drive the
                    // robot from either side.
                    if (RobotDeviceCheck.isRobotDevice(getContext()) && servoControllerProvider != null) {
                        // execute cmd
                        ServoClient servoClient = servoControllerProvider.getServoController();
                        if (servoClient != null) {
                            cmd.executeOn(servoClient);
                        }
                    } else if (serviceProvider != null){
                        // send cmd
                        BtConnection connection = serviceProvider.getConnection();
                        if(connection != null){
                            cmd.apply(connection);
                        }
                    }
                }
            } else if ("start_scenario".equals(action)) {
                Command cmd = Command.fromIntent(intent);
                if(cmd != null && "start_scenario".equals(cmd.getName())){
                    // Unlike the servo branch, this does not require servoControllerProvider,
                    // because the scenario runs through the context.
                    if (RobotDeviceCheck.isRobotDevice(getContext())) {
                        // execute cmd
                        cmd.execute(getContext());
                    } else if (serviceProvider != null){
                        // send cmd
                        BtConnection connection = serviceProvider.getConnection();
                        if(connection != null){
                            cmd.apply(connection);
                        }
                    }
                }
            }
        }
    };

    /**
     * registerCommandReceiver.<br>
     * <br>
     */
    private void registerCommandReceiver() {
        // These two actions are the only ones commandReceiver handles. control_walk arrives only
        // by chat.
        IntentFilter filter = new IntentFilter();
        filter.addAction("servo_exec");
        filter.addAction("start_scenario");

        // Only senders holding DUMP, such as adb's shell, reach the receiver.
        getActivity().registerReceiver(commandReceiver, filter, Manifest.permission.DUMP, null);
    }

    /**
     * unregisterCommandReceiver.<br>
     * <br>
     */
    private void unregisterCommandReceiver() {
        // Paired with registerCommandReceiver in onStart. The receiver instance must be the same
        // object that was registered.
        getActivity().unregisterReceiver(commandReceiver);
    }

    /**
     * sendMotion.<br>
     * <br>
     */
    private void sendMotion() {
        // Always sends over Bluetooth, even on a robot device. Nothing happens when the fragment
        // is detached or no connection exists.
        if (serviceProvider != null){
            // send cmd
            BtConnection connection = serviceProvider.getConnection();
            if (connection != null) {
                // Example: "7fff0005" gives 2147418117, while "80000000" is above
                // Integer.MAX_VALUE and throws before anything is applied.
                String motionIdText = motionIdEdit.getText().toString();
                // An id that isn't hex or doesn't fit an int sends nothing.
                try {
                    ServoExecCommand.createMotion(
                            Integer.parseInt(motionIdText, 16), motionOnCheckBox.isChecked()).apply(connection);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

}
