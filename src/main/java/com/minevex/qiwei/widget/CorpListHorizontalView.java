/*
 * Declares an empty class with no fields or methods.
 */
package com.minevex.qiwei.widget;

public class CorpListHorizontalView {
}
