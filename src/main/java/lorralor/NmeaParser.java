package lorralor;

import java.util.Vector;

/**
 * Turns checksummed NMEA sentences into updates of one GpsFix and passes each update to the
 * listener, tagged with sourceId.
 */
public final class NmeaParser {
	
	/**
	 * The listener gets this same instance every time, and later sentences overwrite it.
	 * GpsFix.copy() gives a snapshot.
	 */
	private GpsFix gpsFix;
	
	private PointBuffer buffer;
	private LocationDataListener listener;
	private int collected ;	//the number of satellites that are found
	private int sourceId;
	public Vector satellites;
	
	public NmeaParser(LocationDataListener listener, int sourceId) {
		this.sourceId = sourceId;
		this.listener = listener;
		gpsFix = new GpsFix();
		buffer=new PointBuffer();
	}
	
	/**
	 * Needs at least 15 fields. Otherwise the listener gets code 1 and the fix is left as it was.
	 */
	private void decodeGga(String[] nmeaTokens){
		try{
			if(nmeaTokens.length<15){
			listener.onProviderData("Checksum error in GGA messages received from GPS", 1, sourceId);
			return;
			}
			gpsFix.position.setAltitude(Utils.toFloat(nmeaTokens[9]));  //*Altitude
			
			gpsFix.position.setLatitude(Utils.nmeaToDecimal(nmeaTokens[2], nmeaTokens[3].charAt(0)));  //*Latitude
			gpsFix.position.setLongitude(Utils.nmeaToDecimal(nmeaTokens[4], nmeaTokens[5].charAt(0))); //*Longitude 
			// These results are discarded. An empty or non-numeric fix status throws, which skips the
			// update while the altitude and coordinates already written stay in the fix; an empty
			// DGPS age reads as 0.
			Integer.parseInt(nmeaTokens[6]); //*Fix status
			Utils.toLong(nmeaTokens[13]); //*Time since last DGPS
			
			listener.locationUpdated(gpsFix, buffer, sourceId);
		}
		catch(Exception e){
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPGGASentence():Exception:"+e);
		}
	}
	
	/**
	 * Needs at least 12 fields. RMC and VTG both write gpsFix.heading, so whichever arrives last
	 * wins.
	 */
	private void decodeRmc(String[] nmeaTokens){
		try{
		if(nmeaTokens.length<12){
			listener.onProviderData("Checksum error in RMC messages received from GPS", 1, sourceId);
			return;
		}

		gpsFix.heading= Utils.toFloat(nmeaTokens[8]);  //*Track made good
		gpsFix.timestamp = Utils.parseNmeaDateTime(nmeaTokens[9], nmeaTokens[1]);
		
		listener.locationUpdated(gpsFix, buffer, sourceId);
		}
		catch(Exception e){
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPRMCSentence():Exception:"+e);
		}
	}
	
	private void decodeVtg(String[] nmeaTokens){
		try{
			// The header, 8 fields and the checksum; NMEA 2.3 adds a mode field.
			if(nmeaTokens.length<10){
				listener.onProviderData("Checksum error in VTG messages received from GPS", 1, sourceId);
				return;
			}	
			//*degrees True
			//*Velocity made good, kilometers per hour
			gpsFix.heading=Utils.toFloat(nmeaTokens[1]);
			gpsFix.speedKmh=Utils.toFloat(nmeaTokens[7]);
			listener.locationUpdated(gpsFix, buffer, sourceId);
		}
		catch(Exception e){
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPVTGSentence():Exception:"+e);	
		}
	}
	
	
	/**
	 * Field 2 is this message's number and field 3 is the count used as msgCount. Until a sentence
	 * numbered "1" arrives, satellites is null and addElement throws, which is caught.
	 */
	private void decodeGsv(String[] nmeaTokens) {// GPGSV sentence
		/*
		 * $GPGSV,2,1,07,07,79,048,42,02,51,062,43,26,36,256,42,27,27,138,42*71
		 * $GPGSV,2,2,07,09,23,313,42,04,19,159,41,15,12,041,42*41
		 */
		try {
			int i;
			int msgCount = (Utils.toInt(nmeaTokens[3]));
			// *Total Number Of SVs In View

			// Initialize vector if this is the first message of a
			// series
			if (nmeaTokens[2].equals("1")) {
				collected = 0;
				satellites = new Vector(12, 1);
			}
			// Check all the fields for complete info
			for (i = 0; ((i < 4) && (collected < msgCount) && (((i * 4) + 8) <= nmeaTokens.length)); i++) {
				// Takes up to four groups of fields 4+4i to 7+4i. It stops once msgCount entries
				// are collected or a group would run past the tokens. The second sample has 16
				// tokens and takes collected from 4 to 7.
				SatelliteInfo sv = new SatelliteInfo();

				// PRN, elevation, azimuth and SNR fields are only parsed, not stored
				if (!nmeaTokens[4 + (i * 4)].equals(""))
				{
					Integer.parseInt(nmeaTokens[4 + (i * 4)]);
					
				}
				if (!nmeaTokens[5 + (i * 4)].equals(""))
				{
					Integer.parseInt(nmeaTokens[5 + (i * 4)]);
					
				}
				if (!nmeaTokens[6 + (i * 4)].equals(""))
				{
					Integer.parseInt(nmeaTokens[6 + (i * 4)]);
				
				}
				// The last group carries "*hh", and only the part before '*' is parsed.
				if (nmeaTokens[7 + (i * 4)].indexOf('*') >= 0) {
					String snrAndChecksum[] = Utils.split(nmeaTokens[7+ (i * 4)], "*");
					if (!snrAndChecksum[0].equals(""))
					{
						Integer.parseInt(snrAndChecksum[0]);
						
					}
				} else {
					if (!nmeaTokens[7 + (i * 4)].equals(""))
					{
						Integer.parseInt(nmeaTokens[7 + (i * 4)]);
						
					}
				}
				satellites.addElement(sv);
				collected++;
			}
			listener.locationUpdated(gpsFix, buffer, sourceId);
		} catch (Exception e) {
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPGSVSentence():Exception:"+e);
		}
	}
	
