/*
 * A test drives a simulated PTP camera over a folder of photos, and every request ends in the
 * synchronized handle method. Because of that lock, the USB channel and each PTP/IP connection
 * thread share one session flag, one property map and one new-shot slot. Every operation except
 * GetDeviceInfo and OpenSession is refused until a session is open. The usb channel buffers host
 * writes until whole containers arrive, answers them at once and queues the data and response
 * containers for later reads. Events from shoot, announce and setBattery reach only usbEvents,
 * never a PTP/IP connection. makePhotos and writePhoto fill the folder with small JPEGs that carry
 * an inserted EXIF segment.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for a camera (a device that can't be had here): a PTP responder (ISO 15740) over a folder of
 * photo files, one object each (handles 1..n in name order, storage 0x00010001). It answers the session,
 * device info, storage, object, thumbnail and property operations, and per vendor ("sony", "nikon",
 * "canon") Sony's SDIO set-up, all-properties read (0x9209) and new-shot objects 0xFFFFC001/0xFFFFC002,
 * Nikon's live view (0x9201-0x9203, device ready 0x90C8) and Canon's SetDevicePropValueEx (0x9110).
 * Two ways in: USB containers through byte channels ({@link #usb()}, {@link #usbEvents()}) that a test
 * installs as the app's USB seam, and PTP/IP over TCP on 127.0.0.1 ({@link #listenPtpIp()}).
 */
public final class CameraStub {

    public static final int STORAGE_ID = 0x00010001;
    /** The second slot's card, empty; present while {@link #secondCard} is set. */
    public static final int SECOND_STORAGE_ID = 0x00020001;
    private static final int OK = 0x2001, GENERAL_ERROR = 0x2002, SESSION_NOT_OPEN = 0x2003,
            NOT_SUPPORTED = 0x2005, INVALID_HANDLE = 0x2009, PROP_NOT_SUPPORTED = 0x200A,
            INVALID_STORAGE = 0x2008, BUSY = 0x2019, SESSION_ALREADY_OPEN = 0x201E;
    private static final int SONY_SHOT = 0xFFFFC001, SONY_PREVIEW = 0xFFFFC002;

    /** One answer: response code and parameters, and the data sent back (null: none). */
    public static final class Reply {
        final int code;
        final int[] params;
        final byte[] data;

        Reply(int code, byte[] data, int... params) {
            this.code = code;
            this.data = data;
            this.params = params;
        }
    }

    private final File folder;
    private final String vendor;
    private final Map<Integer, Integer> props = new HashMap<>();
    private final Map<String, byte[]> thumbs = new HashMap<>();
    private final LinkedBlockingQueue<byte[]> events = new LinkedBlockingQueue<>();
    /** Operation codes in the order they came, for tests to read. */
    public final List<Integer> operations = Collections.synchronizedList(new ArrayList<Integer>());
    private boolean sessionOpen;
    /** When set, OpenSession answers "session already open" (0x201E), as a camera left open does. */
    public volatile boolean sessionLeftOpen;
    /** Sony: the camera shows its playback screen (0xD221 = 2), so nothing may be read. */
    public volatile boolean playback;
    /** Names of the photos locked (protected) on the camera. */
    public final java.util.Set<String> locked = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    /** An empty card in the second slot. */
    public volatile boolean secondCard;
    private File newShot;
    private boolean nikonLiveView;
    private int nikonNotReady;
    private ServerSocket ptpIp;
    private boolean portChosen;

    public CameraStub(File folder, String vendor) {
        this.folder = folder;
        this.vendor = vendor;
        props.put(0x5001, 80);
        props.put(0x5005, 2);
        props.put(0xD1B3, 0);
        props.put(0xD1B0, 1);
    }

    // ---- what a test does to the camera

    /** Sony: a photo was just taken; it is offered as object 0xFFFFC001 until it was read. */
    public synchronized void shoot(File photo) {
        newShot = photo;
        events.add(container(4, 0xC201, 0, le(SONY_SHOT)));
    }

    /** Others: a photo just written into the folder is announced (ObjectAdded with its handle). */
    public synchronized void announce(File photo) {
        events.add(container(4, 0x4002, 0, le(Arrays.asList(objects()).indexOf(photo) + 1)));
    }

