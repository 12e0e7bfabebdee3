package com.daltemex.icon.qrcode;

/**
 * <p>A class which wraps a 2D array of bytes. The default usage is signed. If you want to use it as a
 * unsigned container, it's up to you to do byteValue &amp; 0xff at each location.</p>
 */
public final class ByteMatrix {

    /**
     * Indexed [y][x], so a row has width cells and there are height rows.
     */
    private final byte[][] matrix;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        matrix = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public byte get(int x, int y) {
        return matrix[y][x];
    }

    /**
     * Returns the live backing array in [y][x] order; writes through it change this matrix.
     */
    public byte[][] getMatrix() {
        return matrix;
    }

    /**
     * The byte cast keeps only the low 8 bits of value, e.g. 256 stores 0.
     */
    public void set(int x, int y, int value) {
        matrix[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean bit) {
        matrix[y][x] = (bit ? (byte) 1 : (byte) 0);
    }

    public void fill(byte value) {
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                matrix[y][x] = value;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Values other than 0 and 1 print as two spaces so the columns stay aligned.
                switch (matrix[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

}
