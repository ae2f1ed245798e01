// Stand-in for the PinLockView library's PinLockListener (no registry serves the library):
// only the members the app calls.
package com.andrognito.pinlockview;

public interface PinLockListener {

    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