    public synchronized void setBattery(int level) {
        props.put(0x5001, level);
        events.add(container(4, 0x4006, 0, le(0x5001)));
    }

    public synchronized int property(int code) {
        return props.getOrDefault(code, 0);
    }

    // ---- the responder

    private File[] objects() {
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    private File object(int handle) {
        if (handle == SONY_SHOT) {
            return newShot;
        }
        if (handle == SONY_PREVIEW) {
            return "sony".equals(vendor) ? objects()[0] : null;
        }
        File[] files = objects();
        return handle >= 1 && handle <= files.length ? files[handle - 1] : null;
    }

    /** Answers one operation; dataOut is the data the initiator sent with it, or null. */
    public synchronized Reply handle(int code, int[] p, byte[] dataOut) throws IOException {
        operations.add(code);
        int p0 = p.length > 0 ? p[0] : 0;
        if (code == 0x1001) {
            return new Reply(OK, deviceInfo());
        }
        if (code == 0x1002) {
            if (sessionOpen || sessionLeftOpen) {
                sessionOpen = true;
                return new Reply(SESSION_ALREADY_OPEN, null);
            }
            sessionOpen = true;
            return new Reply(OK, null);
        }
        if (!sessionOpen) {
            return new Reply(SESSION_NOT_OPEN, null);
        }
        boolean sony = "sony".equals(vendor), nikon = "nikon".equals(vendor);
        switch (code) {
            case 0x1003:
                sessionOpen = false;
                return new Reply(OK, null);
            case 0x1004:
                return new Reply(OK, secondCard ? u32Array(STORAGE_ID, SECOND_STORAGE_ID) : u32Array(STORAGE_ID));
            case 0x1005:
                if (secondCard && p0 == SECOND_STORAGE_ID) {
                    return new Reply(OK, new Data().u16(4).u16(2).u16(0).u64(32L << 30).u64(32L << 30).u32(0)
                            .str("SD2").str("SLOT2").bytes());
                }
                return p0 == STORAGE_ID ? new Reply(OK, storageInfo()) : new Reply(INVALID_STORAGE, null);
            case 0x1007: {
                if (secondCard && p0 == SECOND_STORAGE_ID) {
                    return new Reply(OK, u32Array());
                }
                if (p0 != STORAGE_ID && p0 != -1) {
                    return new Reply(INVALID_STORAGE, null);
                }
                File[] files = objects();
                List<Integer> handles = new ArrayList<>();
                for (int i = 0; i < files.length; ++i) {
                    // Only the storage and format parameters are used. PTP's third
                    // GetObjectHandles parameter, an association (folder) handle, is ignored in
                    // this stub, so every matching file is listed whatever that parameter holds.
                    if (p.length < 2 || p[1] == 0 || p[1] == format(files[i])) {
                        handles.add(i + 1);
                    }
                }
                return new Reply(OK, u32Array(handles.stream().mapToInt(Integer::intValue).toArray()));
            }
            case 0x1008: {
                File f = object(p0);
                return f == null ? new Reply(INVALID_HANDLE, null) : new Reply(OK, objectInfo(f));
            }
            case 0x1009: {
                File f = object(p0);
                if (f == null) {
                    return new Reply(INVALID_HANDLE, null);
                }
                byte[] bytes = Files.readAllBytes(f.toPath());
                if (p0 == SONY_SHOT) {
                    newShot = null;
                }
                return new Reply(OK, bytes);
            }
            case 0x100A: {
                File f = object(p0);
                return f == null ? new Reply(INVALID_HANDLE, null) : new Reply(OK, thumb(f));
            }
            case 0x101B: {
                File f = object(p0);
                if (f == null) {
                    return new Reply(INVALID_HANDLE, null);
                }
                byte[] bytes = Files.readAllBytes(f.toPath());
                int from = Math.min(p[1], bytes.length), to = (int) Math.min((long) from + (p[2] & 0xFFFFFFFFL), bytes.length);
                return new Reply(OK, Arrays.copyOfRange(bytes, from, to), to - from);
            }
            case 0x1014:
                return props.containsKey(p0) ? new Reply(OK, propDesc(p0)) : new Reply(PROP_NOT_SUPPORTED, null);
            case 0x1015:
                return props.containsKey(p0) ? new Reply(OK, propValue(p0)) : new Reply(PROP_NOT_SUPPORTED, null);
            default:
                break;
        }
        if (sony) {
            switch (code) {
                case 0x9201: // SDIO connect, phases 1-3
                    return new Reply(p0 >= 1 && p0 <= 3 ? OK : GENERAL_ERROR, null);
                case 0x9202: // SDIO extended device info
                    return new Reply(OK, sonyExtDeviceInfo());
                case 0x9209: // all property data
                    return new Reply(OK, sonyAllProps());
                default:
                    break;
            }
        } else if (nikon) {
            switch (code) {
                case 0x9201: // start live view
                    nikonLiveView = true;
                    nikonNotReady = 2;
                    return new Reply(OK, null);
                case 0x9202:
                    nikonLiveView = false;
                    return new Reply(OK, null);
                case 0x90C8: // device ready
                    return new Reply(nikonNotReady-- > 0 ? BUSY : OK, null);
                case 0x9203: { // live view image: header, then a JPEG frame
                    if (!nikonLiveView) {
                        return new Reply(0xA00B, null);
                    }
                    byte[] frame = thumb(objects()[0]);
                    byte[] data = new byte[384 + frame.length];
                    System.arraycopy(frame, 0, data, 384, frame.length);
                    return new Reply(OK, data);
                }
                case 0x9209: // vendor storage ids
                    return new Reply(OK, u32Array(STORAGE_ID));
                default:
                    break;
            }
        } else if (code == 0x9110) { // canon: SetDevicePropValueEx (size, property, value)
            ByteBuffer b = ByteBuffer.wrap(dataOut).order(ByteOrder.LITTLE_ENDIAN);
            b.getInt();
            int prop = b.getInt();
            props.put(prop, b.getInt());
            return new Reply(OK, null);
        } else if (code == 0x9114 || code == 0x9115) {
            return new Reply(OK, null);
        }
        return new Reply(NOT_SUPPORTED, null);
    }

    private int[] operationsSupported() {
        List<Integer> ops = new ArrayList<>(Arrays.asList(0x1001, 0x1002, 0x1003, 0x1004, 0x1005, 0x1007, 0x1008,
                0x1009, 0x100A, 0x101B, 0x1014, 0x1015));
        if ("sony".equals(vendor)) {
            ops.addAll(Arrays.asList(0x9201, 0x9202, 0x9209));
        } else if ("nikon".equals(vendor)) {
            ops.addAll(Arrays.asList(0x9201, 0x9202, 0x9203, 0x90C8, 0x9209));
        } else {
            ops.addAll(Arrays.asList(0x9110, 0x9114, 0x9115));
        }
        return ops.stream().mapToInt(Integer::intValue).toArray();
    }

    private byte[] deviceInfo() {
        Data d = new Data();
        d.u16(100).u32("sony".equals(vendor) ? 0x11 : "nikon".equals(vendor) ? 0x0A : 0x0B).u16(100).str("").u16(0);
        d.u16Array(operationsSupported()).u16Array(new int[]{0x4002, 0x4003, 0x4006}).u16Array(new int[]{0x5001, 0x5005});
        d.u16Array(new int[]{0x3801}).u16Array(new int[]{0x3801, 0xB101});
        String maker = "sony".equals(vendor) ? "Sony" : "nikon".equals(vendor) ? "Nikon" : "Canon";
        return d.str(maker).str("Stand-in camera").str("1.0").str("0001").bytes();
    }

    private byte[] storageInfo() {
        return new Data().u16(4).u16(2).u16(0).u64(32L << 30).u64(16L << 30).u32(objects().length)
                .str("SD1").str("SLOT1").bytes();
    }

    private static int format(File f) {
        return f.getName().toUpperCase().endsWith(".ARW") ? 0xB101 : 0x3801;
    }

    private byte[] objectInfo(File f) throws IOException {
        BufferedImage image = ImageIO.read(f);
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(f.lastModified()));
        return new Data().u32(STORAGE_ID).u16(format(f)).u16(locked.contains(f.getName()) ? 1 : 0).u32((int) f.length())
                .u16(0x3808).u32(thumb(f).length).u32(160).u32(120)
                .u32(image.getWidth()).u32(image.getHeight()).u32(24)
                .u32(0).u16(0).u32(0).u32(0)
                .str(f.getName()).str(date).str(date).str("").bytes();
    }

