/*
 * Immutable holder of a username string; toString wraps it in single quotes, so null prints as
 * 'null'.
 */
package com.quasavio.ee.models;

public class MakeDriverHidden {
    public final String username;

    public MakeDriverHidden(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "MakeDriverHidden{" +
                "username='" + username + '\'' +
                '}';
    }
}
