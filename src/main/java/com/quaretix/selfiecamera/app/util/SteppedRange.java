/*
 * Evenly spaced integers from start toward end: index i gives start + i*step, rounded. count is
 * the number of whole steps that fit, plus one.
 */
package com.quaretix.selfiecamera.app.util;

public class SteppedRange implements Range {

  private float step = 1;
  private int start;
  private int end;
  private int count;
  private int middle;

  public SteppedRange(int start, int end, float step) {
    this.start = start;
    this.end = end;
    this.step = step;
    // For example, 0..10 with step 2.5 gives 5 values: 0, 3, 5, 8, 10. Step 3 gives 4.33, which
    // truncates to 4 values ending at 9.
    this.count = (int) ((this.end - this.start) / this.step + 1);
    this.middle = (count - 1) / 2;
  }

  public SteppedRange() {
    this(0, 9, 1);
  }

  @Override public int valueAt(int relative) {
    if (relative < 0 || relative >= getCount()) {
      // Any index outside 0..count-1 gives -1.
      return -1;
    }

    return round(start + relative * step);
  }

  private int round(float f) {
    // rounds half away from zero
    return (int) (f + ((f < 0) ? -0.5d : 0.5d));
  }

  public int getCount() {
    return count;
  }

  @Override public int getMaxIndex() {
    return count - 1;
  }
}
