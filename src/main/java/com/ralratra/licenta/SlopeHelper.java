/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralratra.licenta;

public class SlopeHelper {
}
