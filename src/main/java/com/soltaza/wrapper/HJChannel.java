/*
 * Ties each supported channel to the code string the HJ server uses for it; for CHANNEL_UC,
 * getCode returns "uc".
 */
package com.soltaza.wrapper;

/**
 * The channels that a wrapper drives, with the code that the HJ server knows each one by.
 */
public enum HJChannel {
    CHANNEL_UC("uc");

    private final String code;

    HJChannel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
