/*
 * An empty class with no fields or methods, so it adds no behavior.
 */
package com.ralnotia.uhome.amap;

public class LocationUtils {
}
