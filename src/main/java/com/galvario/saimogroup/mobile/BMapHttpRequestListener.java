/*
 * Receives the response text and a code, called on BMapHttpRequest's worker thread.
 */
package com.galvario.saimogroup.mobile;

public interface BMapHttpRequestListener {
	void onChange(String reference, int what);
}
