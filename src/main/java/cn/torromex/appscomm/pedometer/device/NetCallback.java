package cn.torromex.appscomm.pedometer.device;

/**
 * Result of a server request. Callers override only the step they need.
 */
public class NetCallback {
    /**
     * The server's reply: code 0 (or the reply's own "code") with its body, or -1 on a failed request.
     */
    public void onNetHttpResultCallBack(int code, String result) {}

    /**
     * The end of a job made of several requests.
     */
    public void onNetFinalResultCallBack(boolean success) {}
}
