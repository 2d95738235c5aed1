package lorralor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Implements the JSR-82 DiscoveryListener. Inquiry callbacks fill devices under inquiryLock, and
 * service-search callbacks pass their result back under serviceLock. The completion callbacks wake
 * any thread waiting on the matching lock.
 */
public abstract class DeviceSearcher implements DiscoveryListener {
	public final Object inquiryLock = new Object();
	public final Object serviceLock = new Object();
	/** Keep track of all the devices found. */
	public Vector devices = new Vector();
	
	/** Service record found by the current service search. */
	public ServiceRecord foundService = null;
	
	/**
	 * Called after search of available bluetooth device names completes.
	 * @param names vector of string names for the bluetooth devices.
	 */
	public abstract void onDevicesNamed(Vector names);
	
	/**
	 * Find a bluetooth service with a specific UUID on a remote
	 * device.
	 * 
	 * @param uuid UUID of wanted service.
	 * @param remoteDevice Bluetooth device used for service search.
	 * @return The service record or <code>null</code> if unknown.
	 */
	public final ServiceRecord findServiceOnDevice(UUID uuid, RemoteDevice remoteDevice)  {
		ServiceRecord service = null;

		try {
			// Holding serviceLock for the whole search means only one service search runs at a
			// time, because there is a single foundService slot. wait() releases the lock so the
			// callbacks can enter.
			synchronized (serviceLock) {
				foundService = null;
				UUID[] serviceArray = new UUID[] { uuid};
				
				// Callbacks on another thread block on serviceLock until wait() below releases it,
				// so the completion notify cannot be lost before this thread waits.
				LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null, serviceArray, remoteDevice, this);
				try {
					// Waiting for completion or error.
					serviceLock.wait();
				} catch (InterruptedException e) {
					System.out.println("com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:findServiceOnDevice():Exception:" + e.getMessage());
				}
				// An interrupted wait also reaches this line and returns whatever was recorded,
				// possibly null. Clearing the slot leaves it empty between searches.
				service = foundService;
				foundService = null;		
			}
		} catch (Exception e) {			
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:findServiceOnDevice():Exception:" + e.getMessage());
		}

		return service;
	}

    // Service Search Callback implementation
	/**
	 * Called when services have been found; the first one is kept.
	 * 
	 * @param transID transaction ID for this service search.
	 * @param servRecord new array of service records for services that have been
	 *                   found since the last invocation of this method with these
	 *                   given transID's
	 */
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
	    // Only the first record of each batch is kept. A later batch for the same search
	    // overwrites it.
	    if (0 < servRecord.length) {
	        synchronized(serviceLock) {
	            foundService = servRecord[0];
	        }
	    }
	}

    /**
     * Called when the service search has completed.
     * 
     * @param transID the transaction ID identifying the request which
     *                initiated the service search.
     * @param respCode the response code that indicates the status of the
     *                 transaction.
     */
    public void serviceSearchCompleted(int transID, int respCode) {
        synchronized(serviceLock) {
            // Wakes the waiter for every response code. If no record arrived, foundService stays
            // null and the search returns null.
            serviceLock.notifyAll();
        }
    }

    // Device Inquiry Callback implementations
    /**
     * Called when a remote device has been found.
     * @param device <code>RemoteDevice</code> that was found.
     * @param dcode the Bluetooth Device Class of the device
     */
    public void deviceDiscovered(RemoteDevice device, DeviceClass dcode) {
        synchronized(inquiryLock) {
            // Devices accumulate across inquiries. Only INQUIRY_TERMINATED clears the vector.
            devices.addElement(device);
        } 
    }
    
    /**
     * Called when Bluetooth device inquiry has completed or canceled.
     * @param discType
     */
    public void inquiryCompleted(int discType) {
        // Wake up anyone waiting for the inquiry to finish
        synchronized(inquiryLock) {
            inquiryLock.notifyAll();
        }

        switch (discType) {
            // Return a listing of all the device names discovered
            case DiscoveryListener.INQUIRY_COMPLETED: {
            	// names lines up index for index with devices, which getServiceUrl indexes, so a
            	// device whose name lookup throws gets a placeholder name.
            	Vector names = new Vector();
                for (Enumeration e = devices.elements(); e.hasMoreElements();) {
                    RemoteDevice r = (RemoteDevice)e.nextElement();
                    try {
                    	// false allows a cached name instead of always asking the remote device
                    	// again.
                    	String name = r.getFriendlyName(false);
                    	if (name == null) {
                    		// Some BlueTooth devices do not have names.
                    		name = "Unknown device";
                    	}
                    	names.addElement(name);
                    } catch( IOException ex ) {
                    	System.out.println("com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:inquiryCompleted():Exception:"+ ex.getMessage() );
                    	names.addElement("Unknown device");
                    }
                }    
                
                onDevicesNamed(names);
                break;
            }
            case DiscoveryListener.INQUIRY_TERMINATED: {
            	ApplicationController.informMessage("InQuiry terminated...");
            	System.out.println("com.lorralor.sdk.connectivity.bluetooth.BluetoothServiceSearcher:inquiryCompleted():Inside BTClient:searchDevices:InquiryTerminated");
            	//	 clear the devices vector
            	devices.removeAllElements();
            	return;
            }
            case DiscoveryListener.INQUIRY_ERROR: {
            	ApplicationController.informMessage("InQuiry Error...");
            	System.out.println("com.lorralor.sdk.connectivity.bluetooth.BluetoothServiceSearcher:inquiryCompleted():Inside BTClient:searchDevices:InquiryError");
            	return;
            }
        } // switch
    } // inquiryCompleted

    /**
	 * Starts an inquiry for the available bluetooth devices; their names are
	 * reported through <code>onDevicesNamed</code>.
	 */
    public final void startInquiry() {
        try {
            DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            // Returns at once; results arrive later through deviceDiscovered and inquiryCompleted.
            // If the local device cannot start the inquiry, the exception is only logged.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
        	System.out.println("com.lorralor.sdk.connectivity.bluetooth.BlueToothServiceSearcher:findAllDevices():Exception:" + e.getMessage());
        }
    }
    
    /**
	 * Return the service URL (stream) associated with this service on the given
	 * device. Serial, OBEX streams are allowed as well as other protocols allowed by
	 * Bluetooth standard.
	 *
	 * @param deviceIndex index of the discovered device.
	 * @return bluetooth service URL to use for connecting to the device or
	 *         <code>null</code> if no service has been found.
	 */
	public final String getServiceUrl(int deviceIndex) {
		// deviceIndex must be a valid index into devices, or elementAt throws. Each lookup below is a
		// blocking search, so this can run up to four searches in turn.
		RemoteDevice remoteDevice = (RemoteDevice) devices.elementAt(deviceIndex);
		// Try the known service UUIDs in turn until one is found.
		ServiceRecord service = findServiceOnDevice(new UUID(0x1101), remoteDevice);
		if (service == null) {
			service = findServiceOnDevice(new UUID(0x0100), remoteDevice);
		}
		if (service == null) {
			service = findServiceOnDevice(new UUID(0x0003), remoteDevice);
		}
		if (service == null) {
			service = findServiceOnDevice(new UUID(0x1105), remoteDevice);
		}
		if (service != null) {
			// The URL asks for neither authentication nor encryption, and false means this side
			// need not be master.
			return service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		}
		return null;
	}
}
