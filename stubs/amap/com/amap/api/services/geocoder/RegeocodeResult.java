// Stand-in for AMap's reverse-geocode result. The app only names it in
// GeocodeSearch.OnGeocodeSearchListener and never asks for a reverse geocode, so nothing makes one.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
