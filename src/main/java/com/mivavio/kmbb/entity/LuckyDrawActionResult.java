/*
 * Public-field holder for prizeName, prizeImg, attach_id and luckNum, with no behaviour.
 */
package com.mivavio.kmbb.entity;

// 点击一次抽奖出片接口
public class LuckyDrawActionResult {

    public String prizeName;
    public String prizeImg;
    public int attach_id;
    public int luckNum;
}
