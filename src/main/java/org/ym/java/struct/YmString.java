/*
 * Two static String helpers: a null-safe length and a whole-string regex match.
 */
package org.ym.java.struct;

public class YmString {

  // 字符串长度，null 为 0
  public static int length(String s) {
    return s == null ? 0 : s.length();
  }

  // 整串是否匹配正则
  public static boolean match(String s, String regex) {
    return s.matches(regex);
  }
}
