/*
 * Measures elapsed time between tic and toc with System.nanoTime and reports it in seconds.
 */
package scan.utils;

public class Timer
{
    private long tStart;
    private long tEnd;

    public Timer() {
        this.tStart = 0;
        this.tEnd = 0;
    }

    public void reset()
    {
        this.tStart = 0;
        this.tEnd = 0;
    }

    public long tic()
    {
        this.tStart = System.nanoTime();
        return this.tStart;
    }

    /**
     * Converts nanoseconds to seconds, e.g. 1500000000 ns gives 1.5; tic must come first, since
     * tStart is 0 after construction or reset.
     */
    public double toc()
    {
        double elapsedTime;

        this.tEnd = System.nanoTime();
        elapsedTime = this.tEnd - this.tStart;

        return elapsedTime/1000000000;
    }

    public void printToc() {
        System.out.println("Elapsed time = " + this.toc() + "sec");
    }
}
