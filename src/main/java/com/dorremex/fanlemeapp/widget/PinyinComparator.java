/*
 * Sorts members into the same section order the SideBar index shows, using the one-letter string
 * in reserved2.
 */
package com.dorremex.fanlemeapp.widget;

import com.dorremex.fanlemeapp.model.MemberInfo;

import java.util.Comparator;

/**
 * Orders members by their section letter (reserved2): "☆" first, then A to Z, "#" last.
 */
public class PinyinComparator implements Comparator<MemberInfo> {

    @Override
    public int compare(MemberInfo o1, MemberInfo o2) {
        // Members of one letter compare equal, so a stable sort keeps their order.
        if (o1.reserved2.equals(o2.reserved2))
            return 0;
        // '☆' and '#' are handled first because plain char order would put '#' before 'A' and '☆'
        // after 'Z'.
        if ("☆".equals(o1.reserved2) || "#".equals(o2.reserved2))
            return -1;
        if ("#".equals(o1.reserved2) || "☆".equals(o2.reserved2))
            return 1;
        return o1.reserved2.compareTo(o2.reserved2);
    }
}
