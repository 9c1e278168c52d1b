/*
 * Runnable that holds a result code, a command and its sender, and later hands them unchanged to
 * owner.invokeCallback, so that the callback can be posted to a handler and run later.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import cn.torromex.appscomm.pedometer.device.BluetoothCallback;

/**
 * the task to dispatch the commands
 */
class CommandDispatchTask implements Runnable {

    /** Associated sender **/
    final BluetoothCallback sender;

    final int code;

    final Command command;

    final BluetoothUtil owner;

    CommandDispatchTask(BluetoothUtil bluetoothUtil, int code, Command command, BluetoothCallback sender) {
        this.owner = bluetoothUtil;
        this.code = code;
        this.command = command;
        this.sender = sender;
    }

    @Override
    public void run() {
        owner.invokeCallback(code, command, sender);
    }
}
