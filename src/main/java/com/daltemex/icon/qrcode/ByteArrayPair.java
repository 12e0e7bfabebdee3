/*
 * Holds two byte arrays by reference; the constructor and getters neither copy nor check them.
 */
package com.daltemex.icon.qrcode;

final class ByteArrayPair {
    private final byte[] first;
    private final byte[] second;

    ByteArrayPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
