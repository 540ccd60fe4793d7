/*
 * Supplies an instance of T on each call to get.
 */
package com.quasavio.ee.di;

public interface Provider<T> {
    T get();
}
