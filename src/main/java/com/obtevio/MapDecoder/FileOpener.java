/*
 * Declares an empty public class with no fields or methods.
 */
package com.obtevio.MapDecoder;

public class FileOpener {
}
