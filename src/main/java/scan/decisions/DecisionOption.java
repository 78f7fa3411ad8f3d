/*
 * Holds one candidate value for a decision and a distance score. Ordering is by that distance, so
 * sorting a list of options puts the nearest first.
 */
package scan.decisions;

public class DecisionOption implements Comparable<DecisionOption> {

    private final Object value;
    private Double distance;

    public DecisionOption(Object value) {
        this.value = value;
        // -1.0 marks a distance not yet set; it sorts ahead of any non-negative distance.
        this.distance = -1.0;
    }

    public Object getValue() {
        return value;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(DecisionOption other_option) {

        if (this.distance < other_option.distance) {
            return -1;
        } else if (this.distance.doubleValue() == other_option.distance.doubleValue()) {
            return 0;
        } else {
            return 1;
        }
    }

}
