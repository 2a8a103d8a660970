package brileno.forzadata.com.brileno_patient.event;

import bratatix.umeng.eventbus.BaseEvent;

/**
 * 刷新班级详情
 */
public class ClassesDetailRefreshEvent extends BaseEvent {
}