    /** The photo made small (160x120 JPEG); a RAW-named file holds a JPEG here too. */
    private byte[] thumb(File f) throws IOException {
        byte[] t = thumbs.get(f.getPath());
        if (t == null) {
            BufferedImage small = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(ImageIO.read(f), 0, 0, 160, 120, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            t = out.toByteArray();
            thumbs.put(f.getPath(), t);
        }
        return t;
    }

    private byte[] propDesc(int code) {
        Data d = new Data().u16(code);
        int value = props.get(code);
        if (code == 0x5001) { // battery, percent, read-only
            return d.u16(2).u8(0).u8(100).u8(value).u8(1).u8(0).u8(100).u8(1).bytes();
        }
        if (code == 0x5005) { // white balance
            return d.u16(4).u8(1).u16(2).u16(value).u8(2).u16(2).u16(2).u16(4).bytes();
        }
        return d.u16(6).u8(1).u32(0).u32(value).u8(0).bytes();
    }

    private byte[] propValue(int code) {
        int value = props.get(code);
        return code == 0x5001 ? new byte[]{(byte) value} : code == 0x5005 ? new Data().u16(value).bytes() : le(value);
    }

    private byte[] sonyExtDeviceInfo() {
        return new Data().u16(0xC8).u16Array(new int[]{0x5005, 0xD215, 0xD221}).bytes();
    }

    /** Sony's property list: white balance, 0xD221 (1 = shooting, 2 = playback), 0xD215 (0x8001 = new shot). */
    private byte[] sonyAllProps() {
        Data d = new Data().u32(3).u32(0);
        d.u16(0x5005).u16(4).u8(1).u8(1).u16(2).u16(props.get(0x5005)).u8(2).u16(1).u16(0x0100);
        d.u16(0xD221).u16(2).u8(1).u8(1).u8(1).u8(playback ? 2 : 1).u8(0);
        d.u16(0xD215).u16(4).u8(0).u8(1).u16(0).u16(newShot != null ? 0x8001 : 0).u8(0);
        return d.bytes();
    }

    // ---- USB: containers through byte channels

    /** Bulk out (writes) and bulk in (reads; -1 when nothing is waiting) of the camera. */
    public ByteChannel usb() {
        return new ByteChannel() {
            private final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
            private final ArrayDeque<byte[]> toHost = new ArrayDeque<>();
            private int readPos;
            private ByteBuffer waitingCommand;

            @Override
            public synchronized int write(ByteBuffer src) throws IOException {
                int n = src.remaining();
                byte[] chunk = new byte[n];
                src.get(chunk);
                fromHost.write(chunk);
                byte[] all = fromHost.toByteArray();
                ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
                while (b.remaining() >= 12 && b.getInt(b.position()) <= b.remaining()) {
                    int len = b.getInt(b.position());
                    ByteBuffer c = ByteBuffer.wrap(Arrays.copyOfRange(all, b.position(), b.position() + len))
                            .order(ByteOrder.LITTLE_ENDIAN);
                    b.position(b.position() + len);
                    int type = c.getShort(4);
                    if (type == 1 && (c.getShort(6) & 0xFFFF) != 0x9110 && (c.getShort(6) & 0xFFFF) != 0x1016) {
                        answer(c, null);
                    } else if (type == 1) {
                        waitingCommand = c;
                    } else if (type == 2 && waitingCommand != null) {
                        answer(waitingCommand, Arrays.copyOfRange(all, 12 + b.position() - len, b.position()));
                        waitingCommand = null;
                    }
                }
                fromHost.reset();
                fromHost.write(all, b.position(), all.length - b.position());
                return n;
            }

            private void answer(ByteBuffer c, byte[] dataOut) throws IOException {
                int code = c.getShort(6) & 0xFFFF, tid = c.getInt(8);
                int[] params = new int[(c.getInt(0) - 12) / 4];
                for (int i = 0; i < params.length; ++i) {
                    params[i] = c.getInt(12 + 4 * i);
                }
                Reply r = handle(code, params, dataOut);
                if (r.data != null) {
                    toHost.add(container(2, code, tid, r.data));
                }
                Data p = new Data();
                for (int v : r.params) {
                    p.u32(v);
                }
                toHost.add(container(3, r.code, tid, p.bytes()));
            }

            // This read gives -1 whenever no reply container is queued yet, while
            // ReadableByteChannel uses -1 to mean end of stream. A caller that follows that
            // contract would stop reading here, even though a later write can queue more replies.
            @Override
            public synchronized int read(ByteBuffer dst) {
                byte[] head = toHost.peek();
                if (head == null) {
                    return -1;
                }
                int n = Math.min(dst.remaining(), head.length - readPos);
                dst.put(head, readPos, n);
                readPos += n;
                if (readPos == head.length) {
                    toHost.poll();
                    readPos = 0;
                }
                return n;
            }

            // isOpen stays true, and close below does nothing, so reads and writes keep working
            // after close. The java.nio Channel contract instead has a closed channel report false
            // and throw ClosedChannelException on any further read or write.
            @Override
            public boolean isOpen() {
                return true;
            }

            @Override
            public void close() {
            }
        };
    }

    /** The interrupt endpoint: each read waits up to 100 ms for an event container, else gives 0. */
    public ReadableByteChannel usbEvents() {
        return new ReadableByteChannel() {
            @Override
            public int read(ByteBuffer dst) {
                try {
                    byte[] e = events.poll(100, TimeUnit.MILLISECONDS);
                    if (e == null) {
                        return 0;
                    }
                    int n = Math.min(e.length, dst.remaining());
                    dst.put(e, 0, n);
                    return n;
                } catch (InterruptedException ex) {
                    return -1;
                }
            }

            // As with usb(), this channel never reports itself closed, and closing it has no
            // effect. A read after close still waits up to 100 ms for an event instead of throwing
            // ClosedChannelException as the Channel contract requires.
            @Override
            public boolean isOpen() {
                return true;
            }

            @Override
            public void close() {
            }
        };
    }

    private static byte[] container(int type, int code, int tid, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(12 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(12 + payload.length).putShort((short) type).putShort((short) code).putInt(tid).put(payload);
        return b.array();
    }

    // ---- PTP/IP on 127.0.0.1

    /**
     * Listens for PTP/IP on 127.0.0.1, port camera.wifi.port; when that is not set, on a free port that
     * it then sets as camera.wifi.port. Returns the port.
     */
    public synchronized int listenPtpIp() throws IOException {
        portChosen = Integer.getInteger("camera.wifi.port") == null;
        ptpIp = new ServerSocket(Integer.getInteger("camera.wifi.port", 0), 10, InetAddress.getByName("127.0.0.1"));
        System.setProperty("camera.wifi.port", String.valueOf(ptpIp.getLocalPort()));
        final ServerSocket server = ptpIp;
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> servePtpIp(s), "camera-stub-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-stub-ptpip");
        t.setDaemon(true);
        t.start();
        return ptpIp.getLocalPort();
    }

    public synchronized void close() throws IOException {
        if (ptpIp != null) {
            ptpIp.close();
            if (portChosen) {
                System.clearProperty("camera.wifi.port");
            }
        }
    }

    private void servePtpIp(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteBuffer init = readPacket(in);
            if (init.getInt(4) == 3) { // event connection: acknowledged, then kept open
                out.write(packet(4, new byte[0]));
                while (in.read() != -1) {
                    // no events are sent on it
                }
                return;
            }
            if (init.getInt(4) != 1) {
                return;
            }
            byte[] name = "stand-in camera".getBytes(StandardCharsets.UTF_16LE);
            out.write(packet(2, new Data().u32(1).raw(new byte[16]).raw(name).u16(0).u32(0x00010000).bytes()));
            while (true) {
                ByteBuffer req = readPacket(in);
                if (req.getInt(4) != 6) {
                    continue;
                }
                int phase = req.getInt(8), code = req.getShort(12) & 0xFFFF, tid = req.getInt(14);
                int[] params = new int[(req.getInt(0) - 18) / 4];
                for (int i = 0; i < params.length; ++i) {
                    params[i] = req.getInt(18 + 4 * i);
                }
                byte[] dataOut = null;
                if (phase == 2) {
                    ByteArrayOutputStream d = new ByteArrayOutputStream();
                    while (true) {
                        ByteBuffer p = readPacket(in);
                        int type = p.getInt(4);
                        if (type == 10 || type == 12) {
                            d.write(p.array(), 12, p.getInt(0) - 12);
                        }
                        if (type == 12) {
                            break;
                        }
                    }
                    dataOut = d.toByteArray();
                }
                Reply r = handle(code, params, dataOut);
                if (r.data != null) {
                    out.write(packet(9, new Data().u32(tid).u64(r.data.length).bytes()));
                    out.write(packet(12, new Data().u32(tid).raw(r.data).bytes()));
                }
                Data resp = new Data().u16(r.code).u32(tid);
                for (int v : r.params) {
                    resp.u32(v);
                }
                out.write(packet(7, resp.bytes()));
                out.flush();
            }
        } catch (IOException e) {
            // the initiator closed the connection
        }
    }

