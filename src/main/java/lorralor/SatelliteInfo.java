package lorralor;

/**
 * One satellite of a $GPGSV series; NmeaParser only counts them.
 */
public final class SatelliteInfo {
}
