/*
 * Immutable triple of a numeric id and two int values named as icon and name resource ids;
 * toString prints all three.
 */
package com.quasavio.ee.models;

public class CancelReason {
    public final int id;
    public final int iconResId;
    public final int nameResId;

    public CancelReason(int id, int iconResId, int nameResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.nameResId = nameResId;
    }

    @Override
    public String toString() {
        return "CancelReason{" +
                "id=" + id +
                ", iconResId=" + iconResId +
                ", nameResId=" + nameResId +
                '}';
    }
}
