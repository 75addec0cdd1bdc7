/*
 * Stand-in for a type of the channel SDK, which can't run here: only what the wrapper uses.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
