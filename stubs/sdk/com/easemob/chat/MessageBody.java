// 环信 EaseMob SDK 的替身：消息内容
package com.easemob.chat;

public abstract class MessageBody {
}
