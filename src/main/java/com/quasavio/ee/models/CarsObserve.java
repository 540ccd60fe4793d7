/*
 * Wraps a list of MovingCar entries by reference, so later changes to the passed list show through
 * the field.
 */
package com.quasavio.ee.models;

import java.util.List;

public class CarsObserve {
    public final List<MovingCar> movingCars;

    public CarsObserve(List<MovingCar> movingCars) {
        this.movingCars = movingCars;
    }

    @Override
    public String toString() {
        return "CarsObserve{" +
                "movingCars=" + movingCars +
                '}';
    }
}
