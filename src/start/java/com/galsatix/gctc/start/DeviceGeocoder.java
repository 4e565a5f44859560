package com.galsatix.gctc.start;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, played for part G's runs (Robolectric's own answers per Geocoder object, and the location
 * stand-in makes its own): every Geocoder answers a position with the address set here. Use with
 * {@code @Config(shadows = DeviceGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> ADDRESSES = new ArrayList<>();

    /** The address the device finds for any position. */
    public static void answer(String addressLine) {
        Address address = new Address(java.util.Locale.CHINA);
        address.setAddressLine(0, addressLine);
        ADDRESSES.clear();
        ADDRESSES.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
