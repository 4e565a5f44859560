// Stand-in for Baidu location SDK's Address (the SDK is not served): the reverse-geocoded address of a fix,
// empty where Android's Geocoder gives none.
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;
    public final String address;

    Address(android.location.Address found) {
        province = found != null && found.getAdminArea() != null ? found.getAdminArea() : "";
        city = found != null && found.getLocality() != null ? found.getLocality() : "";
        address = found != null && found.getAddressLine(0) != null ? found.getAddressLine(0) : "";
    }
}
