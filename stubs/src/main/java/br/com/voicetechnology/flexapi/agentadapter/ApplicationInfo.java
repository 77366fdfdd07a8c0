package br.com.voicetechnology.flexapi.agentadapter;

/**
 * Stand-in for the CTI client library (the real one can't be had): what the application tells the
 * CTI server when it connects: its device, number and version.
 */
public class ApplicationInfo {

    private final Device device = new Device();
    private int number;
    private String version;

    public Device getDevice() {
        return device;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The device (extension) the application acts for. */
    public static class Device {

        private String ramal;

        public String getRamal() {
            return ramal;
        }

        public void setRamal(String ramal) {
            this.ramal = ramal;
        }
    }
}
