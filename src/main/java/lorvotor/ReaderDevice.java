/*
 * Device with an address, a name and an enabled flag that starts false and changes only through
 * setEnabled.
 */
package lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

public class ReaderDevice extends Device {

    private boolean enabled;

    public ReaderDevice(String address, String name) {
        super(address, name);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
