/*
 * Drives a PTP camera over USB through one daemon worker thread, which takes PtpAction objects off
 * a blocking queue and runs them one at a time. The worker passes itself in as the IO, which sends
 * a command container and any data container, then reads containers back until a response (type 3)
 * arrives. The public requests only enqueue actions, so callers return at once, and results come
 * back through listener callbacks made from inside those actions. Commands call back into the
 * camera to update the shared session flag and property maps. When the queue stays empty for
 * IDLE_MS with the session open, the worker enqueues an event check; a shutdown action sets
 * stopping, which ends the loop and closes the connection.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetDevicePropDescCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetObjectHandlesCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetObjectInfoCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetStorageIdsCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetStorageInfoCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetThumbCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.OpenSessionCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.SimpleCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.DeviceInfo;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.DevicePropDesc;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.StorageInfo;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A PTP camera on USB. Actions are queued and run one after another on a worker thread, which does the
 * USB container exchange for each command (IO.handleCommand). The constructor queues the session
 * opening (openSession) and starts the worker; while the queue is idle and the session open, the worker
 * asks for event checks (queueEventCheck).
 */
public abstract class PtpCamera implements Camera {

    /** Sends one command and hands it every container the camera answers with, up to the response. */
    public interface IO {
        /**
         * The worker thread implements this; on a send or read failure it logs and returns without
         * throwing, so callers tell success only from the command's response code or decoded
         * fields.
         */
        void handleCommand(Command command);
    }

    private static final String TAG = "PtpCamera";
    /**
     * Milliseconds allowed for each bulk transfer in or out, used by every connection call in
     * handleCommand and readContainer.
     */
    private static final int TIMEOUT = 5000;
    /**
     * Size of the first bulk-in read and the most asked for by each later read, so a longer
     * container is put together from several reads.
     */
    private static final int READ_CHUNK = 16384;
    /** How long the idle worker waits for an action before an event check. */
    private static final int IDLE_MS = 200;
    private static final int START_DELAY_MS = 100;

    protected final PtpUsbConnection connection;
    protected final Camera.CameraListener listener;
    protected final Camera.WorkerListener workerListener;
    /**
     * Unbounded and thread-safe: any thread may add, only the worker takes, so actions run in
     * insertion order, and a busy requeue goes to the back.
     */
    protected final LinkedBlockingQueue<PtpAction> queue = new LinkedBlockingQueue<>();
    protected DeviceInfo deviceInfo;
    protected boolean histogramSupported = true;
    protected boolean liveViewOpen;

    /** PTP property code -> virtual property id, and back. */
    protected final Map<Integer, Integer> ptpToVirtualProperty = new ConcurrentHashMap<>();
    protected final Map<Integer, Integer> virtualToPtpProperty = new ConcurrentHashMap<>();
    /** PTP properties the camera class keeps for itself (their descriptions are read too). */
    protected final Set<Integer> ptpInternalProperties = new HashSet<>();
    /**
     * Last known value of each PTP property code, mapped to a virtual id or not; the concurrent
     * map lets other threads read while the worker writes.
     */
    protected final Map<Integer, Integer> ptpProperties = new ConcurrentHashMap<>();
    /**
     * Last description received for each PTP code; it is stored before its current value is pushed
     * through onPropertyChanged.
     */
    protected final Map<Integer, DevicePropDesc> ptpPropertyDesc = new ConcurrentHashMap<>();

    /**
     * Created with the camera but started only at the end of the constructor, after the session
     * opening has been queued.
     */
    private final WorkerThread worker = new WorkerThread();
    /**
     * Starts at 0 and changes only inside the synchronized nextTransactionId.
     */
    private int transactionId;
    /**
     * Volatile because isSessionOpen may read it from any thread while the worker's idle branch
     * also checks it.
     */
    private volatile boolean sessionOpen;
    /**
     * Set only by the shutdown action on the worker; the loop tests it before each poll, so the
     * worker leaves right after that action returns.
     */
    private volatile boolean stopping;

    public PtpCamera(PtpUsbConnection connection, Camera.CameraListener listener, Camera.WorkerListener workerListener) {
        this.connection = connection;
        this.listener = listener;
        this.workerListener = workerListener;
        // Queued before worker.start(), so the session opening sits ahead of anything a subclass
        // constructor or caller adds later.
        openSession();
        worker.start();
    }

    // ---- session, device info, properties

