/*
 * Row model for a multi-type list: each row carries one of four type codes returned by
 * getItemType, plus either a section title or a Team, depending on which constructor built it.
 */
package com.caldalix.qinliangmall.ui.user.itemtype;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.qinliangmall.bean.Team;

public class TeamMultipleItem implements MultiItemEntity {

    public static final int TYPE_TEAM_1 = 1;
    public static final int TYPE_TEAM_2 = 2;
    public static final int TYPE_TEAM_3 = 3;
    public static final int TYPE_TEAM_4 = 4;

    private int itemTypes;
    private Team team;
    /**
     * Stays null when the Team constructor is used, as team does for the title constructor; the
     * setters can fill either one later.
     */
    private String title;

    public TeamMultipleItem(int itemTypes) {
        this.itemTypes = itemTypes;
    }

    public TeamMultipleItem(int itemTypes,String title) {
        this.itemTypes = itemTypes;
        this.title = title;
    }

    public TeamMultipleItem(int itemTypes, Team team) {
        this.itemTypes = itemTypes;
        this.team = team;
    }

    @Override
    public int getItemType() {
        return itemTypes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }
}
