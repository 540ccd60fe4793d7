/*
 * Immutable pair of a login string and a boolean show flag; toString quotes the login and prints
 * the flag as true or false.
 */
package com.quasavio.ee.models;

public class ToggleDriver {
    public final String login;
    public final boolean show;

    public ToggleDriver(String login, boolean show) {
        this.login = login;
        this.show = show;
    }

    @Override
    public String toString() {
        return "ToggleDriver{" +
                "login='" + login + '\'' +
                ", show=" + show +
                '}';
    }
}
