package com.daltemex.icon.printer.discovery;

/**
 * The fixed 8-byte start of an IPP response, as read by ParseHeader.
 */
public class Header
{
    public int Version; /*version of protocol*/
    public int Status;  /*Status in response*/
    public int requestId;/*tracker number for a particular request*/
}
