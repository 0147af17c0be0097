/*
 * Locates square finder patterns in a binary image, whose cross-section runs black, white, black,
 * white, black in a 1:1:3:1:1 ratio. A row scanner hands handlePossibleCenter the five horizontal
 * run lengths and the column just past them. It then cross-checks the candidate vertically,
 * horizontally and diagonally, and either merges it into a nearby entry of possibleCenters or
 * appends it and notifies the callback. haveConsistentConfirmedCenters reads the same list to
 * judge whether enough centers agree in module size. The crossCheckStateCount array is scratch
 * space that every cross-check clears and refills.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;

public final class FinderPatternFinder {
    public boolean skipped;
    public final BitMatrix image;
    /**
     * Holds SizedPoint entries: how many sightings were merged, the averaged x and y, and the
     * module size.
     */
    public final ArrayList possibleCenters;
    public final int[] crossCheckStateCount;
    public final ResultPointCallback resultPointCallback;
    public static final PatternFactory patternFactory = new PatternFactory();

    public FinderPatternFinder(BitMatrix bitMatrix, ResultPointCallback resultPointCallback) {
        this.image = bitMatrix;
        this.possibleCenters = new ArrayList();
        this.crossCheckStateCount = new int[5];
        this.resultPointCallback = resultPointCallback;
    }

    /**
     * end is the index just past the fifth run. Subtracting runs 4 and 3 gives the end of the
     * center run, and half the center run is then stepped back. Example: runs [1,1,3,1,1] with end
     * 7 give 7-1-1-1.5 = 3.5, the middle of pixels 2 to 4.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return (end - stateCount[4]) - stateCount[3] - stateCount[2] / 2.0f;
    }

    // Checks the 1:1:3:1:1 proportions of a finder pattern cross-section
    public static boolean matchesPatternRatio(int[] stateCount) {
        // Any zero-length run, or a total under 7 pixels, means no module size of at least one
        // pixel can be derived.
        int total = 0;
        for (int i = 0; i < 5; i++) {
            int count = stateCount[i];
            if (count == 0) {
                return false;
            }
            total += count;
        }
        if (total < 7) {
            return false;
        }
        // Worked example: a total of 14 gives a module of 2 and a variance of 1. Each outer run
        // must then lie strictly between 1 and 3, so only 2 passes, and the center run must be
        // within 3 of 6, so 4 to 8 passes.
        float moduleSize = total / 7.0f;
        float maxVariance = moduleSize / 2.0f;
        return Math.abs(moduleSize - ((float) stateCount[0])) < maxVariance && Math.abs(moduleSize - ((float) stateCount[1])) < maxVariance && Math.abs((3.0f * moduleSize) - ((float) stateCount[2])) < 3.0f * maxVariance && Math.abs(moduleSize - ((float) stateCount[3])) < maxVariance && Math.abs(moduleSize - ((float) stateCount[4])) < maxVariance;
    }

    /**
     * Returns true only when all three cross-checks pass and the center was merged or added; row
     * and end locate the horizontal sighting.
     */
    public final boolean handlePossibleCenter(int row, int end, int[] stateCount) {
        float centerI;
        float centerJ = Float.NaN;
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // Truncated column estimate; the vertical and diagonal walks run along it.
        int startJ = (int) centerFromEnd(stateCount, end);
        // Each outer vertical run is capped at the horizontal center width, so a long stray run
        // stops the walk instead of being counted.
        int maxCount = stateCount[2];
        int maxI = this.image.getHeight();
        int maxJ = this.image.getWidth();
        int[] counts = this.crossCheckStateCount;
        // Vertical cross-check through the candidate column
        Arrays.fill(counts, 0);
        // Walks upward from the scanned row through the center run, then the white run, then the
        // top black run. Hitting the top edge during the first two fails the check, but the last
        // run may end at the edge.
        int above = row;
        while (above >= 0 && this.image.get(startJ, above)) {
            counts[2] = counts[2] + 1;
            above--;
        }
        if (above < 0) {
            centerI = Float.NaN;
        } else {
            // Upward runs are rejected once they exceed maxCount, while the downward runs below
            // stop at maxCount and are rejected on reaching it.
            while (above >= 0 && !this.image.get(startJ, above) && counts[1] <= maxCount) {
                counts[1] = counts[1] + 1;
                above--;
            }
            if (above < 0 || counts[1] > maxCount) {
                centerI = Float.NaN;
            } else {
                while (above >= 0 && this.image.get(startJ, above) && counts[0] <= maxCount) {
                    counts[0] = counts[0] + 1;
                    above--;
                }
                if (counts[0] > maxCount) {
                    centerI = Float.NaN;
                } else {
                    // Walks downward from the row below the start, so the start pixel is not
                    // counted twice. Reaching the bottom edge during the center or white run
                    // fails.
                    int below = row + 1;
                    while (below < maxI && this.image.get(startJ, below)) {
                        counts[2] = counts[2] + 1;
                        below++;
                    }
                    if (below != maxI) {
                        while (below < maxI && !this.image.get(startJ, below) && counts[3] < maxCount) {
                            counts[3] = counts[3] + 1;
                            below++;
                        }
                        if (below != maxI && counts[3] < maxCount) {
                            while (below < maxI && this.image.get(startJ, below) && counts[4] < maxCount) {
                                counts[4] = counts[4] + 1;
                                below++;
                            }
                            // The vertical total may differ from the horizontal total by less than
                            // 40 percent. With a horizontal total of 14, a vertical total of 19
                            // passes (5*5=25 < 28), while 20 fails (30 >= 28).
                            if (counts[4] >= maxCount || Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + counts[4] - stateCountTotal) * 5 >= stateCountTotal * 2 || !matchesPatternRatio(counts)) {
                                centerI = Float.NaN;
                            } else {
                                // Measured from the bottom end of the walk, this gives a
                                // fractional row; NaN marks failure in every other branch.
                                centerI = centerFromEnd(counts, below);
                            }
                        } else {
                            centerI = Float.NaN;
                        }
                    } else {
                        centerI = Float.NaN;
                    }
                }
            }
        }
        if (Float.isNaN(centerI)) {
            return false;
        }
        // Horizontal cross-check through the vertical center
        int centerRow = (int) centerI;
        int horizontalMaxCount = stateCount[2];
        Arrays.fill(counts, 0);
        int left = startJ;
        while (left >= 0 && this.image.get(left, centerRow)) {
            counts[2] = counts[2] + 1;
            left--;
        }
        if (left >= 0) {
            while (left >= 0 && !this.image.get(left, centerRow) && counts[1] <= horizontalMaxCount) {
                counts[1] = counts[1] + 1;
                left--;
            }
            if (left >= 0 && counts[1] <= horizontalMaxCount) {
                while (left >= 0 && this.image.get(left, centerRow) && counts[0] <= horizontalMaxCount) {
                    counts[0] = counts[0] + 1;
                    left--;
                }
                if (counts[0] <= horizontalMaxCount) {
                    int right = startJ + 1;
                    while (right < maxJ && this.image.get(right, centerRow)) {
                        counts[2] = counts[2] + 1;
                        right++;
                    }
                    if (right != maxJ) {
                        while (right < maxJ && !this.image.get(right, centerRow) && counts[3] < horizontalMaxCount) {
                            counts[3] = counts[3] + 1;
                            right++;
                        }
                        if (right != maxJ && counts[3] < horizontalMaxCount) {
                            while (right < maxJ && this.image.get(right, centerRow) && counts[4] < horizontalMaxCount) {
                                counts[4] = counts[4] + 1;
                                right++;
                            }
                            // This check is stricter than the vertical one: the total must differ
                            // by less than 20 percent. With a total of 14, a difference of 2
                            // passes (10 < 14) and 3 fails (15 >= 14).
                            if (counts[4] < horizontalMaxCount && Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + counts[4] - stateCountTotal) * 5 < stateCountTotal && matchesPatternRatio(counts)) {
                                centerJ = centerFromEnd(counts, right);
                            }
                        }
                    }
                }
            }
        }
        if (Float.isNaN(centerJ)) {
            return false;
        }
        // Diagonal cross-check through the found center
        int centerColumn = (int) centerJ;
        Arrays.fill(counts, 0);
        int offset = 0;
        // Walks up and to the left from the refined center. The bounds keep both coordinates
        // non-negative, and each of the three runs must be at least one pixel long.
        while (centerRow >= offset && centerColumn >= offset && this.image.get(centerColumn - offset, centerRow - offset)) {
            counts[2] = counts[2] + 1;
            offset++;
        }
        if (counts[2] == 0) {
            return false;
        }
        while (centerRow >= offset && centerColumn >= offset && !this.image.get(centerColumn - offset, centerRow - offset)) {
            counts[1] = counts[1] + 1;
            offset++;
        }
        if (counts[1] == 0) {
            return false;
        }
        while (centerRow >= offset && centerColumn >= offset && this.image.get(centerColumn - offset, centerRow - offset)) {
            counts[0] = counts[0] + 1;
            offset++;
        }
        if (counts[0] == 0) {
            return false;
        }
        int height = this.image.getHeight();
        // Step starts at 1 so the center pixel, already counted in counts[2], is not counted again
        // on the way down and to the right.
        int step = 1;
        // The down-right center run needs no zero check because counts[2] is already positive from
        // the up-left walk.
        while (centerRow + step < height && centerColumn + step < maxJ && this.image.get(centerColumn + step, centerRow + step)) {
            counts[2] = counts[2] + 1;
            step++;
        }
        while (centerRow + step < height && centerColumn + step < maxJ && !this.image.get(centerColumn + step, centerRow + step)) {
            counts[3] = counts[3] + 1;
            step++;
        }
        if (counts[3] == 0) {
            return false;
        }
        while (centerRow + step < height && centerColumn + step < maxJ && this.image.get(centerColumn + step, centerRow + step)) {
            counts[4] = counts[4] + 1;
            step++;
        }
        if (counts[4] == 0) {
            return false;
        }
        // Sums the diagonal runs for the ratio test below, rejecting any empty run or a total
        // under 7.
        int total = 0;
        for (int k = 0; k < 5; k++) {
            int count = counts[k];
            if (count == 0) {
                return false;
            }
            total += count;
        }
        if (total < 7) {
            return false;
        }
        float moduleSize = total / 7.0f;
        // The diagonal tolerance is looser, about three quarters of a module. With a total of 14
        // (module 2), outer runs of 1 to 3 pass and center runs of 2 to 10 pass.
        float maxVariance = moduleSize / 1.333f;
        if (Math.abs(moduleSize - counts[0]) >= maxVariance || Math.abs(moduleSize - counts[1]) >= maxVariance || Math.abs((3.0f * moduleSize) - counts[2]) >= 3.0f * maxVariance || Math.abs(moduleSize - counts[3]) >= maxVariance || Math.abs(moduleSize - counts[4]) >= maxVariance) {
            return false;
        }
        // The module size is taken from the horizontal sighting; a total of 14 gives 2.
        float estimatedModuleSize = stateCountTotal / 7.0f;
        int size = this.possibleCenters.size();
        for (int position = 0; position < size; position++) {
            SizedPoint center = (SizedPoint) this.possibleCenters.get(position);
            float centerSize = center.moduleSize;
            float x = center.x;
            float y = center.y;
            // The new center is merged into the first entry within one module on both axes, as
            // long as the sizes differ by at most 1 or by at most the stored size; later entries
            // are not examined.
            if (Math.abs(centerI - y) <= estimatedModuleSize && Math.abs(centerJ - x) <= estimatedModuleSize) {
                float difference = Math.abs(estimatedModuleSize - centerSize);
                if (difference <= 1.0f || difference <= centerSize) {
                    // Average the new sighting into the existing center
                    int count = center.count;
                    int newCount = count + 1;
                    float oldWeight = count;
                    float newWeight = newCount;
                    // Count-weighted running average. Example: an entry with count 2 at x=10 and a
                    // new x of 13 become (10*2+13)/3 = 11, with count 3.
                    float combinedSize = (oldWeight * center.moduleSize + estimatedModuleSize) / newWeight;
                    this.possibleCenters.set(position, new SizedPoint(newCount, (x * oldWeight + centerJ) / newWeight, (y * oldWeight + centerI) / newWeight, combinedSize));
                    return true;
                }
            }
        }
        // Only brand-new centers reach the callback; merges do not notify.
        SizedPoint newCenter = new SizedPoint(1, centerJ, centerI, estimatedModuleSize);
        this.possibleCenters.add(newCenter);
        ResultPointCallback resultPointCallback = this.resultPointCallback;
        if (resultPointCallback != null) {
            resultPointCallback.onPointFound(newCenter);
        }
        return true;
    }

    /**
     * True when at least three centers have been sighted twice or more and the module sizes spread
     * by no more than 5 percent of the confirmed total.
     */
    public final boolean haveConsistentConfirmedCenters() {
        int size = this.possibleCenters.size();
        float totalDeviation = 0.0f;
        int confirmedCount = 0;
        float totalModuleSize = 0.0f;
        for (int i = 0; i < size; i++) {
            SizedPoint sizedPoint = (SizedPoint) this.possibleCenters.get(i);
            if (sizedPoint.count >= 2) {
                confirmedCount++;
                totalModuleSize += sizedPoint.moduleSize;
            }
        }
        if (confirmedCount < 3) {
            return false;
        }
        // The average divides the confirmed sizes by the size of the whole list, and the deviation
        // below is summed over every entry, including unconfirmed ones. Example: exactly three
        // entries, all confirmed at size 2, give an average of 2, a deviation of 0 and a true
        // result.
        float average = totalModuleSize / size;
        for (int i = 0; i < size; i++) {
            totalDeviation += Math.abs(((SizedPoint) this.possibleCenters.get(i)).moduleSize - average);
        }
        return totalDeviation <= totalModuleSize * 0.05f;
    }

    /**
     * Returns the square of the distance without a square root, which is enough to compare
     * distances.
     */
    public static double squaredDistance(SizedPoint first, SizedPoint second) {
        double dx = first.x - second.x;
        double dy = first.y - second.y;
        return dy * dy + dx * dx;
    }
}
