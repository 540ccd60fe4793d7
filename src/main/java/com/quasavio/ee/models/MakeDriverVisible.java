/*
 * Immutable holder of a username string; toString wraps it in single quotes, so null prints as
 * 'null'.
 */
package com.quasavio.ee.models;

public class MakeDriverVisible {
    public final String username;

    public MakeDriverVisible(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "MakeDriverVisible{" +
                "username='" + username + '\'' +
                '}';
    }
}
