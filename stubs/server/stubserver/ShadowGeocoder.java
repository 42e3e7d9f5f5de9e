/*
 * Stand-in for the device's geocoder (on a phone, Geocoder hands a lookup to a network geocoding
 * service, which cannot be had here): a Robolectric shadow of android.location.Geocoder whose
 * lookup by name answers from the address book of the stub data, the top-level "addresses" of
 * stubs/data/*.json, each {"address": "...", "latitude": ..., "longitude": ...}. The entries whose
 * address holds the query (case-insensitive), at most maxResults; none found, an empty list.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package stubserver;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        JsonObject data = StubServer.loadData(new File("stubs"), "");
        if (!data.has("addresses"))
            return found;
        String query = locationName.toLowerCase(Locale.ROOT);
        for (JsonElement element : data.getAsJsonArray("addresses")) {
            JsonObject entry = element.getAsJsonObject();
            String line = entry.get("address").getAsString();
            if (found.size() < maxResults && line.toLowerCase(Locale.ROOT).contains(query)) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, line);
                address.setLatitude(entry.get("latitude").getAsDouble());
                address.setLongitude(entry.get("longitude").getAsDouble());
                found.add(address);
            }
        }
        return found;
    }
}
