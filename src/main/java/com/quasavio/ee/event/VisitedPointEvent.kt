/*
 * Event that carries a point id and is dispatched under the visitedPoint key.
 */
package com.quasavio.ee.event

class VisitedPointEvent(val id: Long) : Event(Events.visitedPoint) {

}
