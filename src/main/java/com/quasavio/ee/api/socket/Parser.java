package com.quasavio.ee.api.socket;

public interface Parser {

    /**
     * Decodes socket response data.
     *
     * @param <T> response type.
     */
    interface Decoder<T> {
        /**
         * Receives the raw event arguments and may return null when they do not have the expected
         * shape.
         */
        T decode(Object... args);
    }

    /**
     * Encodes socket request data.
     *
     * @param <T> request type.
     */
    interface Encoder<T> {

        Object encode(T data);
    }
}
