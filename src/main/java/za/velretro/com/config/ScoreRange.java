/*
 * Pairs a range value with a minimum score, and orders ranges by that score from lowest to
 * highest.
 */
package za.velretro.com.config;

public final class ScoreRange implements
    Comparable
{
    private int minimumScore;
    private String rangeValue;

    public ScoreRange(String s, int i)
    {
        rangeValue = s;
        minimumScore = i;
    }

    public int compareTo(Object obj)
    {
        return compareTo((ScoreRange)obj);
    }

    public int compareTo(ScoreRange scorerange)
    {
        if(equals(scorerange))
            return 0;
        // The same instance gives 0 via equals, which is Object identity here. Otherwise 40
        // against 60 gives -1, 60 against 40 gives 1, and two equal scores give 0.
        return minimumScore >= scorerange.minimumScore ? ((int) (minimumScore > scorerange.minimumScore ? 1 : 0)) : -1;
    }

    public int getMinimumScore()
    {
        return minimumScore;
    }

    public String getRangeValue()
    {
        return rangeValue;
    }

}
