/*
 * Public-field holder for the content, imgpath, title and url strings, with no behaviour.
 */
package com.mivavio.kmbb.entity;

public class GetInviteShareContentInfo {
    public String content;
    public String imgpath;
    public String title;
    public String url;
}
