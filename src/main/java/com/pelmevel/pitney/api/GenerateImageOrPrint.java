/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.pelmevel.pitney.api;

	public class GenerateImageOrPrint {
}
