/*
 * Immutable value holding a street, a city, map coordinates and a place id, with equality over all
 * four fields. Gson reads and writes the coordinates under the JSON key "coords".
 */
package com.quasavio.ee.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Address {

  public final String street;
  public final String city;
  @SerializedName("coords")
  public final LatLng latLng;
  public final String placeId;

  public Address(String street, String city, LatLng latLng, String placeId) {
    this.street = street;
    this.city = city;
    this.latLng = latLng;
    this.placeId = placeId;
  }

  /**
   * Returns street alone, or null, when street is null or city is null or empty; otherwise
   * "street, city", e.g. "Main 1" and "Tallinn" give "Main 1, Tallinn".
   */
  public String fullText() {
    String text = street;
    if (street != null && city != null && city.length() > 0)
      text += ", " + city;
    return text;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Address address = (Address) o;
    return Objects.equals(street, address.street) && Objects.equals(city, address.city) && Objects.equals(latLng, address.latLng) && Objects.equals(placeId, address.placeId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(street, city, latLng, placeId);
  }

  @Override
  public String toString() {
    return "Address{" +
        "street='" + street + '\'' +
        ", city='" + city + '\'' +
        ", latLng=" + latLng +
        ", placeId='" + placeId + '\'' +
        '}';
  }
}
