package me.toptas.fancyshowcase;

/**
 * Stand-in for the FancyShowCaseView library (not served by any registry here): the shape of the
 * hole that a showcase leaves around its focused view.
 */
public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
