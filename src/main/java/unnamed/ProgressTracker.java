/*
 * Maps a byte count against a total onto a percent within a start..end range. With the default
 * range of 100..100, getProgress reports 100 until setRange is called.
 */
package unnamed;

public final class ProgressTracker {

    private long totalSize = 0;
    private long bytesDone = 0;
    private int endPercent = 100;
    private int startPercent = 100;

    public final void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final long getProgress() {
        long retVal = startPercent;
        if (totalSize > 0) {
            long val;
            // For example, with range 20..80 and 600 of 1200 bytes, 50% scales to 20 + 50 * 60 /
            // 100 = 50. A total of 0 returns start.
            val = (bytesDone * 100) / totalSize;
            if (val > 100) {
                val = 100;
            }
            // scale the completed share into the start..end percent range
            retVal += ((val * (endPercent - startPercent)) / 100);
        }
        return retVal;
    }

    public final void reset() {
        this.totalSize = 0;
        this.bytesDone = 0;
        this.endPercent = 100;
        this.startPercent = 100;
    }

    public final void setRange(int start, int end) {
        if (start < 0) {
            start = 0;
        }
        if (end > 100) {
            end = 100;
        }
        this.startPercent = start;
        this.endPercent = end;
    }
}
