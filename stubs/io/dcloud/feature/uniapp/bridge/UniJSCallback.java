package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's callback to a page (DCloud's uni-app SDK, not served): the host
 * hands the page's function in as this.
 */
public interface UniJSCallback {
    /**
     * Lacks invokeAndKeepAlive, which the real interface has.
     */
    void invoke(Object data);
}