    protected void openSession() {
        queue.add(new OpenSessionCommand(this));
    }

    /**
     * The post-increment hands out the old value: 0 first, then 1, 2 and so on; past
     * Integer.MAX_VALUE it wraps to negative values.
     */
    public synchronized int nextTransactionId() {
        return transactionId++;
    }

    public int getProductId() {
        return connection.getProductId();
    }

    @Override
    public Integer getVendorId() {
        return connection.getVendorId();
    }

    @Override
    public boolean isSessionOpen() {
        return sessionOpen;
    }

    /**
     * The flag is set before notifying, so a listener calling isSessionOpen sees true; from now on
     * the idle worker queues event checks.
     */
    public void onSessionOpened() {
        sessionOpen = true;
        listener.onCameraStarted(this);
    }

    /**
     * Cleared before notifying; once false, the idle worker stops queueing event checks.
     */
    public void onSessionClosed() {
        sessionOpen = false;
        listener.onCameraStopped(this);
    }

    /**
     * Called while GetDeviceInfoCommand decodes its data; the supported operation codes go into a
     * set, so duplicates collapse, e.g. [0x1001, 0x1001, 0x1002] gives {0x1001, 0x1002}.
     */
    public void onDeviceInfoReceived(DeviceInfo info) {
        deviceInfo = info;
        Set<Integer> operations = new HashSet<>();
        for (int op : info.operationsSupported) {
            operations.add(op);
        }
        onOperationCodesReceived(operations);
    }

    protected abstract void onOperationCodesReceived(Set<Integer> operations);

    protected abstract boolean isBulbCurrentShutterSpeed();

    /**
     * Writes both directions; a second call with the same ptp code replaces its virtual id in
     * ptpToVirtualProperty, while the earlier virtual id still maps to that code.
     */
    protected void addPropertyMapping(int virtual, int ptp) {
        ptpToVirtualProperty.put(ptp, virtual);
        virtualToPtpProperty.put(virtual, ptp);
    }

    /** The last value of a PTP property; 0 when not known. */
    public int getPtpProperty(int property) {
        Integer value = ptpProperties.get(property);
        return value == null ? 0 : value;
    }

    @Override
    public int getProperty(int property) {
        // The virtual id is translated first; an unmapped id, an unknown value and a real zero all
        // give 0.
        Integer ptp = virtualToPtpProperty.get(property);
        return ptp == null ? 0 : getPtpProperty(ptp);
    }

    /**
     * Every value is stored, so internal properties stay readable through getPtpProperty, but the
     * listener hears only about codes that have a virtual id; type is not used here.
     */
    public void onPropertyChanged(int property, int value, int type) {
        ptpProperties.put(property, value);
        Integer virtual = ptpToVirtualProperty.get(property);
        if (virtual != null) {
            listener.onPropertyChanged(virtual, value);
        }
    }

    /**
     * For a mapped code, one description gives two listener calls: the description first, then its
     * current value through onPropertyChanged.
     */
    public void onPropertyDescChanged(int property, DevicePropDesc desc) {
        ptpPropertyDesc.put(property, desc);
        Integer virtual = ptpToVirtualProperty.get(property);
        if (virtual != null) {
            listener.onPropertyDescChanged(virtual, desc.description);
        }
        onPropertyChanged(property, desc.currentValue, desc.datatype);
    }

    /** The camera was busy; with requeue the action runs again later. */
    public void onDeviceBusy(PtpAction action, boolean requeue) {
        Log.d(TAG, "device busy");
        // reset clears the action's results so the rerun starts clean; without requeue the action
        // is dropped after the log.
        if (requeue) {
            action.reset();
            queue.add(action);
        }
    }

    public void onPtpError(String message) {
        Log.e(TAG, message);
        listener.onError(message);
    }

    public void onPtpWarning(String message) {
        Log.w(TAG, message);
    }

    public void onLiveViewStarted() {
        liveViewOpen = true;
        listener.onLiveViewStarted();
    }

    public void onLiveViewStopped() {
        liveViewOpen = false;
        listener.onLiveViewStopped();
    }

    public void onLiveViewReceived(LiveViewData data) {
        listener.onLiveViewData(data);
    }

    // ---- events

    /** Sony cameras poll their events on a thread of their own (SonyCamera); others have none. */
    public void queueSonyEventCheck() {
    }

