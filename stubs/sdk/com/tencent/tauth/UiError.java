// QQ 互联 SDK 的替身：错误信息（替身不会出错）
package com.tencent.tauth;

public class UiError {
}
