/*
 * Gson-mapped chart record holding three date strings, two Integer criteria and a list of
 * ChartUser entries, each bound to a same-named JSON key. The class only stores what the parser or
 * setters give it; no dates are parsed and no values are checked here.
 */
package com.melribex.viscoop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChartDetail {

    /**
     * Dates stay raw strings in whatever format the JSON holds.
     */
    @SerializedName("criterionDate")
    @Expose
    private String criterionDate;
    /**
     * Integer rather than int, so a missing key yields null, not 0.
     */
    @SerializedName("criterionDay")
    @Expose
    private Integer criterionDay;
    @SerializedName("criterionTime")
    @Expose
    private Integer criterionTime;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    /**
     * Starts null and stays null when the JSON has no "list" key, so check before iterating.
     * setList stores the caller's list reference as given, so later changes to that list show
     * here.
     */
    @SerializedName("list")
    @Expose
    private List<ChartUser> list = null;

    public String getCriterionDate() {
        return criterionDate;
    }

    public void setCriterionDate(String criterionDate) {
        this.criterionDate = criterionDate;
    }

    public Integer getCriterionDay() {
        return criterionDay;
    }

    public void setCriterionDay(Integer criterionDay) {
        this.criterionDay = criterionDay;
    }

    public Integer getCriterionTime() {
        return criterionTime;
    }

    public void setCriterionTime(Integer criterionTime) {
        this.criterionTime = criterionTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public List<ChartUser> getList() {
        return list;
    }

    public void setList(List<ChartUser> list) {
        this.list = list;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

}
