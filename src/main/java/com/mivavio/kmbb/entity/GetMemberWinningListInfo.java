package com.mivavio.kmbb.entity;

public class GetMemberWinningListInfo {
    /**
     * winning_date is kept as text, not as a parsed date.
     */
    public String prize_name;
    public String prize_img_url;
    public String winning_date;
}
