package lorralor;

import java.util.Date;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * A JSR179 location provider class. This utilizes the JSR179 APIs to read the
 * location information available on the device. It could be 3rd party GPS or
 * inbuilt
 */
public final class InbuiltGpsProvider implements SessionListener
{

    public LocationProvider provider;
    /*
     * Registers a JSR179 location listener that forwards each fix to the data listener
     */
    public final void connect(final LocationDataListener dataListener, String unused)
    {
 		// Blocks the caller for 500 ms; ConnectivityEngine calls this from its own worker thread.
 		try
		{

			Thread.sleep(500);

		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        LocationListener locationListener = new LocationListener() {

            /**
             * The Last Location received from the gps receiver
             */
            private GeoPoint2 lastLocation = null;


            /*
             * Time stamp for receiving the location information..
             */
            private long arrivalStamp = 0;

            /**
             * The current heading for the device
             */
            private float heading = 0;

            /**
             * The current speed for the device
             */
            private float speed = 0;


			/**
			 * A single GPS fix
			 */
			public GpsFix gpsFix = new GpsFix();
			/**
			 * A single geo point from the gps fix
			 */
			public GeoPoint2 point = new GeoPoint2();


			/**
             * Buffer passed to the data listener with each fix
             */
            public PointBuffer buffer = new PointBuffer();

            public final void locationUpdated(LocationProvider provider, Location location)
            {

                try {

        

                    // Without coordinates the fix keeps its previous values, but the data listener
                    // below is still called with it. A null location throws at getExtraInfo and is
                    // only logged.
                    if(null != location && null != location.getQualifiedCoordinates())
                    {

                        point.setLatitude(location.getQualifiedCoordinates().getLatitude());
                        point.setLongitude(location.getQualifiedCoordinates().getLongitude());
                        point.setAltitude(location.getQualifiedCoordinates().getAltitude());

                        // The wall-clock arrival time, not the location's own timestamp, drives
                        // the speed.
                        long newStamp = (new Date()).getTime();

                        if(lastLocation != null) {

                            heading = (float)lastLocation.bearingTo(point);

                            //get the forword speed in km / h
                            double timeDiff = newStamp - arrivalStamp;
                            // Milliseconds to hours: fixes 1000 ms apart give 1/3600 h, so speed
                            // is the distance times 3600. Two fixes in the same millisecond give
                            // timeDiff 0, and the double division yields infinity or NaN rather
                            // than an exception.
                            timeDiff = timeDiff / 1000; // in seconds
                            timeDiff = timeDiff / 60; // in minutes
                            timeDiff = timeDiff / 60; // in hours

                            speed = (float)(lastLocation.distanceTo(point) / timeDiff);

                        }

                        lastLocation = point.copy();
                        arrivalStamp = newStamp;

                        gpsFix.heading = heading;
                        gpsFix.speedKmh = speed;
                        // gpsFix and point are reused for every fix, so a receiver that keeps them
                        // sees later updates.
                        gpsFix.position = point;

                        gpsFix.setTimestamp(location.getTimestamp());

                    }

					String extraInfo = location.getExtraInfo("text/plain");
					if (extraInfo != null) {
						// connected is false only when the plain-text extra info contains
						// "invalid" in any case. No extra info counts as connected.
						ApplicationController.connected = extraInfo.toLowerCase().indexOf("invalid") == -1;
					} else {
						ApplicationController.connected = true;
					}
					 
                    String nmeaData = location.getExtraInfo("application/X-jsr179-location-nmea");
                 
                    getHdop(InbuiltGpsProvider.this, nmeaData);
                    getSatellites(InbuiltGpsProvider.this, nmeaData);

                    dataListener.locationUpdated(gpsFix, buffer, 2);

                } catch(Exception e) {
                    System.out.println("com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:locationUpdated():Exception:"+e);
                 }

            }

            public final void providerStateChanged(LocationProvider provider, int newState) {
             }
        };

	    try {
                Criteria criteria = new Criteria();

                criteria.setAltitudeRequired(true);

               provider = LocationProvider.getInstance(criteria);

	    } catch (Exception e) {
              System.out.println("com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:initializeDataProvider():Exception:"+e);
	      return;
	    }

             // getInstance returns null when no provider meets the criteria.
             if(provider != null) 
             {
                  // JSR179 interval, timeout and maximum age in seconds: a fix every 3 s, at most
                  // 1 s late and 1 s old.
                  provider.setLocationListener(locationListener, 3, 1, 1);

                  provider.getState();

                  if(provider.getState() == LocationProvider.AVAILABLE) {
                  } else if(provider.getState() == LocationProvider.OUT_OF_SERVICE) {
                  } else {
                      provider.getState();
                  }
             }
    }

    /*
     * Resets the location provider
     */
    public final void disconnect()
    {

       // The listener is removed too, so no fix arrives after a disconnect. Without a provider
       // (none met the criteria) there is nothing to reset.
       if(provider != null)
       {
           provider.setLocationListener(null, -1, -1, -1);
           provider.reset();
       }

    }

    /**

     * Gets the HDOP value from the $GPGGA sentence in the NMEA data. If the

     * data does not contain $GPGGA, -1 is returned.

     * @param data the NMEA sentences.

     * @return the hdop data.

     */

    private static double parseHdop(String data) {

        double hdop = -1;

        try {
            String[] nmea = Utils.split(data, "\n");
            for (int x = 0; x < nmea.length; x++) {
                String[] cNmea =  Utils.split(nmea[x], ",");
                // Field 8 of the first $GPGGA sentence is the HDOP. An empty field parses to 0,
                // not -1, and null data is caught and returns -1.
                if (cNmea[0].compareTo("$GPGGA") == 0) {
                    hdop = Utils.toFloat(cNmea[8]);
                    break;
                }
            }
        } catch (Exception exp) {
            System.out.println("com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:getHDOP():Exception:"+exp);
        }
        return hdop;

    }

    /**

     * Gets the satellites value from the $GPGGA sentence in the NMEA data. If the

     * data does not contain $GPGGA, 0 is returned.

     * @param data the NMEA sentences.

     * @return the number of satellites.

     */

    private static int parseSatellites(String data) {
        int satellites = 0;
        try {
            String[] nmea =  Utils.split(data, "\n");
            for (int x = 0; x < nmea.length; x++) {
                String[] cNmea =  Utils.split(nmea[x], ",");
                if (cNmea[0].compareTo("$GPGGA") == 0) {
                    // Field 7 of $GPGGA is the number of satellites in use. Null data or an empty
                    // field yields 0.
                    satellites = Utils.toInt(cNmea[7]);
                    break;
                }
            }
        } catch (Exception exp) {
            System.out.println("com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:getSatellites():Exception:"+exp);
        }
        return satellites;
    }

	public static double getHdop(InbuiltGpsProvider inbuiltProvider, String nmeaData)
	{
		return parseHdop(nmeaData);
	}

	public static int getSatellites(InbuiltGpsProvider inbuiltProvider, String nmeaData)
	{
		return parseSatellites(nmeaData);
	}
    /*
     * Get the provider state
     */
     public final int getPriority() {
        // This is below 5, so refreshProviders resets this provider.
        return 2;
     }
}
