// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: a forward-geocoding answer; the app never asks for one and
// this stand-in never produces one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
