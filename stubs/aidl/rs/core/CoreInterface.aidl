// Replacement for the core app's client interface (rs.core), with only the methods this app calls.
package rs.core;

interface CoreInterface {
    byte[] readFile(String extension, String path);
    String getDeviceModel();
    boolean isExtensionsLoaded();
    String getExtensions();
    String getDeviceId();
    String availableDevices();
    void reloadExtensions();
    boolean isDeviceEnable(String device);
    void setDeviceEnabled(String device, boolean on);
    void unloadExtension(String name);
    void showExtensionSettings(String name);
}
