/*
 * Stand-in for a type of the channel SDK, which can't run here: only what the wrapper uses.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final int payWay;
    private final String payWayName;

    public OrderInfo(int payWay, String payWayName) {
        this.payWay = payWay;
        this.payWayName = payWayName;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }
}
