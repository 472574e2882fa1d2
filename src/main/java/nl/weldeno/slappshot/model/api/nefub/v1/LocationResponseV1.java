package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

/**
 * A location (sports hall). Inside games and playing days only ID, Name and Place are sent; the
 * other getters then give null, as they do for any key the server leaves out.
 */
public class LocationResponseV1 {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Address")
    private String address;
    @SerializedName("Postal Code")
    private String postalCode;
    @SerializedName("Place")
    private String place;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Email")
    private String email;
    @SerializedName("Website")
    private String website;
    @SerializedName("Route")
    private String route;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPlace() {
        return place;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getRoute() {
        return route;
    }
}
