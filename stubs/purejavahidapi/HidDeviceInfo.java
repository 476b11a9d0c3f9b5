/*
 * Stand-in for the PureJavaHidApi library and its boards: one entry of the hid.devices list.
 */
package purejavahidapi;

public final class HidDeviceInfo {
    private final int vendorId;
    private final int productId;
    private final String serialNumber;
    private final String path;

    HidDeviceInfo(int vendorId, int productId, String serialNumber, String path) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.serialNumber = serialNumber;
        this.path = path;
    }

    public int getVendorId() {
        return this.vendorId;
    }

    public int getProductId() {
        return this.productId;
    }

    public String getSerialNumberString() {
        return this.serialNumber;
    }

    public String getPath() {
        return this.path;
    }
}
