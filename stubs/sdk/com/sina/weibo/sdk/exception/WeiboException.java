// 新浪微博 SDK 的替身：授权出错（替身不会出错）
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
