package com.quasavio.ee.models;

/**
 * Generic socket acknowledgement: whether the server accepted the request and its message.
 */
public class SocketResponse {
    public final boolean success;
    public final String message;

    public SocketResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "SocketResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
