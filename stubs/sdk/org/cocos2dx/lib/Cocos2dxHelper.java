/*
 * Stand-in for the Cocos2d-x engine, which isn't rebuilt here: there is no GL thread, so the task
 * runs at once.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /**
     * The engine queues this task for the GL thread and returns before it runs; here the task runs
     * on the caller's thread, before this method returns.
     */
    public static void runOnGLThread(Runnable task) {
        task.run();
    }
}
