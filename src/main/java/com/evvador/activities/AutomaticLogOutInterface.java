package com.evvador.activities;

/**
 * Screens that log the operator out after the AUTOMATIC_LOGOUT delay without a touch.
 * MyAppCompatActivity posts _logIn() once the delay has passed.
 */
public interface AutomaticLogOutInterface {
    void _logIn();
}
