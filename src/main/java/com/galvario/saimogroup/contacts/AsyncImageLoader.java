package com.galvario.saimogroup.contacts;

/**
 * Image loader the list adapters hold; every row shows a local placeholder, so nothing is loaded.
 */
public class AsyncImageLoader {
}
