/*
 * Stand-in for a KTPlay error; the stand-in never fails, so none is ever made.
 */
package com.ktplay.open;

public class KTError {
}
