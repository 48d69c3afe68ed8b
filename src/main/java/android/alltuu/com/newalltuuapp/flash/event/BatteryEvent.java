/*
 * Event carrying a battery level as a string, set by the constructor or setter, with no parsing or
 * range check.
 */
package android.alltuu.com.newalltuuapp.flash.event;

public class BatteryEvent {

    String currentBattery;

    public BatteryEvent(String currentBattery) {
        this.currentBattery = currentBattery;
    }

    public String getCurrentBattery() {
        return currentBattery;
    }

    public void setCurrentBattery(String currentBattery) {
        this.currentBattery = currentBattery;
    }
}
