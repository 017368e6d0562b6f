/*
 * Holds a type, a min and max level, and three levels keyed 0 to 2. Each level is stored as its
 * level value followed by the two entries of the matching row of ranges. ranges must have at least
 * three rows of two ints, or the constructor throws.
 */
package app.filter;

import java.util.HashMap;

public final class ScoreThresholds {
    public int type;
    public int minLevel;
    public int maxLevel;
    public HashMap<Integer, Integer[]> levels = new HashMap<>();

    public ScoreThresholds(int type, int firstLevel, int secondLevel, int thirdLevel, int[][] ranges, int minLevel, int maxLevel) {
        this.type = type;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.levels.put(0, new Integer[]{firstLevel, ranges[0][0], ranges[0][1]});
        this.levels.put(1, new Integer[]{secondLevel, ranges[1][0], ranges[1][1]});
        this.levels.put(2, new Integer[]{thirdLevel, ranges[2][0], ranges[2][1]});
    }
}
