/*
 * IOException carrying an HTTP status code and an optional error code string. The code is 0 when
 * it is built from a cause alone, and errCode is null unless the three-argument constructor sets
 * it.
 */
package io.midemex.idea.plugin.http;

import java.io.IOException;

public class HTTPException extends IOException {

    private int code;
    private String errCode;

    public HTTPException(Throwable cause) {
        super(cause);
    }

    public HTTPException(String msg, int code) {
        this(msg, null, code);
    }

    public HTTPException(String msg, String errCode, int code) {
        super(msg);
        this.errCode = errCode;
        this.code = code;
    }

    public HTTPException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrCode() {
        return errCode;
    }

    @Override
    public String toString() {
        return "HTTPException,code=" + code + ",errCode=" + errCode;
    }
}
