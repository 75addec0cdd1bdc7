/*
 * The toString of each name goes to the game beside a numeric code chosen by the caller, such as
 * LOGIN_FAILED with 2.
 */
package com.soltaza.wrapper;

/**
 * The names of the results that the wrapper hands to the game with their numeric codes.
 */
public enum HJResultCode {
    INIT_SUCCESS, INIT_FAILED, LOGIN_SUCCESS, LOGIN_FAILED, LOGOUT_SUCCESS, LOGOUT_FAILED,
    EXIT_GAME, CONTINUE_GAME, PAY_SUCCESS, PAY_FAILED, PAY_CANCEL
}
