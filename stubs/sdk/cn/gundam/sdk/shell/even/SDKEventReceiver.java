/*
 * Stand-in for a type of the channel SDK, which can't run here: only what the wrapper uses.
 */
package cn.gundam.sdk.shell.even;

/**
 * Its @Subscribe(event = N) methods receive the SDK's events.
 */
public abstract class SDKEventReceiver {
}
