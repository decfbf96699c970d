// Stand-in for codbking's DateType: the parts of a date the dialog picks, with the pattern the
// dialog shows the date in unless setMessageFormat gives another.
package com.codbking.widget.bean;

public enum DateType {
    /** Year, month and day. */
    TYPE_YMD("yyyy-MM-dd");

    public final String pattern;

    DateType(String pattern) {
        this.pattern = pattern;
    }
}
