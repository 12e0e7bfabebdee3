package com.daltemex.icon.printer.discovery;

/**
 * One parsed IPP attribute. int_value is filled only for the integer-like tags; val holds the text
 * otherwise.
 */
public class Attribute
{
    public byte tag;
    /* length of name */
    public int key_sz;
    public String key;

    /* length of value */
    public int val_sz;
    public String val;
    public int int_value;
}
