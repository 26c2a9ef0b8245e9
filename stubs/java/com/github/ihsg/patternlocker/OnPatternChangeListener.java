/*
 * Stand-in for PatternLocker's listener (com.github.ihsg:PatternLocker, JitPack only, not served
 * here): the callbacks a PatternLockerView gives while a pattern is drawn. Cells are numbered 0-8,
 * row by row.
 */
package com.github.ihsg.patternlocker;

import java.util.List;

public interface OnPatternChangeListener {
    /** A finger went down on the grid: a new pattern starts. */
    void onStart(PatternLockerView view);

    /** A new cell joined the pattern. */
    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    /** The finger was lifted: the pattern is complete. */
    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    /** The drawn pattern was wiped from the grid. */
    void onClear(PatternLockerView view);
}
