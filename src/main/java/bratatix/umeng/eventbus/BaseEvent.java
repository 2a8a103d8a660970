/*
 * Empty base type for events; it declares no fields or methods.
 */
package bratatix.umeng.eventbus;

public class BaseEvent {
}