    private static ByteBuffer readPacket(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] header = new byte[8];
        din.readFully(header);
        int len = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] all = Arrays.copyOf(header, len);
        din.readFully(all, 8, len - 8);
        return ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] packet(int type, byte[] payload) {
        return new Data().u32(8 + payload.length).u32(type).raw(payload).bytes();
    }

    // ---- test photos

    /**
     * Writes count small JPEG photos DSC00001.JPG.. into dir, each with its EXIF DateTime and
     * DateTimeOriginal one minute apart from 2020-05-01 10:00:00 (the file's time too), and one
     * RAW-named file DSC0000n.ARW after them. Returns dir.
     */
    public static File makePhotos(File dir, int count) throws IOException {
        dir.mkdirs();
        for (int i = 1; i <= count + 1; ++i) {
            String name = String.format(i <= count ? "DSC%05d.JPG" : "DSC%05d.ARW", i);
            writePhoto(new File(dir, name), i);
        }
        return dir;
    }

    /** One photo of distinct colour and size, taken i minutes after 2020-05-01 09:59:00 (local time). */
    public static void writePhoto(File f, int i) throws IOException {
        BufferedImage image = new BufferedImage(200 + 8 * i, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40 * i % 256, 90, 200 - 30 * i % 200));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        long time;
        try {
            time = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2020:05:01 09:59:00").getTime() + i * 60000L;
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        byte[] ascii = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(time)) + "\0").getBytes(StandardCharsets.US_ASCII);
        // EXIF (little-endian TIFF): IFD0 with DateTime and the Exif IFD pointer; Exif IFD with DateTimeOriginal
        Data tiff = new Data().raw(new byte[]{'I', 'I', 42, 0}).u32(8)
                .u16(2).u16(0x0132).u16(2).u32(20).u32(56).u16(0x8769).u16(4).u32(1).u32(38).u32(0)
                .u16(1).u16(0x9003).u16(2).u32(20).u32(76).u32(0)
                .raw(ascii).raw(ascii);
        byte[] exif = new Data().raw("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).raw(tiff.bytes()).bytes();
        byte[] src = jpeg.toByteArray();
        // after the JFIF segment
        int at = (src[3] & 0xFF) == 0xE0 ? 4 + ((src[4] & 0xFF) << 8 | src[5] & 0xFF) : 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(src, 0, at);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) ((exif.length + 2) >> 8), (byte) (exif.length + 2)});
        out.write(exif);
        out.write(src, at, src.length - at);
        Files.write(f.toPath(), out.toByteArray());
        f.setLastModified(time);
    }

    // ---- little-endian writing

    private static byte[] le(int v) {
        return new Data().u32(v).bytes();
    }

    private static byte[] u32Array(int... values) {
        Data d = new Data().u32(values.length);
        for (int v : values) {
            d.u32(v);
        }
        return d.bytes();
    }

    private static final class Data {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Data u8(int v) {
            out.write(v);
            return this;
        }

        Data u16(int v) {
            return u8(v).u8(v >> 8);
        }

        Data u32(int v) {
            return u16(v).u16(v >> 16);
        }

        Data u64(long v) {
            return u32((int) v).u32((int) (v >> 32));
        }

        Data raw(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        Data str(String s) {
            if (s.isEmpty()) {
                return u8(0);
            }
            return u8(s.length() + 1).raw(s.getBytes(StandardCharsets.UTF_16LE)).u16(0);
        }

        Data u16Array(int[] values) {
            u32(values.length);
            for (int v : values) {
                u16(v);
            }
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
