// Stand-in for AMap's geocode query: an address to look up and the city it lies in.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    String getLocationName() {
        return locationName;
    }

    String getCity() {
        return city;
    }
}
