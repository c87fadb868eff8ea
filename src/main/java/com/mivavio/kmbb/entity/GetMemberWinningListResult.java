/*
 * Public-field holder pairing a winningList of GetMemberWinningListInfo with a pageCount.
 */
package com.mivavio.kmbb.entity;

import java.util.List;

public class GetMemberWinningListResult {

    public List<GetMemberWinningListInfo> winningList;
    public int pageCount;

}
