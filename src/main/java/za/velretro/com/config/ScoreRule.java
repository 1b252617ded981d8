/*
 * Holds a minimum threshold, its unit and a minimum score, and orders rules by minScore alone.
 */
package za.velretro.com.config;

public final class ScoreRule implements Comparable {
    private int minScore;
    private float minThreshold;
    private MetricUnit unit;

    ScoreRule(float minThreshold, int minScore, MetricUnit unit) {
        this.minThreshold = minThreshold;
        this.minScore = minScore;
        this.unit = unit;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return compareTo((ScoreRule) obj);
    }

    /**
     * With no equals override, the first test is reference identity. Otherwise scores 50 and 70
     * give -1, and equal scores give 0 whatever the thresholds and units.
     */
    public final int compareTo(ScoreRule scoreRule) {
        if (equals(scoreRule)) {
            return 0;
        }
        if (this.minScore < scoreRule.minScore) {
            return -1;
        }
        return this.minScore > scoreRule.minScore ? 1 : 0;
    }

    public final int getMinScore() {
        return this.minScore;
    }

    public final float getMinThreshold() {
        return this.minThreshold;
    }

    public final MetricUnit getUnit() {
        return this.unit;
    }
}
