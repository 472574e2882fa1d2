/*
 * Shows one venue on a Google map, with a marker and an info window that starts route navigation.
 * onCreateView asks for the map asynchronously, and only onMapReady starts loadDataAndUpdateView,
 * so googleMap is set before any data arrives. updateFragmentView parses the venue, then a
 * background thread turns its address into coordinates with the Geocoder and falls back to a
 * geocode web request. Both paths end in updateOverview, which moves the camera and places the
 * marker or shows a default view, or in updateErrorView when the web request fails.
 * stepsPerformed, written by several of these methods, decides whether updateErrorView may still
 * show its message.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v1.LocationResponseV1;
import nl.weldeno.slappshot.support.request.CacheRequest;
import nl.weldeno.slappshot.support.request.VolleyController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deze klasse toont een gekozen locatie op de kaart.
 */
public class LocationMapFragment extends TemplateFragment implements
		OnMapReadyCallback {

	// DataSet
	LocationResponseV1 location;

	// Google Maps specifiek...
	GoogleMap googleMap;
	/**
	 * The user's own position, read from the map only when the info window is clicked, to add a
	 * start point to the route URL.
	 */
	Location mine;

	// Google Maps info
	Boolean listFilled = false;
	/**
	 * getInfoContents reads these fields each time the window is drawn, so they must hold the
	 * venue text before marker.showInfoWindow runs.
	 */
	String hallName = "";
	String hallPlace = "";
	String hallSnippett = "";
	View fragmentView;
	/**
	 * Last step handed to updateFragmentView or updateOverview; while it is still 0,
	 * updateErrorView replaces the view with the error message.
	 */
	Integer stepsPerformed = 0;
	/**
	 * Set by the Geocoder thread. Because it is a field it keeps its value across calls, so a
	 * later updateFragmentView skips the web lookup once it is known.
	 */
	LatLng latLng = null;
	
	/**
	 * Builds and returns a new fragment rather than configuring this one, so the caller must use
	 * the returned instance. The id is appended unencoded, e.g. id 12 ends the download link with
	 * ?id=12.
	 */
	public LocationMapFragment basedOnLocation(String id) {
		LocationMapFragment locationMapFragment = new LocationMapFragment();

		locationMapFragment.downloadLink = "https://nefub.nl/API/location.php?id=" + id;
		locationMapFragment.fragmentName = "LocationMap";
		return locationMapFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A fragment recreated by the system is built without basedOnLocation, so downloadLink has
		// to come back from the saved state.
		if (savedInstanceState != null) {
			downloadLink = savedInstanceState.getString("downloadLink");
		}

		mContext = inflater.getContext();
		fragmentView = inflater.inflate(R.layout.fragment_location_map,
				container, false);
		toolbar = getActivity().findViewById(R.id.toolbar);

		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);
		// Data loading waits for onMapReady; starting it here could let updateOverview run while
		// googleMap is still null.
		mapFragment.getMapAsync(this);

		return fragmentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Variabelen opslaan in andere situaties.
		outState.putString("downloadLink", downloadLink);

	}

	@Override
	public void updateFragmentView(String response, Integer steps) {
		// Stored before parsing so updateErrorView can tell from it whether a step has been
		// handled.
		stepsPerformed = steps;

		Gson gson = new Gson();
		// An empty or unparsable step keeps the location loaded before, which the geocode answer
		// reads.
		try {
			LocationResponseV1 parsed = gson.fromJson(response, LocationResponseV1.class);
			if (parsed != null) {
				location = parsed;
			}
		} catch (Exception e) {
		}
		if (location != null) {
			// The Geocoder looks the address up over the network, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Zoek een locatie op:
					String address = "";
					// Haal latlng op als adres en plaats bestaan...
					if (location.getAddress() != null && location.getPlace() != null) {
						address = location.getAddress() + ", " + location.getPlace();
						Geocoder gcd = new Geocoder(mContext);
						try {
							// Asks for at most 3 matches, and only the first (i == 0) sets latLng.
							// An empty list leaves latLng as it was, which lets the web lookup
							// below run.
							List<Address> addresses = gcd.getFromLocationName(address, 3);
							for (int i = 0; i < addresses.size(); i++) {
								Address addr = addresses.get(i);
								// Voor nu alleen eerste locatie...
								if (i == 0) {
									latLng = new LatLng(addr.getLatitude(),
											addr.getLongitude());
								}
							}

						} catch (Exception e) {
							// Niet gelukt om de LatLng op te halen --> Zullen we anders renderen...
						}
					}

					// Geen LatLng van de Geocoder: probeer de geocode-API van Google.
					if (latLng == null && !"".equals(address)) {

						// Only spaces are encoded, e.g. "Street 1, Town" becomes
						// address=Street%201,%20Town; other characters go into the URL as they
						// are.
						String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
								+ address + "&sensor=true&language=nl";

						// Vervang spaties door %20
						url = url.replace(" ", "%20");

						// The listener gets the raw NetworkResponse, so the body is decoded here
						// with the charset named in its headers.
						CacheRequest req = new CacheRequest(
								mContext,
								Request.Method.GET,
								url,
								new Response.Listener<NetworkResponse>() {

									@Override
									public void onResponse(NetworkResponse nr) {

										String responseString;
										try {
											responseString = new String(nr.data,
													HttpHeaderParser.parseCharset(nr.headers));
											JSONObject json = new JSONObject(
													responseString);

											// A network time of 0 gives step 1 and any other value
											// step 2. Step 1 leaves the progress block visible
											// unless name and place are known.
											if (nr.networkTimeMs == 0) {
												if (isAdded())
													updateOverview(json, location,
															latLng, 1);
											} else {
												if (isAdded())
													updateOverview(json, location,
															latLng, 2);
											}

										} catch (UnsupportedEncodingException
												| JSONException e) {
											e.printStackTrace();
											// No position from the answer: the map shows its default view.
											if (isAdded())
												updateOverview(new JSONObject(), location, latLng, nr.networkTimeMs == 0 ? 1 : 2);
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError volleyError) {
										// Shows nothing once stepsPerformed is nonzero, and
										// updateFragmentView has already stored its step by the
										// time this request fails.
										if (isAdded())
											updateErrorView(volleyError);

									}
								});

						VolleyController.getInstance(mContext).addToRequestQueue(req);
					} else {
						// Reached when latLng is already known or when address or place is missing. latLng
						// can already be known from an earlier call because it is a field. With an empty
						// object and step 2, updateOverview shows either the marker or the default view,
						// back on the main thread.
						final JSONObject json = new JSONObject();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (isAdded())
									updateOverview(json, location, latLng, 2);
							}
						});
					}
				}
			}).start();
		}

	}

	/**
	 * When latLng is null, takes the first result of the geocode JSON. The parameter latLng hides
	 * the field, so coordinates read from the JSON reach only this call and are looked up again on
	 * the next one.
	 */
	private void updateOverview(JSONObject json, LocationResponseV1 locatieInfo,
								LatLng latLng, final Integer steps) {

		stepsPerformed = steps;

		LinearLayout progressBlock = fragmentView
				.findViewById(R.id.progressBlock);
		TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);

		// Variable die gebruikt wordt als layout voor de markers.
		final LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (latLng == null && json != null) {

			try {
				if (json.has("results") && json.has("status")) {
					JSONArray jsonArray = json.getJSONArray("results");
					// An empty results array makes getJSONObject(0) throw JSONException. It is
					// logged and latLng stays null, so the default view follows.
					JSONObject jsonLatLng = jsonArray.getJSONObject(0)
							.getJSONObject("geometry")
							.getJSONObject("location");
					String lat = jsonLatLng.getString("lat");
					String lng = jsonLatLng.getString("lng");

					Double latitude = Double.parseDouble(lat);
					Double longitude = Double.parseDouble(lng);

					latLng = new LatLng(latitude, longitude);
				}

			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data getInfoFromJSON (LocatieOverzicht): " + e.toString());

			}

		}

		// Standaardpositie als er geen lat/lng bekend is.
		LatLng hal = new LatLng(52.16045455774706, 5.372314453125);

		hallSnippett = getString(R.string.maps_snippet);

		// Only with both name and place present does the info window get its text and the progress
		// block hide, even at step 1.
		if (locatieInfo.getName() != null && locatieInfo.getPlace() != null) {
			hallName = locatieInfo.getName();
			hallPlace = locatieInfo.getPlace();
			progressBlock.setVisibility(View.GONE);

			listFilled = true;
		}

		if (latLng != null) {
			// Zoom 13 centres on the venue itself; the fallback in the else branch uses zoom 7
			// around the default position.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

			// Markeer een punt op de kaart
			final Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.game_location_maps)));

			// getInfoWindow returns null, so the map keeps its own window frame and fills it with
			// the view from getInfoContents.
			googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker args) {
					return null;
				}

				@Override
				public View getInfoContents(Marker args) {

					View v = mInflater.inflate(R.layout.maps_location_info_window,
							null);

					TextView name = v.findViewById(R.id.tv_name);
					TextView subtitle = v.findViewById(R.id.tv_subtitle);
					TextView routing = v.findViewById(R.id.tv_routing);

					name.setText(hallName);
					subtitle.setText(hallPlace);
					routing.setText(hallSnippett);

					return v;

				}
			});

			// Laat de info window meteen zien
			marker.showInfoWindow();

			// Als je op het popupje klikt... Start je de navigatie...
			googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker clickedMarker) {
							// getMyLocation can return null, for instance without permission or a
							// position fix; the URL then carries only the destination. Example: a
							// marker at 52.1,5.3 for hall X gives daddr=52.1,5.3(X).
							mine = googleMap.getMyLocation();

							String google = "http://maps.google.com/maps?daddr="
									+ Double.toString(clickedMarker.getPosition().latitude)
									+ ","
									+ Double.toString(clickedMarker.getPosition().longitude)
									+ "(" + hallName + ")";

							if (mine != null) {
								google += "&saddr="
										+ Double.toString(mine.getLatitude())
										+ ","
										+ Double.toString(mine.getLongitude())
										+ "("
										+ getString(R.string.current_location)
										+ ")";

							}

							Intent mapIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(google));
							mContext.startActivity(mapIntent);

						}
					});
		} else {
			// Laad in ieder geval de kaart...
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hal, 7));
		}

		if (locatieInfo == null && steps == 2 && listFilled == false) {
			errorMessage.setText(getString(R.string.error_message_location));
			errorMessage.setVisibility(View.VISIBLE);
		}

		// Step 2 always ends the loading state; with step 1 the block hides only through the name
		// and place branch above.
		if (steps == 2) {
			progressBlock.setVisibility(View.GONE);
		}

	}

	@Override
	public void updateErrorView(Exception volleyError) {
		// Once any response has set a nonzero step, errors leave the current view as it is.
		if (stepsPerformed == 0) {

			LinearLayout progressBlock = fragmentView
					.findViewById(R.id.progressBlock);
			progressBlock.setVisibility(View.GONE);

			TextView errorMessage = fragmentView
					.findViewById(R.id.errorMessage);

			errorMessage.setText(getString(R.string.error_message_location));
			errorMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;

		// requestPermissions answers asynchronously, so on a first run setMyLocationEnabled below
		// can still throw. The 8 is the request code the answer would carry.
		if (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					Manifest.permission.ACCESS_COARSE_LOCATION)) {
				System.out.println("Je hebt ooit aangegeven deze permissie niet te geven...");
			} else {

				ActivityCompat.requestPermissions(getActivity(),
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						8);

			}

		}

		if (googleMap != null) {
			try {
				// Throws SecurityException when location permission is missing. The map then shows
				// the location without the user's own position.
				googleMap.setMyLocationEnabled(true);
			} catch(SecurityException securityException) {
			}
			// Scrolling is off, so the user can't pan the camera away from the venue.
			googleMap.getUiSettings().setScrollGesturesEnabled(false);

			// Loading starts only here, after googleMap is assigned, because updateOverview calls
			// it directly.
			loadDataAndUpdateView();
		} else {
			TextView errorMessage = fragmentView
					.findViewById(R.id.errorMessage);

			errorMessage.setText(getString(R.string.error_message_location));
			errorMessage.setVisibility(View.VISIBLE);
		}

	}

}
