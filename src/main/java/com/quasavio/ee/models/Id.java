/*
 * Immutable holder of one long id, keeping Object's default equality and toString.
 */
package com.quasavio.ee.models;

public class Id {
  public final long id;

  public Id(long id) {
    this.id = id;
  }
}
