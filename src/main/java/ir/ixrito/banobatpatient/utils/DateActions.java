/*
 * Enumerates three date actions, NoAction, Next and Prev, in that order.
 */
package ir.ixrito.banobatpatient.utils;

public enum DateActions {
    NoAction,
    Next,
    Prev
}
