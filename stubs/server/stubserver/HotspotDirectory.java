package stubserver;

/*
 * The hotspot list that the hotspot-finder and Google web API stand-ins serve: a few cities, each
 * with 150 sites laid out around its centre (golden-angle spiral, 80 m apart), their types,
 * SSIDs and media types taken in turn. The SSIDs are the bundled profile's directory networks and
 * one it does not name. Both stand-ins compute their answers from it.
 */

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class HotspotDirectory {
    static final String[] SITE_TYPES = {"RESTAURANT", "HOTEL", "AIRPORT", "CONVENTION", "MISC"};
    static final String[] SSIDS = {"Velretro Hotspot", "Velretro Secure", "CityHotspot"};
    static final int SITES_PER_CITY = 150;
    private static final double EARTH_RADIUS_KM = 6371.0;

    /** One city of the list: name, state ("" outside the US), country, region, centre. */
    static final class City {
        final String name;
        final String state;
        final String country;
        final String region;
        final double latitude;
        final double longitude;

        City(String name, String state, String country, String region, double latitude, double longitude) {
            this.name = name;
            this.state = state;
            this.country = country;
            this.region = region;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        String displayName() {
            return state.isEmpty() ? name + ", " + country : name + ", " + state + ", " + country;
        }
    }

    /** One site of the list; distanceMiles is set on the copies a search returns. */
    static final class Site {
        final String uid;
        final String ssid;
        final String siteName;
        final String address;
        final String siteType;
        final String mediaAccessType;
        final double latitude;
        final double longitude;
        final City city;
        double distanceMiles;

        Site(String uid, String ssid, String siteName, String address, String siteType, String mediaAccessType,
                double latitude, double longitude, City city) {
            this.uid = uid;
            this.ssid = ssid;
            this.siteName = siteName;
            this.address = address;
            this.siteType = siteType;
            this.mediaAccessType = mediaAccessType;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
        }

        Site at(double distanceMiles) {
            Site copy = new Site(uid, ssid, siteName, address, siteType, mediaAccessType, latitude, longitude, city);
            copy.distanceMiles = distanceMiles;
            return copy;
        }
    }

    static final List<City> CITIES = List.of(
            new City("Cape Town", "", "South Africa", "Africa", -33.9249, 18.4241),
            new City("Johannesburg", "", "South Africa", "Africa", -26.2041, 28.0473),
            new City("Durban", "", "South Africa", "Africa", -29.8587, 31.0218),
            new City("Chicago", "IL", "United States", "North America", 41.8781, -87.6298),
            new City("New York", "NY", "United States", "North America", 40.7128, -74.0060),
            new City("London", "", "United Kingdom", "Europe", 51.5074, -0.1278),
            new City("Paris", "", "France", "Europe", 48.8566, 2.3522),
            new City("Singapore", "", "Singapore", "Asia", 1.3521, 103.8198));

    static final List<Site> SITES = buildSites();

    private HotspotDirectory() {
    }

    private static List<Site> buildSites() {
        List<Site> sites = new ArrayList<Site>();
        for (int c = 0; c < CITIES.size(); c++) {
            City city = CITIES.get(c);
            for (int i = 0; i < SITES_PER_CITY; i++) {
                double distanceKm = 0.2 + 0.08 * i;
                double bearing = Math.toRadians(i * 137.508);
                double[] point = destination(city.latitude, city.longitude, distanceKm, bearing);
                String type = SITE_TYPES[i % SITE_TYPES.length];
                String name = city.name + " " + type.charAt(0) + type.substring(1).toLowerCase() + " " + (i + 1);
                // Every tenth site is wired, not Wi-Fi.
                String media = i % 10 == 9 ? "ETHERNET" : "WIFI";
                sites.add(new Site("HS" + (c + 1) + "-" + (i + 1), SSIDS[i % SSIDS.length], name,
                        (i + 1) * 10 + " Main Street", type, media, point[0], point[1], city));
            }
        }
        return Collections.unmodifiableList(sites);
    }

    /** Sites within the given miles of the point, nearest first. */
    static List<Site> near(double latitude, double longitude, double miles) {
        List<Site> found = new ArrayList<Site>();
        for (Site site : SITES) {
            double distance = distanceKm(latitude, longitude, site.latitude, site.longitude) / 1.609344;
            if (distance <= miles) {
                found.add(site.at(distance));
            }
        }
        found.sort((a, b) -> Double.compare(a.distanceMiles, b.distanceMiles));
        return found;
    }

    static Site byUid(String uid) {
        for (Site site : SITES) {
            if (site.uid.equals(uid)) {
                return site;
            }
        }
        return null;
    }

    /** The city whose name the text holds, or null. */
    static City cityIn(String text) {
        String lower = text == null ? "" : text.toLowerCase();
        for (City city : CITIES) {
            if (lower.contains(city.name.toLowerCase())) {
                return city;
            }
        }
        return null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static double[] destination(double latitude, double longitude, double distanceKm, double bearing) {
        double angle = distanceKm / EARTH_RADIUS_KM;
        double lat1 = Math.toRadians(latitude);
        double lng1 = Math.toRadians(longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        return new double[] {Math.toDegrees(lat2), Math.toDegrees(lng2)};
    }
}
