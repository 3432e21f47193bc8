package com.evvador.activities;

/**
 * Screens that use the volume keys (MyAppCompatActivity hands them the key code).
 */
public interface VolumeHandlerInterface {
    void _handleVolume(int keyCode);
}
