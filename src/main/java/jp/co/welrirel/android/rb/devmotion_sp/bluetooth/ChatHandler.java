/*
 * Turns messages posted to this Android Handler into calls on the registered listeners. Message
 * code 1 carries a new state in arg1, 3 a locally written buffer, 2 a read buffer with its valid
 * length in arg1, 4 a connection with the device name in the data bundle, and 5 a toast text. The
 * last state and the connected device name are kept between messages, so a change away from state
 * 3 can be reported as a lost connection to that device. With no listeners registered, every
 * message is dropped before any of this, including the toasts.
 */
package jp.co.welrirel.android.rb.devmotion_sp.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * チャット用迂回ゲートウェイクラス
 * (1)BtConnection Handler → 各メッセージ（文字列）をリスナ各種へコールバック
 */
public class ChatHandler extends Handler {

    private Context     context;
    private List<ChatListener> listeners;
    /**
     * Last state seen in a code-1 message, starting at 0; compared with the next one to detect
     * that state 3 was left.
     */
    private int state = 0;
    /**
     * Set only by code-4 messages and never cleared, so a lost-connection report names the most
     * recent connection.
     */
    private String connectedDeviceName = null;

    public interface ChatListener {
        void onConnected(String connectedTo);   // 未接続→接続時
        void onConnectionLost(String disconnectedTo); // 接続→未接続
        void onStateChanged(int state);     // 状態変化
        void onChatWritten(String message); // ローカルによる送信
        void onChatRead(String message);    // リモートによる送信
    }

    /** The context shows the connection and failure toasts; with null none is shown. */
    public ChatHandler(Context context) {
        this.context = context;
    }

    /** 通知Listenerを消去する */
    public void clearListeners(){
        // The list itself is dropped, so handleMessage returns early until addListener creates a
        // new one.
        if( listeners != null ){
            listeners.clear();
            listeners = null;
        }
    }

    /** 通知Listenerを登録する */
    public void addListener( ChatListener listener){
        if( listeners == null ){
            listeners = new ArrayList<ChatListener>();
        }

        // A listener already in the list is only logged, so each listener is called once per
        // message.
        if( ! listeners.contains(listener) ) {
            listeners.add(listener);
        }else{
            Log.w("ServoMotion.BT","already added listener:"+listener.toString());
        }
    }

    /** 通知Listenerを解除する */
    public void removeListener( ChatListener listener){
        if( listeners != null ){
            if( listeners.contains(listener) ) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Returning here also skips the state update, so after listeners are re-added the next
        // change is compared with the state from before they were cleared.
        if( listeners == null ) {
            return;
        }

        switch (msg.what) {
        case 1:
            for(ChatListener listener : listeners) {
                listener.onStateChanged(msg.arg1);

                // Uses the previous state, which is overwritten only after the loop. For example,
                // with state 3 and arg1 2, each listener gets onStateChanged(2) and then
                // onConnectionLost(name); with arg1 3 again, no loss is reported.
                if( (state == 3)
            	    && (msg.arg1 != 3) ){
                	// 接続 → 未接続
                	listener.onConnectionLost(connectedDeviceName);
                }
            }
            Log.d("ServoMotion.BT", "chat state changed : " + msg.arg1);
            state = msg.arg1;
            break;
        case 3:
            byte[] writeBuf = (byte[]) msg.obj;
            // construct a string from the buffer
            String writeMessage = new String(writeBuf);
            for(ChatListener listener : listeners) {
                listener.onChatWritten(writeMessage);
            }
            Log.d("ServoMotion.BT", listeners.size()+" chat write : " + writeMessage);
            break;
        case 2:
            byte[] readBuf = (byte[]) msg.obj;
            // construct a string from the valid bytes in the buffer
            String readMessage = new String(readBuf, 0, msg.arg1);
            for(ChatListener listener : listeners) {
                listener.onChatRead(readMessage);
            }
            Log.d("ServoMotion.BT", listeners.size()+" chat read : " + readMessage);
            break;
        case 4:
            // save the connected device's name
            connectedDeviceName = msg.getData().getString("device_name");
            for(ChatListener listener : listeners) {
                listener.onConnected(connectedDeviceName);
            }
            Log.d("ServoMotion.BT", listeners.size()+" Connected to : " + connectedDeviceName);
            // The context may be null, as the constructor allows, and then no toast is shown; the
            // listeners are still called.
            if( context != null ) {
                Toast.makeText(context,
                        "Connected to " + connectedDeviceName, Toast.LENGTH_SHORT).show();
            }
            break;
        case 5:
            if( context != null ) {
                Toast.makeText(context, msg.getData().getString("toast"),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
