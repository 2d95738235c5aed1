package lorralor;

import java.util.Vector;

/**
 * Receives location data from the providers, resolves cell information through the server and notifies about
 * nearby places, stories and items.
 */
public final class LocationDataListener {

    private PersistentData appState;

    private PointBuffer locationSink;
    private LocationCache locationLog;
    /**
     * Proximity checks are skipped while the new fix is within 1 distance unit of this point.
     */
    private GeoPoint2 lastLocation;

    // while set, several address matches are offered in a dialog; otherwise the nearest one is taken
    private boolean allowDialog = true;

    /**
     * Creates a new LocationDataListener.
     */
    public LocationDataListener() {
        locationSink = new PointBuffer();
        locationLog = LocationCache.getInstance();
        appState = PersistentData.getInstance();
    }

    /**
     * Process the data based on data type:
     * 0 - CellID info, and rely on the server to find the
     * location given that information.<br>
     * 1 - a string sent to the server along with the cell info.<br>
     * @param dataObj the data.
     * @param dataType the type of the data, described above.
     * @param inPriority the priority of the providing source.
     */
    public final void onProviderData(String dataObj, int dataType, int inPriority) {
        // bestPriority keeps the best priority seen, and a lower number is better.
        if (inPriority < appState.bestPriority) {
            appState.bestPriority = inPriority;
        }
        // The GPS sources (priority below 5) send only status texts here; they are neither a cell
        // nor an area text and must not reach the server, nor start a cell lookup.
        if (inPriority < 5) {
            return;
        }
        switch (dataType) {
            case 0:
                // Type 0 replaces the stored cell info and type 1 the path string. Other types
                // only affect the priority.
                StaticLocation.cellInfo = new CellInfo(dataObj);
                break;

            case 1:
                StaticLocation.areaText = dataObj;
                break;

            default:
        }

        // Only a source at the current best priority triggers a server request. For example, with
        // bestPriority 3, data at priority 5 updates the stored values but sends nothing.
        if (inPriority == appState.bestPriority) {
            requestServerLocation(StaticLocation.cellInfo, StaticLocation.areaText, this, inPriority);
        }
    }

    /**
     * Handles a new location: checks nearby artifacts, logs the location and stores it as the current position.
     */
    public final void locationUpdated(GpsFix location, PointBuffer buf, int inPriority) {
        // The first fix, or a move of more than 1 unit, runs the three proximity checks. The
        // notification queue is paused while they run and resumed afterwards.
        if (lastLocation == null || location.getPosition().distanceTo(lastLocation) > 1) {
            NotificationQueue.pause();

            notifyNearbyFriends(location.position);
            notifyNearbyStories(location.position);
            notifyNearbyItems(location.position);

            NotificationQueue.resume();
            lastLocation = location.position;
        } else {
            System.out.println("LocationDataListener.locationUpdated Not Checking promiximity of artifacts...");
        }

        // A better priority is adopted only when it is above 4 or the fix has a position. For
        // example, priority 3 without a position does not lower the interval.
        if (inPriority < appState.bestPriority && (inPriority > 4 || location.hasPosition())) {
            appState.bestPriority = inPriority;
        }

        // Worse-priority fixes are logged and dropped before they are stored.
        if (inPriority > appState.bestPriority) {
            ApplicationController.appendLog(" lower priority location. loc prov : " + inPriority);
            //The new measurement state is not better
            return;
        }

        // A fix is added to the location log only while the best interval is below 5 and the fix
        // has a position.
        if (PersistentData.getInstance().bestPriority < 5 && location.hasPosition()) {
            try {
                locationLog.cacheLocation(location);
            } catch (Exception e) {
                System.out.println("Exception in LocationDataListener.locationUpdated() e " + e.getMessage());
            }
        }

        if (location.hasPosition()) {
            // The previous fix is kept in previousFix before currentFix is replaced.
            StaticLocation.previousFix = StaticLocation.currentFix;
            StaticLocation.currentFix = location;

            RpcAdaptor.uploadPosition();
            ApplicationController.repaintMap();
        }
    }