	/**
	 * There is no length check. Fewer than 18 tokens throws, the exception is logged and the
	 * listener is not called.
	 */
	private void decodeGsa(String[] nmeaTokens){
		try {
			// fix type: 1 is no fix, 2 is 2D, 3 is 3D
			Utils.toInt(nmeaTokens[2]);
			
			// PDOP, HDOP and VDOP
			Utils.toDouble(nmeaTokens[15]);
			Utils.toDouble(nmeaTokens[16]);
			Utils.toDouble(nmeaTokens[17]);
			listener.locationUpdated(gpsFix, buffer, sourceId);
			
					
		}  catch (Exception e) {
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPGSASentence():Exception:"+e);
		}
    }		
       
	
	/**
	 * Returns false only when the checksum fails or the split or dispatch throws. Unknown sentence
	 * types return true, and so do errors caught inside a decoder.
	 */
	public final boolean parseSentence(String nmeaMessage){
			
		if (!verifyChecksum(nmeaMessage)){
			return false;
		}
		// The last token keeps its "*hh" suffix, which is why the GSV decoder strips it from its
		// final field.
		String[] nmeaTokens = Utils.split(nmeaMessage,",");
		try{
			String sentenceType = nmeaTokens[0];

			if (sentenceType.compareTo("$GPGGA") == 0)
			{
				decodeGga( nmeaTokens);

			}
			else if (sentenceType.compareTo("$GPRMC") == 0)
			{
				decodeRmc(nmeaTokens);
			}
			else if (sentenceType.compareTo("$GPVTG") == 0)
			{
				decodeVtg(nmeaTokens);
			}
			else if (sentenceType.compareTo("$GPGSV") == 0)
			{
				decodeGsv(nmeaTokens);
			}
			else if (sentenceType.compareTo("$GPGSA") == 0)
			{
				decodeGsa(nmeaTokens);
			}
			return true;
		}
		catch(Exception e){
			System.out.println("com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:processMessage():Exception:"+e);		
			return false;
		}
	} 
	/**
	 * Expects "latitude,longitude". It sends a fresh fix and leaves the shared one alone. A
	 * missing field throws to the caller.
	 */
	public final void reportPosition(String position) {
		String[] pos = Utils.split(position, ",");
		double latitude = Utils.toDouble(pos[0]);
		double longitude = Utils.toDouble(pos[1]);
		
		GpsFix fix = new GpsFix();
		GeoPoint2 point = new GeoPoint2();
		point.setLatitude(latitude);
		point.setLongitude(longitude);
		fix.position = point;	
		
		listener.locationUpdated(fix, buffer, sourceId);
	}
	
	/**
	 * XORs every character before '*' except '$' and spaces, then compares the result with the hex
	 * after '*'. For "$AB*03", 0x41 ^ 0x42 = 0x03, so it passes. A sentence without '*' fails.
	 */
	private static boolean verifyChecksum(String data){
	    char[] dataArr = data.toCharArray();
	    byte checksum = 0;
	    String xor;
	    for (int i = 0; i < dataArr.length; i++){
	        switch (dataArr[i]){
	            case '*':
	                xor = (Integer.toHexString(checksum)).toUpperCase();
	                // Pads to two digits so that a checksum of 3 compares as "03".
	                if (xor.length() == 1){
	                    xor = "0" + xor;
	                }
	                // trim() lets a trailing CR/LF after the checksum still match, and case is
	                // ignored.
	                return xor.equalsIgnoreCase(data.substring(i+1).trim());
	            case '$':
	            case ' ':
	                break;
	            default:
	                if (checksum == 0){
	                    checksum = (byte) (dataArr[i]);
	                }else{
	                    checksum ^= (byte) (dataArr[i]);
	                }
	        }
	    }
	    return false;
	}
}
