/*
 * Wraps a single public int, luck_num, and has no behaviour.
 */
package com.mivavio.kmbb.entity;

public class GetMemberLuckNumResult {
    public int luck_num;
}