    /**
     * Uses a cached position for the cell info if present, otherwise asks the server for the location.
     * @param cellInfo the cell information.
     * @param areaText the string sent along with the cell information.
     * @param channel the listener receiving the resolved location.
     * @param priority the priority of the providing source.
     * @return always null; the location is delivered through the listener.
     */
    private GpsFix requestServerLocation(CellInfo cellInfo, String areaText, final LocationDataListener channel, final int priority) {

        Vector paramType = new Vector();
        Vector params = new Vector();

        // Parameters and paramType entries pair up by position. Cell values are sent as decimal
        // strings typed as Integer.
        params.addElement("getMyLocationWithCID");
        params.addElement(PersistentData.getInstance().session);
        params.addElement("" + cellInfo.getCellId());
        params.addElement("" + cellInfo.getLac());
        params.addElement("" + cellInfo.getMnc());
        params.addElement("" + cellInfo.getMcc());
        params.addElement(areaText);

        paramType.addElement("String");
        paramType.addElement("String");
        paramType.addElement("Integer");
        paramType.addElement("Integer");
        paramType.addElement("Integer");
        paramType.addElement("Integer");
        paramType.addElement("String");

        // mode stays NONE while a request is pending, and the map is paused after every
        // mode change.
        PersistentData.getInstance().mode = PersistentData.MODE_NONE;
        ApplicationController.repaintMap();

        GpsFix locationFix = new GpsFix();
        // The cache key is the cell id, or the path string when the cell is unknown.
        GeoPoint cachedEntry = PersistentData.getInstance().getCachedEntry("" + cellInfo.getCellId(), areaText);

        if (cachedEntry == null) {
            // no request is sent when all cell values are invalid
            if ((cellInfo.getLac() < 0) && (cellInfo.getCellId() < 0) && (cellInfo.getMcc() < 0) && (cellInfo.getMnc() < 0) && (areaText.equals(""))) {
                PersistentData.getInstance().mode = PersistentData.MODE_PASSIVE;
                ApplicationController.repaintMap();
                return null;
            }

            System.out.println("inside custom http:" + cellInfo.toString());
            NetworkPostThread networkPostThread = new NetworkPostThread(NetworkPostThread.baseUrl + "location" + NetworkPostThread.rpcPath, "getMyLocationWithCID", "location", params, paramType) {
                public final void onError(String error) {
                    System.out.println("LocationDataListener.updateLocationFromServer error " + error);
                    PersistentData.getInstance().mode = PersistentData.MODE_PASSIVE;
                    ApplicationController.repaintMap();
                }

                public final void onResponse(String jsonResp) {
                    System.out.println("LocationDataListener.updateLocationFromServer " + jsonResp);
                    // A null, empty or "Network Error" response returns early and leaves
                    // mode as NONE.
                    if ((jsonResp == null) || jsonResp.equals("") || jsonResp.equals("Network Error")) {
                        System.out.println("JSON Response " + jsonResp);
                        return;
                    }
                    try {

                        JsonParser p = new JsonParser(jsonResp);
                        JsonArray result = p.get("result");
                        // The code must arrive as an Integer. Any other type throws, and the
                        // general catch handles it.
                        int resCode = ((Integer) result.get(0)).intValue();

                        if (resCode == 0) {
                            JsonArray cellLocation = result.getArray(1);
                            // The server sends longitude at index 0 and latitude at index 1. The
                            // cached GeoPoint stores longitude as x and latitude as y, matching
                            // the read in the cached branch.
                            String lat = cellLocation.getString(1);
                            String lon = cellLocation.getString(0);

                            GeoPoint2 gp = new GeoPoint2();
                            gp.setLatitude(Utils.toDouble(lat));
                            gp.setLongitude(Utils.toDouble(lon));

                            PersistentData.getInstance().cacheEntry("" + cellInfo.getCellId(), areaText, new GeoPoint(gp.longitude, gp.latitude));
                            GpsFix fix = new GpsFix();
                            fix.position = gp;
                            PersistentData.getInstance().mode = PersistentData.MODE_ACTIVE;
                            ApplicationController.repaintMap();

                            System.out.println("Fixed location " + fix.getPosition().latitude + ", " + fix.getPosition().longitude);
                            channel.locationUpdated(fix, locationSink, priority);
                        } else if (resCode == -1) { // list of address matches

                            System.out.println("LocationDataListner.updateLocationFromServer Geocoding Google server : " + result.getArray(1));
                            JsonArray addresses = result.getArray(1);

                            // One entry longer than locations, because the last entry is the "Set
                            // my location" option.
                            String[] addressStrings = new String[addresses.size() + 1];
                            final GeoPoint2[] locations = new GeoPoint2[addresses.size()];

                            for (int i = 0; i < addresses.size(); i++) {
                                JsonArray address = addresses.getArray(i);
                                addressStrings[i] = address.getString(0);
                                locations[i] = new GeoPoint2();

                                // Each address entry holds the text, the longitude and the
                                // latitude, in that order.
                                locations[i].setLongitude(Double.parseDouble(address.getString(1)));

                                locations[i].setLatitude(Double.parseDouble(address.getString(2)));
                            }
                            addressStrings[addresses.size()] = "Set my location";

                            if (addresses.size() > 1) {
                                if (allowDialog) {
                                    // The first lookup can answer while the sign-in progress screen is
                                    // up; the choice opens over, and leads back to, the screen it moves to.
                                    ApplicationController.waitForProgress();
                                    boolean isLast = false;
                                    if (appState.lastScreenId == 4) {
                                        isLast = true;
                                    }
                                    OptionDialog dialog = new OptionDialog("Your approximate address", addressStrings, appState.lastScreenId, isLast) {
                                        public final void onOption(String selected, int index) {
                                            // the last option is "Set my location"
                                            if (index == addressStrings.length - 1) {
                                                return;
                                            }

                                            GpsFix fix = new GpsFix();
                                            fix.position = locations[index];
                                            // A picked address is reported at priority 6 and also
                                            // sent through LocationDaemon.
                                            channel.locationUpdated(fix, locationSink, 6);
                                            LocationDaemon.sendLocation(fix.position.longitude, fix.position.latitude);
                                        }
                                    };
                                    ApplicationController.showScreen(dialog);
                                } else {
                                    // Without the dialog, the match closest to currentFix is
                                    // taken.
                                    GeoPoint2 near = nearest(locations);

                                    GpsFix fix = new GpsFix();
                                    fix.position = near;
                                    channel.locationUpdated(fix, locationSink, 6);
                                    LocationDaemon.sendLocation(fix.position.longitude, fix.position.latitude);

                                }
                                PersistentData.getInstance().mode = PersistentData.MODE_ACTIVE;
                            } else { //the case where there is only one selection, so automatically accept it
                                GpsFix fix = new GpsFix();
                                fix.position = locations[0];
                                // A single match is applied directly at priority 6 and is not sent
                                // through LocationDaemon.
                                channel.locationUpdated(fix, locationSink, 6);
                                PersistentData.getInstance().mode = PersistentData.MODE_ACTIVE;

                            }
                        } else if (resCode == 555) {
                            ApplicationController.updateProgressText(result.getString(1));
                            ApplicationController.finishProgress(2);
                        }
                        // Any response that parses without an exception clears the flag. After
                        // that, multi-match responses take the nearest address instead of showing
                        // a dialog.
                        allowDialog = false;

                    } catch (ReceiverException ex) {
                        System.out.println("LocationDataListener.updateLocationFromServer Exception: " + ex.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A handled response that set no mode, such as an error code, leaves the
                    // listener PASSIVE rather than NONE.
                    if (appState.mode == PersistentData.MODE_NONE) {
                        appState.mode = PersistentData.MODE_PASSIVE;
                    }
                    ApplicationController.repaintMap();
                }
            };
            networkPostThread.start();
        } else {
            // A cache hit is delivered at once at the caller's priority, and no request is sent.
            GeoPoint2 cachedPoint = new GeoPoint2();
            cachedPoint.setLatitude(cachedEntry.y);
            cachedPoint.setLongitude(cachedEntry.x);
            locationFix.position = cachedPoint;
            PersistentData.getInstance().mode = PersistentData.MODE_ACTIVE;
            ApplicationController.repaintMap();
            channel.locationUpdated(locationFix, locationSink, priority);
            return null;
        }
        return null;
    }

    /**
     * Returns the location closest to the current position.
     */
    private static GeoPoint2 nearest(GeoPoint2[] locations) {
        // Uses straight-line distance on raw coordinates and requires currentFix to be set. Ties
        // keep the earlier entry, and an empty array returns null.
        double minDist = Double.MAX_VALUE;
        GeoPoint2 p = null;
        for (int i = 0; i < locations.length; i++) {
            double dx = StaticLocation.currentFix.position.longitude - locations[i].longitude;
            double dy = StaticLocation.currentFix.position.latitude - locations[i].latitude;
            double dist = Math.sqrt(dx * dx + dy * dy);
            if (dist < minDist) {
                minDist = dist;
                p = locations[i];
            }
        }
        return p;
    }

    public static void notifyNearbyFriends(GeoPoint2 position) {
        if (!PersistentData.getInstance().notifyMessages) {
            return;
        }

        // The entries of this list are read as Friend objects.
        Vector friends = PersistentData.currentUser.friends;
        if (friends == null) {
            return;
        }

        for (int i = 0; i < friends.size(); i++) {
            Friend friend = (Friend) friends.elementAt(i);
            GeoPoint2 itemPosition = friend.getLocation();
            // Entries with no location, or with a zero latitude or longitude, are skipped.
            if (itemPosition == null || itemPosition.longitude == 0 || itemPosition.latitude == 0) {
                continue;
            }
            // A friend counts as nearby within 2 units, and only if its agoText mentions minutes or
            // seconds.
            if (position.distanceTo(itemPosition) < 2 && (friend.agoText.indexOf("minutes") >= 0 || friend.agoText.indexOf("seconds") >= 0)) {
                // Notifies only on the change to nearby. Moving out of range clears the flag so a
                // later approach notifies again.
                if (!friend.nearby) {
                    friend.nearby = true;
                    NotificationQueue.addNotificationWithSource(7, 1, friend);
                }
            } else {
                friend.nearby = false;
            }
        }
    }

    private static void notifyNearbyItems(GeoPoint2 position) {
        if (!PersistentData.getInstance().notifyFriends) {
            return;
        }

        Vector places = PersistentData.currentUser.places;
        if (places == null) {
            return;
        }

        for (int i = 0; i < places.size(); i++) {
            MapMarker marker = (MapMarker) places.elementAt(i);
            GeoPoint2 itemPosition = marker.getLocation();
            if (itemPosition == null || itemPosition.longitude == 0 || itemPosition.latitude == 0) {
                continue;
            }
            if (position.distanceTo(itemPosition) < 2) {
                if (!marker.nearby) {
                    marker.nearby = true;
                    NotificationQueue.addNotificationWithSource(8, 1, marker);
                }
            } else {
                marker.nearby = false;
            }
        }
    }

    private static void notifyNearbyStories(GeoPoint2 position) {
        if (!PersistentData.getInstance().notifyEvents) {
            return;
        }

        Vector placeGroups = PersistentData.currentUser.groups;
        if (placeGroups == null) {
            return;
        }

        for (int i = 0; i < placeGroups.size(); i++) {

            PlaceGroup placeGroup = (PlaceGroup) placeGroups.elementAt(i);
            // Groups with flag -1 are skipped entirely.
            if (placeGroup.hasFlag(-1)) {
                continue;
            }

            Vector places = placeGroup.newPlaces;

            for (int i1 = 0; i1 < places.size(); i1++) {
                MapMarker marker = (MapMarker) places.elementAt(i1);
                GeoPoint2 itemPosition = marker.getLocation();
                if (itemPosition == null || itemPosition.longitude == 0 || itemPosition.latitude == 0) {
                    continue;
                }
                if (position.distanceTo(itemPosition) < 2) {
                    if (!marker.nearby) {
                        marker.nearby = true;
                        NotificationQueue.addNotificationWithSource(8, 1, marker);
                    }
                } else {
                    marker.nearby = false;
                }
            }
        }
    }
}
