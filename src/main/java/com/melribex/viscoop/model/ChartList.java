/*
 * A mutable holder of a chart's year, month and week; each stays 0 until its setter runs, and
 * nothing checks their ranges.
 */
package com.melribex.viscoop.model;

/**
 * One chart date of the ranking pager; not JSON.
 */
public class ChartList {
    private int year;
    private int month;
    private int week;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
