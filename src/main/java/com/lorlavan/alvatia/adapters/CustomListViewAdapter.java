/*
 * Declares an empty class with no fields or methods.
 */
package com.lorlavan.alvatia.adapters;

public class CustomListViewAdapter {
}
