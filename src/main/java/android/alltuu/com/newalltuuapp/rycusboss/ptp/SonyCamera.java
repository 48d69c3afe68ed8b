/*
 * Adapts the generic PTP camera to Sony devices over a USB connection. Opening a session queues a
 * Sony-specific open action. Once the session is open, the device-reported and extra property
 * codes are merged, a fixed set of mappings is registered, and descriptor reads are queued for the
 * relevant codes. A thread started by queueSonyEventCheck reads the connection in a loop and
 * counts each pass; queueEventCheck queues a Sony event action only after more than five passes.
 * Closing the session ends that loop and resets the static event state shared with
 * SonyEventAction.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetDevicePropDescCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony.SonyEventAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony.SonyOpenSessionAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.DevicePropDesc;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SonyCamera extends PtpCamera {

    String TAG = "SonyCamera";
    private Set<Integer> supportedOperations;
    /**
     * Extra property codes merged with the device-reported ones in onSessionOpened; it starts
     * empty, so by default it adds nothing.
     */
    private int[] vendorPropCodes = new int[0];

    /**
     * Kept as the concrete type so the polling thread can call its packet-size and Sony bulk-read
     * methods.
     */
    private PtpUsbConnection ptpUsbConnection;

    /**
     * Set by queueSonyEventCheck and cleared by onSessionClosed from another thread; volatile so
     * the polling loop sees the clear and exits.
     */
    private volatile boolean startEvent = true;

    public SonyCamera(PtpUsbConnection connection, Camera.CameraListener l, Camera.WorkerListener workerListener){
        super(connection, l, workerListener);
        histogramSupported = false;
        Log.d(TAG, "SonyCamera");
        ptpUsbConnection = connection;
    }

    /**
     * Receives the merged set from onSessionOpened, so a code reported twice is queued only once
     * by the loop below.
     */
    private void onPropertyCodesReceived(Set<Integer> properties) {


        // Queued ahead of the other codes and regardless of whether this code is mapped.
        if (properties.contains(20493)) {
            queue.add(new GetDevicePropDescCommand(this, 20493));
        }

        Log.d(TAG, "onPropertyCodesReceived");

        // virtual property id -> Sony device property code
        addPropertyMapping(2, 20487);

        addPropertyMapping(3, 20495);

        addPropertyMapping(4, 20485);

        addPropertyMapping(5, 20494);

        addPropertyMapping(6, 20481);

        addPropertyMapping(9, 20490);
        addPropertyMapping(11, 20491);
        addPropertyMapping(12, 20508);
        addPropertyMapping(16, 20496);

        // The mappings above must be registered before this loop, because it only queues codes
        // already in ptpToVirtualProperty or ptpInternalProperties; any reported code outside both
        // gets no descriptor read.
        for (int p : properties) {
            if (ptpToVirtualProperty.containsKey(p) || ptpInternalProperties.contains(p)) {
                queue.add(new GetDevicePropDescCommand(this, p));
            }
        }
    }

    @Override
    public void onSessionOpened() {
        super.onSessionOpened();
        IxvebexUtils.IxvebexLoggerD("SonyInfo", "onSessionOpened");
        IxvebexUtils.IxvebexLoggerD("SonyInfo","getProductId-->"+ getProductId());
        ToastUtils.showShort("索尼相机已成功开启");
        Set<Integer> properties = new HashSet<>();
        // deviceInfo or its property list may be null, and then only vendorPropCodes are used.
        if (deviceInfo != null && deviceInfo.devicePropertiesSupported != null) {
            for (int i = 0; i < deviceInfo.devicePropertiesSupported.length; i++) {
                properties.add(deviceInfo.devicePropertiesSupported[i]);
            }
        }
        for (int i = 0; i < vendorPropCodes.length; i++) {
            properties.add(vendorPropCodes[i]);
        }
        onPropertyCodesReceived(properties);
        IxvebexUtils.IxvebexLoggerD("SonyInfo","开始监听索尼相机事件");
        ToastUtils.showShort("开始监听索尼相机事件");
    }

    @Override
    protected void openSession() {
        Log.d(TAG, "openSession");
        ToastUtils.showShort("索尼相机openSession");
        // The session is opened by the queued Sony action rather than directly here.
        queue.add(new SonyOpenSessionAction(this));
    }


    @Override
    public void onSessionClosed() {
        super.onSessionClosed();
        // The polling thread stops after its current read, which can wait up to 500 ms; the static
        // SonyEventAction fields are reset so a later session starts fresh.
        startEvent = false;
        SonyEventAction.readPhoto = false;
        SonyEventAction.notRequest = false;
        SonyEventAction.count = 0;
    }

    @Override
    public void queueSonyEventCheck() {
            // Resetting the counter makes queueEventCheck hold back again until this new loop has
            // done more than five passes.
            startEvent = true;
            SonyEventAction.count = 0;
            // polls the Sony event endpoint until the session is closed
            new Thread(){
                @Override
                public void run() {
                    while (startEvent) {
                        // Each pass allocates a fresh buffer sized to the larger of the two packet
                        // sizes but reads at most one IN packet, waiting up to 500 ms.
                        int maxProbeEventSize = ptpUsbConnection.getMaxPacketInSize();
                        ByteBuffer byteBuffer2 = ByteBuffer.allocate(Math.max(ptpUsbConnection.getMaxPacketInSize(), ptpUsbConnection.getMaxPacketOutSize()));
                        byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
                        ((Buffer) byteBuffer2).position(0);
                        int probeResult = ptpUsbConnection.bulkSonyTransferIn(byteBuffer2.array(), maxProbeEventSize, 500);
                        // A zero or negative result, such as a timeout, is counted below but not
                        // logged.
                        if (probeResult > 0) {
                            PacketUtil.logHexdump("SonyInfo", byteBuffer2.array(), 16);
                            // Takes the two bytes at offset 6 and joins the second and third
                            // space-separated tokens of their hex dump into one code string.
                            String codeStr = PacketUtil.hexDumpToString(byteBuffer2.array(), 6, 2);
                            codeStr = codeStr.split(" ")[1] + codeStr.split(" ")[2];
                                IxvebexUtils.IxvebexLoggerD("SonyInfo","开始打印 code --> "+codeStr);
                        }
                        // Every pass is counted, whether or not data arrived; this is the counter
                        // queueEventCheck tests.
                        SonyEventAction.count++;
                    }
                }
            }.start();
    }

    @Override
    protected void queueEventCheck() {
        // Example: after six polling passes count is 6, so each check queues a SonyEventAction;
        // with a count of 5 or less nothing is queued.
        if (SonyEventAction.count > 5) {
            queue.add(new SonyEventAction(this));
        }
    }

    @Override
    public void onPropertyChanged(int property, int value, int type) {
        super.onPropertyChanged(property, value, type);
        Log.d(TAG, "onPropertyChanged");
    }

    @Override
    public void onPropertyDescChanged(int property, DevicePropDesc desc) {
        super.onPropertyDescChanged(property, desc);
        Log.d(TAG, "onPropertyDescChanged");
    }

    @Override
    public void onDeviceBusy(PtpAction action, boolean requeue) {
        super.onDeviceBusy(action, requeue);
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> operations) {
        // Stored as given and read by hasSupportForOperation.
        supportedOperations = operations;
        Log.d(TAG, "onOperationCodesReceived");
    }

    @Override
    protected boolean isBulbCurrentShutterSpeed() {
        return false;
    }

    public void onEventObjectAdded(int objectHandle) {
        Log.d(TAG, "onEventObjectAdded");
    }

    /**
     * Requires onOperationCodesReceived to have run first, since supportedOperations is unset
     * until then.
     */
    public boolean hasSupportForOperation(int operation) {
        Log.d(TAG, "hasSupportForOperation");
        return this.supportedOperations.contains(operation);
    }

    /**
     * Reports every property as not settable.
     */
    @Override
    public boolean isSettingPropertyPossible(int property) {
        return false;
    }

    /**
     * A fixed value, not read from the connected device.
     */
    @Override
    public Integer getVendorId() {
        return 1356;
    }

    @Override
    public void focus() {}

    @Override
    public void setLiveView(boolean enabled) {}

    @Override
    public void getLiveViewPicture(LiveViewData reuse) {}

    @Override
    public void setLiveViewAfArea(float posx, float posy) {}

    @Override
    public List<FocusPoint> getFocusPoints() {
        return null;
    }

    @Override
    public void driveLens(int driveDirection, int pulses) {}

}