    /** Reads one event from the interrupt endpoint, if the camera sent one, and reports it. */
    protected void queueEventCheck() {
        // Run as a queued action, so the interrupt read never overlaps a bulk exchange; it waits
        // at most 20 ms, and with no event endpoint the read returns -1 and the check ends.
        queue.add(new PtpAction() {
            @Override
            public void exec(IO io) {
                byte[] buffer = new byte[64];
                int n = connection.bulkSonyTransferIn(buffer, buffer.length, 20);
                // An event needs the 12-byte header plus its first parameter; a short read, 0 or a
                // negative count means no event.
                if (n < Command.HEADER_SIZE + 4) {
                    return;
                }
                ByteBuffer b = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
                // The code is at offset 6 and the first parameter comes right after the header;
                // 0x4002 and 0x4003 are the PTP ObjectAdded and ObjectRemoved events, and 0x4006
                // is DevicePropChanged, whose parameter is the property code.
                int code = b.getShort(6) & 0xFFFF;
                int param = b.getInt(Command.HEADER_SIZE);
                if (code == 0x4002) {
                    listener.onObjectAdded(param);
                } else if (code == 0x4003) {
                    listener.onObjectRemoved(param);
                } else if (code == 0x4006) {
                    // Runs inline on the same io instead of being queued, so the new value is
                    // stored before the next action.
                    new GetDevicePropDescCommand(PtpCamera.this, param).exec(io);
                }
            }

            @Override
            public void reset() {
            }
        });
    }

    // ---- requests

    @Override
    public void execute(PtpAction action) {
        // Returns at once; the action runs later on the worker, in queue order.
        queue.add(action);
    }

    @Override
    public void shutdown() {
        // Queued behind the pending actions, so those run first; stopping is set whatever
        // CloseSession (0x1003) answers, and nothing queued after this runs.
        queue.add(new PtpAction() {
            @Override
            public void exec(IO io) {
                io.handleCommand(new SimpleCommand(PtpCamera.this, 0x1003));
                stopping = true;
                onSessionClosed();
            }

            @Override
            public void reset() {
            }
        });
    }

    @Override
    public void retrieveStorages(final StorageInfoListener l) {
        // One action sends GetStorageIDs and then one GetStorageInfo per id, so no other queued
        // action can come between them.
        queue.add(new PtpAction() {
            @Override
            public void exec(IO io) {
                GetStorageIdsCommand ids = new GetStorageIdsCommand(PtpCamera.this);
                io.handleCommand(ids);
                for (int id : ids.getStorageIds()) {
                    if (id == -1) {
                        continue;
                    }
                    GetStorageInfoCommand info = new GetStorageInfoCommand(PtpCamera.this, id);
                    io.handleCommand(info);
                    StorageInfo s = info.getStorageInfo();
                    // Falls back from the volume label to the storage description when the label
                    // is empty, and to "" when no info was decoded; e.g. label "" and description
                    // "SD1" give "SD1".
                    String label = s == null ? "" : s.volumeLabel.isEmpty() ? s.storageDescription : s.volumeLabel;
                    l.onStorageFound(id, label);
                }
                // Reached after the loop even when no storage was reported.
                l.onAllStoragesFound();
            }

            @Override
            public void reset() {
            }
        });
    }

    @Override
    public void retrieveImageHandles(final StorageInfoListener l, final int storageId, final int objectFormat) {
        queue.add(new PtpAction() {
            @Override
            public void exec(IO io) {
                GetObjectHandlesCommand handles = new GetObjectHandlesCommand(PtpCamera.this, storageId, objectFormat);
                io.handleCommand(handles);
                // getObjectHandles never returns null, so the listener gets an empty array when
                // the camera sent no data.
                l.onImageHandlesRetrieved(handles.getObjectHandles());
            }

            @Override
            public void reset() {
            }
        });
    }

    @Override
    public void retrieveImageInfo(final RetrieveImageInfoListener l, final int objectHandle) {
        queue.add(new PtpAction() {
            @Override
            public void exec(IO io) {
                GetObjectInfoCommand info = new GetObjectInfoCommand(PtpCamera.this, objectHandle);
                io.handleCommand(info);
                byte[] thumbnail = null;
                // The thumbnail is asked for only when the object info decoded; otherwise the
                // listener gets null for both.
                if (info.getObjectInfo() != null) {
                    GetThumbCommand thumb = new GetThumbCommand(PtpCamera.this, objectHandle);
                    io.handleCommand(thumb);
                    thumbnail = thumb.getThumbnail();
                }
                l.onImageInfoRetrieved(objectHandle, info.getObjectInfo(), thumbnail);
            }

            @Override
            public void reset() {
            }
        });
    }

