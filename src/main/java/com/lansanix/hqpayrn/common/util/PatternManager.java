package com.lansanix.hqpayrn.common.util;

import com.lansanix.hqpayrn.common.prefs.SharedPrefs;

import java.util.List;

/**
 * Judges the gesture patterns drawn on the lock screens: records a new pattern (drawn twice, then
 * saved in the preferences) and checks a drawn pattern against the saved one, with a limited number
 * of tries.
 */
public final class PatternManager {
    private static final String PATTERN_KEY = "gesture_pattern";
    private static final int MIN_SIZE = 4;
    private static final int MAX_TIMES = 5;

    private String message = "";
    private boolean isOk;
    private boolean isFinished;
    private String firstPattern;
    private int times;

    /** A new pattern: the first draw is kept, the second must repeat it; then it is saved. */
    public void recordPattern(List<Integer> hitIndexList) {
        isOk = false;
        isFinished = false;
        if (hitIndexList == null || hitIndexList.size() < MIN_SIZE) {
            firstPattern = null;
            message = "至少连接" + MIN_SIZE + "个点，请重新绘制";
            return;
        }
        String pattern = toPatternString(hitIndexList);
        if (firstPattern == null) {
            firstPattern = pattern;
            message = "请再次绘制解锁图案";
            isOk = true;
            return;
        }
        if (firstPattern.equals(pattern)) {
            SharedPrefs.companion.requireInstance().putString(PATTERN_KEY, pattern);
            message = "手势解锁图案设置成功！";
            isOk = true;
            isFinished = true;
        } else {
            firstPattern = null;
            message = "与上次绘制不一致，请重新绘制";
        }
    }

    /** Checks a draw against the saved pattern; after MAX_TIMES wrong draws the check has failed. */
    public void checkPattern(List<Integer> hitIndexList) {
        isOk = false;
        String saved = SharedPrefs.companion.requireInstance().getNonNullString(PATTERN_KEY, "");
        if (hitIndexList != null && !saved.isEmpty() && saved.equals(toPatternString(hitIndexList))) {
            message = "解锁成功！";
            isOk = true;
            isFinished = true;
            return;
        }
        times++;
        if (times >= MAX_TIMES) {
            message = "认证失败";
            isFinished = true;
        } else {
            message = "密码错误，还剩" + (MAX_TIMES - times) + "次机会";
        }
    }

    public boolean isPatternOk() {
        return isOk;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getMessage() {
        return message;
    }

    private static String toPatternString(List<Integer> hitIndexList) {
        StringBuilder builder = new StringBuilder();
        for (Integer index : hitIndexList) {
            builder.append(index);
        }
        return builder.toString();
    }
}
