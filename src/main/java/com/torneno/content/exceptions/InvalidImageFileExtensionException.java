/*
 * Checked exception with only the default constructor and no fields.
 */
package com.torneno.content.exceptions;

public class InvalidImageFileExtensionException extends Exception {

}
