package com.easemob.chat;

// 环信 EaseMob SDK 的替身：消息内容
public abstract class MessageBody {
}