    // ---- the worker and its USB exchange

    private class WorkerThread extends Thread implements IO {

        WorkerThread() {
            super("ptp-worker");
            // As a daemon, a worker still waiting on the queue does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            if (workerListener != null) {
                workerListener.onWorkerStarted();
            }
            try {
                // the worker starts in this class's constructor: give the subclass's constructor (its
                // field initializers and assignments) the moment it needs to finish first
                Thread.sleep(START_DELAY_MS);
            } catch (InterruptedException e) {
                // This exit skips the connection close and onWorkerEnded at the end of run.
                return;
            }
            while (!stopping) {
                PtpAction action;
                try {
                    // A timed poll instead of take(), so an empty queue still wakes the loop every
                    // IDLE_MS to queue an event check and to see stopping.
                    action = queue.poll(IDLE_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (action == null) {
                    if (sessionOpen) {
                        // Enqueued, not run here; it is taken on the next poll, behind any request
                        // added in the meantime.
                        queueEventCheck();
                    }
                    continue;
                }
                try {
                    action.exec(this);
                } catch (RuntimeException e) {
                    // Logged so that one failing action does not end the worker; the loop goes on
                    // with the next.
                    Log.e(TAG, "action failed", e);
                }
            }
            connection.close();
            if (workerListener != null) {
                workerListener.onWorkerEnded();
            }
        }

        @Override
        public void handleCommand(Command command) {
            // At least 512 bytes; the command and any data container must fit, since an
            // overflowing put throws, and run catches and logs it.
            ByteBuffer out = ByteBuffer.allocate(Math.max(connection.getMaxPacketOutSize(), 512)).order(ByteOrder.LITTLE_ENDIAN);
            command.encodeCommand(out);
            // A short or negative count ends the exchange without reading, leaving responseCode 0,
            // so hasResponseReceived is false.
            if (connection.bulkTransferOut(out.array(), out.position(), TIMEOUT) < out.position()) {
                Log.e(TAG, "couldn't send the command");
                return;
            }
            if (command.hasDataToSend()) {
                // The buffer is reused: clear sets the position back to 0, so the data container
                // starts at index 0.
                out.clear();
                command.encodeData(out);
                if (connection.bulkTransferOut(out.array(), out.position(), TIMEOUT) < out.position()) {
                    Log.e(TAG, "couldn't send the data");
                    return;
                }
            }
            // A data container (type 2) may come before the response; every container goes to
            // receivedRead, and only type 3 ends the loop.
            while (true) {
                ByteBuffer in = readContainer();
                if (in == null) {
                    Log.e(TAG, "no answer from the camera");
                    return;
                }
                command.receivedRead(in);
                if ((in.getShort(4) & 0xFFFF) == 3) {
                    return;
                }
            }
        }

        /** One whole container from bulk in, from index 0 of the buffer's array; null on failure. */
        private ByteBuffer readContainer() {
            byte[] first = new byte[READ_CHUNK];
            int n = 0;
            for (int i = 0; i < 3 && n == 0; ++i) {
                // a zero-length packet may close the previous container
                n = connection.bulkTransferIn(first, 0, first.length, TIMEOUT);
            }
            // Fewer than 12 bytes, including a negative error count, means no usable container.
            if (n < Command.HEADER_SIZE) {
                return null;
            }
            ByteBuffer b = ByteBuffer.wrap(first).order(ByteOrder.LITTLE_ENDIAN);
            int length = b.getInt(0);
            // The array may hold bytes past the container; receivedRead goes by the length field
            // and ignores them.
            if (length <= n) {
                return b;
            }
            // E.g. a 40000-byte container with 16384 bytes in the first read: two more reads of at
            // most 16384 and 7232 bytes fill it.
            byte[] all = new byte[length];
            System.arraycopy(first, 0, all, 0, n);
            while (n < length) {
                int r = connection.bulkTransferIn(all, n, Math.min(READ_CHUNK, length - n), TIMEOUT);
                // A zero-count read is not an error here; the loop just reads again.
                if (r < 0) {
                    return null;
                }
                n += r;
            }
            return ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        }
    }
}
