package brileno.forzadata.com.brileno_patient.event;

import bratatix.umeng.eventbus.BaseEvent;

/**
 * 刷新消息列表
 */
public class MessageListRefreshEvent extends BaseEvent {
}
