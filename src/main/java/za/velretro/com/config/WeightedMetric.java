/*
 * Pairs a metric type with a float weight and a grade list that starts empty. getGradeList returns
 * the field itself, so callers fill the list in place.
 */
package za.velretro.com.config;

import java.util.ArrayList;

public final class WeightedMetric
{
    private ArrayList gradeList = new ArrayList();
    private MetricType type;
    private float weight;

    WeightedMetric(MetricType type, float weight)
    {
        this.type = type;
        this.weight = weight;
    }

    public final ArrayList getGradeList()
    {
        return gradeList;
    }

    public final MetricType getType()
    {
        return type;
    }

    public final float getWeight()
    {
        return weight;
    }
}
