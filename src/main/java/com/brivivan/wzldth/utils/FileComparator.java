/*
 * Orders files newest first by modification time; files with equal times are ordered by name in
 * descending order.
 */
package com.brivivan.wzldth.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 录音文件排序：新的在前
 */
public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        long m1 = f1.lastModified();
        long m2 = f2.lastModified();
        if (m1 != m2) {
            return m1 > m2 ? -1 : 1;
        }
        return f2.getName().compareTo(f1.getName());
    }
}
