/* Stand-in for the Bmob SDK's BmobException (see cn.bmob.v3.StandInServer). */
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(int errorCode, String message) {
        // Here only the message keeps the error code, while the Bmob SDK's exception also returns
        // it from getErrorCode.
        super(errorCode + ": " + message);
    }
}
