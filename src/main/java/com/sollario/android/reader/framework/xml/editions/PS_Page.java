package com.sollario.android.reader.framework.xml.editions;

/**
 * A page of an edition (PS_Edition.pagesList); the edition list carries no page entries.
 */
public class PS_Page {
}
