package com.daltemex.icon.qrcode;

/**
 * Scores a matrix under four mask penalty rules, reading 1 as a dark cell and 0 as light. A lower
 * score means a better mask.
 */
final class MaskPenalty {

    /**
     * Apply mask penalty rule 1 and return the penalty. Find repetitive cells with the same color and
     * give penalty to them. Example: 00000 or 11111.
     *
     * @param matrix QR matrix
     * @return penalty
     */
    static int computePenalty(ByteMatrix matrix) {
        // Rows and columns are scored separately and the two results are added.
        return computeRunPenalty(matrix, true) + computeRunPenalty(matrix, false);
    }

    /**
     * With horizontal set it walks each row as grid[x][y], otherwise each column. A run of five or
     * more equal cells costs 3 plus 1 for each cell past five, e.g. a run of 7 costs 5.
     */
    private static int computeRunPenalty(ByteMatrix matrix, boolean horizontal) {
        int rowLimit = horizontal ? matrix.getHeight() : matrix.getWidth();
        int colLimit = horizontal ? matrix.getWidth() : matrix.getHeight();

        byte[][] grid = matrix.getMatrix();
        int penalty = 0;
        for (int x = 0; x < rowLimit; x++) {
            int cumulative = 0;
            // -1 equals neither 0 nor 1, so the first cell of a 0/1 line always starts a new run.
            byte prevBit = -1;
            for (int y = 0; y < colLimit; y++) {
                byte bit = horizontal ? grid[x][y] : grid[y][x];
                if (bit == prevBit) {
                    cumulative++;
                } else {
                    if (cumulative >= 5)
                        penalty += (cumulative - 5) + 3;
                    cumulative = 1;  // Include the cell itself.
                    prevBit = bit;
                }
            }
            // No colour change closes a run that reaches the end of the line, so it is scored
            // here.
            if (cumulative >= 5) {
                penalty += (cumulative - 5) + 3;
            }
        }
        return penalty;
    }

    /**
     * Apply mask penalty rule 2 and return the penalty. Find 2x2 blocks with the same color and give
     * penalty to them. This is actually equivalent to the spec's rule, which is to find MxN blocks
     * and give a penalty proportional to (M-1)x(N-1), because this is the number of 2x2 blocks
     * inside such a block.
     *
     * @param matrix QR matrix
     * @return penalty
     */
    static int computeBlockPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getMatrix();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Stops one short in each direction so the 2x2 window stays inside the grid; x is the row
        // and y the column. A 3x3 block of one colour holds four windows and costs 12.
        for (int x = 0; x < height - 1; x++) {
            for (int y = 0; y < width - 1; y++) {
                byte val = grid[x][y];
                if (val == grid[x][y + 1] &&
                        val == grid[x + 1][y] &&
                        val == grid[x + 1][y + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    /**
     * Apply mask penalty rule 3 and return the penalty. Find consecutive runs of 1:1:3:1:1:4
     * starting with black, or 4:1:1:3:1:1 starting with white, and give penalty to them.  If we
     * find patterns like 000010111010000, we give penalty once.
     *
     * @param matrix QR matrix
     * @return penalty
     */
    static int computeFinderPatternPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getMatrix();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                byte[] rowArray = grid[x];
                // Needs seven cells starting at y: dark, light, three dark, light, dark. The four
                // cells before it or the four after it must have no dark cell, and cells past the
                // edge count as light.
                if (y + 6 < width) {
                    if (rowArray[y] == 1 &&
                            rowArray[y + 1] == 0 &&
                            rowArray[y + 2] == 1 &&
                            rowArray[y + 3] == 1 &&
                            rowArray[y + 4] == 1 &&
                            rowArray[y + 5] == 0 &&
                            rowArray[y + 6] == 1 &&
                            (isRangeClear(rowArray, y - 4, y) || isRangeClear(rowArray, y + 7, y + 11))) {
                        penalty++;
                    }
                }
                // The same check down column y, starting at row x.
                if (x + 6 < height) {
                    if (grid[x][y] == 1 &&
                            grid[x + 1][y] == 0 &&
                            grid[x + 2][y] == 1 &&
                            grid[x + 3][y] == 1 &&
                            grid[x + 4][y] == 1 &&
                            grid[x + 5][y] == 0 &&
                            grid[x + 6][y] == 1 &&
                            (isRangeClear(grid, y, x - 4, x) || isRangeClear(grid, y, x + 7, x + 11))) {
                        penalty++;
                    }
                }
            }
        }
        // Each match costs 40. A pattern that is clear on both sides still counts once per
        // direction.
        return penalty * 40;
    }

    /**
     * Helps finder pattern detection by checking if there are white spaces around the pattern.
     * Indices outside the array count as white.
     */
    private static boolean isRangeClear(final byte[] rangeArray, int x, int y) {
        // Checks the half-open range [x, y). Indices outside the array are skipped, so they act as
        // light.
        while (x < y) {
            if (x >= 0 && x < rangeArray.length) {
                if (rangeArray[x] == 1) {
                    return false;
                }
            }
            x++;
        }
        return true;
    }

    /**
     * Same check as above, walking rows x up to y in column c.
     */
    private static boolean isRangeClear(final byte[][] rangeArray, final int c, int x, int y) {
        while (x < y) {
            if (x >= 0 && x < rangeArray.length) {
                if (rangeArray[x][c] == 1) {
                    return false;
                }
            }
            x++;
        }
        return true;
    }

    /**
     * Apply mask penalty rule 4 and return the penalty. Calculate the ratio of dark cells and give
     * penalty if the ratio is far from 50%. It gives 10 penalty for 5% distance.
     *
     * @param matrix QR matrix
     * @return penalty
     */
    static int computeDarkRatioPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getMatrix();
        int numDarkCells = 0;
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int x = 0; x < height; x++) {
            byte[] rowArray = grid[x];
            for (int y = 0; y < width; y++) {
                if (rowArray[y] == 1) {
                    numDarkCells += 1;
                }
            }
        }
        int size = matrix.getHeight() * matrix.getWidth();
        // Distance from half dark, counted in whole 5% steps and rounded down. For 60 dark cells
        // out of 100 this is |120 - 100| * 10 / 100 = 2, so the penalty is 20. An empty matrix
        // throws ArithmeticException here.
        int penalty = Math.abs(numDarkCells * 2 - size) * 10 / size;
        return 10 * penalty;
    }

    /**
     * Returns true when the given mask pattern's condition is met at "x" and "y".
     */
    static boolean isMaskPatternOk(int aryMaskPattern, int x, int y) {
        int intermediate;
        switch (aryMaskPattern) {
            case 0:
                intermediate = (y + x) & 0x1;
                break;
            case 1:
                intermediate = y & 0x1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                intermediate = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                intermediate = (y * x) % 3 + ((y * x) & 0x1);
                break;
            case 6:
                intermediate = (y * x) % 3 + ((y * x) & 0x1);
                // Only the parity of the sum matters here, so a sum of 2 meets the condition.
                intermediate = intermediate & 0x1;
                break;
            case 7:
                intermediate = ((y * x) % 3) + ((y + x) & 0x1);
                intermediate = intermediate & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + aryMaskPattern);
        }
        return intermediate == 0;
    }

}
