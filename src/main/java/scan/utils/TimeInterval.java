/*
 * Holds a start and end time as doubles and orders intervals by start time, breaking ties by end
 * time.
 */
package scan.utils;

public class TimeInterval implements Comparable<TimeInterval>
{
    private double tStart;
    private double tEnd;

    public TimeInterval() {
        this.tStart = 0.0;
        this.tEnd = 0.0;
    }

    public TimeInterval(double tStart, double tEnd) {
        this.tStart = tStart;
        this.tEnd = tEnd;
    }

    public double gettStart() {
        return tStart;
    }

    public void settStart(double tStart) {
        this.tStart = tStart;
    }

    public double gettEnd() {
        return tEnd;
    }

    public void settEnd(double tEnd) {
        this.tEnd = tEnd;
    }

    /**
     * Returns 0 only when both start and end match, e.g. [1,3] sorts before [1,5], which sorts
     * before [2,2].
     */
    @Override
    public int compareTo(TimeInterval t) {
        if(this.tStart < t.tStart)
            return -1;
        else if(this.tStart == t.tStart) {
            if (this.tEnd < t.tEnd)
                return -1;
            else if(this.tEnd == t.tEnd)
                return 0;
            else
                return 1;
        }else
            return 1;
    }

    @Override
    public String toString()
    {
        return "TimeInterval{" +
                "tStart=" + tStart +
                ", tEnd=" + tEnd +
                '}';
    }
}
