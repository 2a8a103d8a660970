package brileno.forzadata.com.brileno_patient.event;

import bratatix.umeng.eventbus.BaseEvent;

/**
 * 刷新幼园详情
 */
public class KindergartonDetailRefreshEvent extends BaseEvent {
}
