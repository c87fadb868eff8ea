/*
 * Public-field holder for the prize_name, prize_img_url and winning_date strings, with nothing
 * else.
 */
package com.mivavio.kmbb.entity;

public class GetMemberWinningListInfo {
    public String prize_name;
    public String prize_img_url;
    public String winning_date;
}
