/*
 * Declares an empty public class with no fields or methods.
 */
package com.sybelix.base.stub;

public class Placeholder {

}
