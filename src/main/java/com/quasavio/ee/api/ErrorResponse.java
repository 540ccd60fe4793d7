/*
 * Carries an error as six public final fields and formats all of them into one readable string.
 */
package com.quasavio.ee.api;

public class ErrorResponse {

    public final int status;
    public final int code;
    public final String type;
    public final String name;
    public final String message;
    public final Object errors;

    public ErrorResponse(int code, String message) {
        // This constructor fills only code and message, so status becomes 0 and type, name and
        // errors stay null, which toString prints as the text null.
        this.status = 0;
        this.code = code;
        this.type = null;
        this.name = null;
        this.message = message;
        this.errors = null;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "status=" + status +
                ", code=" + code +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", errors=" + errors +
                '}';
    }
}
