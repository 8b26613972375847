/*
 * Runs a two-way handshake over the provider's connection. startSending starts a thread that
 * writes "handshake" every 500 ms. Each incoming string is passed to onMessage. A "handshake" is
 * answered with "ok handshake" and, until the handshake is done, also starts this side's own
 * sender. An "ok handshake" marks the handshake as done. Success is reported once the done flag is
 * set while a sender is running, and this also stops the sender. Failure is reported only when a
 * "handshake" arrives while the provider has no connection.
 */
package jp.co.welrirel.android.rb.devmotion_sp.bluetooth;

import android.util.Log;

/**
 * ハンドシェイク制御クラス
 */
public class HandshakeManager {

    public interface HandshakeCallback {
        void onHandshakeSucceeded();
        void onHandshakeFailed();
    }

    private BtServiceProvider   provider;
    private HandshakeCallback   callback;
    /**
     * Set by the first "ok handshake" and never reset.
     */
    private boolean             handshakeDone = false;

    public HandshakeManager(BtServiceProvider serviceProvider,
            HandshakeCallback callback){
        this.provider = serviceProvider;
        this.callback = callback;
    }

    private void completeHandshake(){
        // handshakeDone is never reset, but success fires only while a sender runs, so a late
        // handshake message after success fires nothing.
        if( handshakeDone && senderThread != null ) {
            stopSending();
            callback.onHandshakeSucceeded();
        }
    }

    private HandshakeThread senderThread;
    public void startSending(){
        // Allows at most one sender; calling again while one is running does nothing.
        if( senderThread == null ) {
            senderThread = new HandshakeThread();
            senderThread.start();
        }
    }

    public void onMessage(String msg){
        Log.d("ServoMotion.BT", "handshake msg :" + msg);

        if( "handshake".equals(msg) ){
            Log.d("ServoMotion.BT", "handshake request msg from partner:" + msg);
            BtConnection connection = provider.getConnection();
            if( connection == null ){
                Log.e("ServoMotion.BT", "handshake fail! onMsg from partner");
                callback.onHandshakeFailed();
                return;
            }else{
                connection.write("ok handshake".getBytes());
                // The sender started here makes the peer reply "ok handshake", which completes
                // this side; after success none is started again.
                if( !handshakeDone ) {
                    startSending();
                }
            }
        }else if( "ok handshake".equals(msg) ){
            Log.d("ServoMotion.BT", "handshake response msg from partner:" + msg);
            handshakeDone = true;
        }else{
            // Any other text is ignored and does not go on to completeHandshake.
            return;
        }

        completeHandshake();
    }

    public void stopSending(){
        if( senderThread != null ) {
            // No interrupt is sent; the thread sees the flag after its current 500 ms sleep and
            // exits, so stopping can take up to half a second.
            senderThread.requestStop();
            senderThread = null;
        }
    }

    /** 相手へハンドシェイク要求を定期送信するスレッド */
    private class HandshakeThread extends Thread {

        /**
         * Volatile so that a stop requested from another thread is seen by the loop.
         */
        private volatile boolean running = true;
        public void requestStop(){
            running = false;
        }

        @Override
        public void run(){
            while( running ) {
                BtConnection connection = provider.getConnection();
                if (connection != null) {
                    connection.write("handshake".getBytes());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends the loop, and the callback is not called.
                        running = false;
                        Log.e("ServoMotion.BT", "fatal! sleep fail. force stop!");
                    }
                } else {
                    Log.e("ServoMotion.BT", "handshake fail!");
                    // A missing connection ends the thread without calling the callback, and
                    // senderThread still refers to this thread, so startSending will not start a
                    // new one.
                    running = false;
                    break;
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the references to the provider and the callback before the superclass finalizer
        // runs.
        provider = null;
        callback = null;
        super.finalize();
    }
}
