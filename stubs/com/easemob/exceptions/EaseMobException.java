// Stand-in for the IM SDK's checked exception (no SDK is served to this build).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException() {
        super();
    }

    public EaseMobException(String message) {
        super(message);
    }
}
