/*
 * Small stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), written for this project.
 */
package com.daimajia.swipe.util;

public class Attributes {
    /** Single: opening a row closes the others; Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
