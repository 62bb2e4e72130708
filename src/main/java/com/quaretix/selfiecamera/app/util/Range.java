/*
 * Maps an index to a value; valid indices run from 0 to getMaxIndex.
 */
package com.quaretix.selfiecamera.app.util;

public interface Range {
  int valueAt(int position);

  int getMaxIndex();
}
