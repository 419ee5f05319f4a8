/*
 * Declares an empty class with no fields or methods.
 */
package com.renvefen.renvefen.obj;

public class SendRangeUtil {

}
