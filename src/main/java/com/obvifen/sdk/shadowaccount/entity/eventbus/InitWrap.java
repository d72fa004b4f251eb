package com.obvifen.sdk.shadowaccount.entity.eventbus;

/**
 * 初始化消息事件
 * <p>
 */
public class InitWrap {
}
