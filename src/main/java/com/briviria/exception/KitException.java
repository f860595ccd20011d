/*
 * Checked exception that carries an ErrorInfo; every constructor chains to the (info, cause) form,
 * which passes the info's message to Exception.
 */
package com.briviria.exception;

public class KitException extends Exception {

    ErrorInfo info;

    public KitException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    public KitException(int code, String message, Exception cause) {
        this(new ErrorInfo(code, message), cause);
    }

    public KitException(ErrorInfo info) {
        this(info, null);
    }

    public KitException(ErrorInfo info, Exception cause){
        // info must not be null, since its message is read here before the field is set.
        super(info.getMessage(), cause);
        this.info = info;
    }


    public ErrorInfo getInfo() {
        return info;
    }
}
