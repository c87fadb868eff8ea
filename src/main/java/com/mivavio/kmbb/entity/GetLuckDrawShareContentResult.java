/*
 * Public-field holder for the content, img, title and url strings, with no logic.
 */
package com.mivavio.kmbb.entity;

// 获取分享信息接口returnl类
public class GetLuckDrawShareContentResult {

  public String content;
  public String img;
  public String title;
  public String url;
}
