/*
 * Declares an empty final class with no fields or methods.
 */
package com.dordenia.android.vplfree.cache;

public final class StoreStub { }
