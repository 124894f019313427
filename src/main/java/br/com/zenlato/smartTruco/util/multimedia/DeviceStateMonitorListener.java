/*
 * Callbacks that DeviceStateMonitor uses to report foreground, silent-mode and call-state changes,
 * each passing the new state.
 */
package br.com.zenlato.smartTruco.util.multimedia;

public interface DeviceStateMonitorListener {
    void onApplicationOpenChanged(boolean isApplicationOpened);

    void onSilentModeChanged(boolean isSilentMode);

    void onCallStateChanged(boolean isInCall);
}
