/*
 * Stand-in launcher for the phone: sets BlueCove's emulated Bluetooth stack up in this JVM, starts the
 * stand-in Bluetooth GPS receiver (BluetoothGpsDevice) on a stack of its own, and then starts
 * MicroEmulator (org.microemu.app.Main) with the MIDlet com.lorralor.gps.GPS.
 *
 *   java -cp <MicroEmulator jars, then BlueCove jars, stubs, MIDlet classes>
 *        [-Dstandin.btgps.track=<track file>] [-Dstandin.btgps.interval=<ms, default 1000>]
 *        [-Dstandin.btgps.inquiry=<seconds a device search lasts, default 2>]
 *        standin.gps.PhoneLauncher [MicroEmulator options]
 *
 * The arguments go to org.microemu.app.Main, followed by the MIDlet class. Without a track property no
 * GPS device is started (the phone then finds no Bluetooth device).
 */
package standin.gps;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public final class PhoneLauncher {
    public static final String TRACK_PROPERTY = "standin.btgps.track";
    public static final String INTERVAL_PROPERTY = "standin.btgps.interval";
    /** Seconds a device inquiry lasts on the emulated stack (BlueCove's own default is 11, with a random delay). */
    public static final String INQUIRY_PROPERTY = "standin.btgps.inquiry";
    public static final String MIDLET = "com.lorralor.gps.GPS";

    private PhoneLauncher() {
    }

    /** Sets the emulated stack up for every thread of this JVM; returns the GPS device, or null. */
    public static BluetoothGpsDevice startBluetooth() throws Exception {
        if (System.getProperty("bluecove.emulator.properties") == null) {
            java.io.File config = java.io.File.createTempFile("bluecove-emulator", ".properties");
            config.deleteOnExit();
            java.nio.file.Files.write(config.toPath(), ("deviceInquiryDuration=" + Integer.getInteger(INQUIRY_PROPERTY, 2)
                    + "\ndeviceInquiryRandomDelay=false\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            System.setProperty("bluecove.emulator.properties", config.getPath());
        }
        EmulatorTestsHelper.startInProcessServer();
        // The calling thread becomes the phone's stack, and every other thread (the MIDlet's, BlueCove's
        // callbacks) shares it: the thread-local stack is not inherited by new threads.
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        String trackFile = System.getProperty(TRACK_PROPERTY);
        if (trackFile == null) {
            return null;
        }
        BluetoothGpsDevice device = new BluetoothGpsDevice(Track.load(trackFile), Long.getLong(INTERVAL_PROPERTY, 1000));
        EmulatorTestsHelper.runNewEmulatorStack(device);
        return device;
    }

    public static void main(String[] args) throws Exception {
        startBluetooth();
        String[] meArgs = new String[args.length + 1];
        System.arraycopy(args, 0, meArgs, 0, args.length);
        meArgs[args.length] = MIDLET;
        org.microemu.app.Main.main(meArgs);
    }
}
