/*
 * Holds url, word, remove flag and align text; no methods.
 */
package com.brisalin.content.bean;

public class TypeReplace {
    public String url;
    public String word;
    public boolean remove;
    public String align;
}
