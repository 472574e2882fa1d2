/*
 * Shows a venue's image, name, address, contact details and route text from the location API.
 * onCreateView starts loadDataAndUpdateView at once, and each answer reaches updateFragmentView.
 * That method parses the answer, fills and reveals only the sections that have data, and attaches
 * click handlers for the map tab, mail, phone and website. stepsPerformed, set there, keeps
 * updateErrorView from showing its message once a nonzero step has been stored.
 */
package nl.weldeno.slappshot.fragment.regular;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.model.api.nefub.v1.LocationResponseV1;

/**
 * Deze klasse toont de gegevens van een gekozen locatie.
 */
public class LocationOverviewFragment extends TemplateFragment {
	
	/**
	 * Last venue that parsed; the click handlers read this field when tapped, not when attached.
	 */
	LocationResponseV1 location;

	// Info voor dit klasseke...
	Boolean listFilled = false;
	View fragmentView;
	/**
	 * While it is still 0, updateErrorView may replace the view with the error message.
	 */
	Integer stepsPerformed = 0;
	
	/**
	 * Returns a new instance rather than setting up this one; the id is appended unencoded to the
	 * download link.
	 */
	public LocationOverviewFragment basedOnLocation(String id) {
		LocationOverviewFragment locationOverviewFragment = new LocationOverviewFragment();
		
		locationOverviewFragment.downloadLink = "https://nefub.nl/API/location.php?id=" + id;
		locationOverviewFragment.fragmentName = "LocationOverview";
		return locationOverviewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A fragment recreated by the system skips basedOnLocation, so downloadLink comes back
		// from the saved state.
		if (savedInstanceState != null) {
			downloadLink = savedInstanceState.getString("downloadLink");
		}
		
		mContext = inflater.getContext();
		fragmentView = inflater.inflate(
	            R.layout.fragment_location_overview, container, false);
		
		toolbar = getActivity().findViewById(R.id.toolbar);
		
		// No map has to be ready here, so loading starts directly during view creation.
		loadDataAndUpdateView();
		
		return fragmentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Variabelen opslaan in andere situaties.
		outState.putString("downloadLink",downloadLink);
		
	}
	
	@Override
	public void updateFragmentView(String response, Integer steps) {
		
		stepsPerformed = steps;
		
		Gson gson = new Gson();
		// An empty or unparsable step keeps the location shown before, which the click handlers
		// read.
		try {
			LocationResponseV1 parsed = gson.fromJson(response, LocationResponseV1.class);
			if (parsed != null) {
				location = parsed;
			}
		} catch (Exception e) {
		}
		
		LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
		TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);
		
		LinearLayout adresHeaderLL = fragmentView.findViewById(R.id.adres_header);
		LinearLayout contactHeaderLL = fragmentView.findViewById(R.id.contact_header);
		LinearLayout routeHeaderLL = fragmentView.findViewById(R.id.route_header);
		
		TextView hal_id = fragmentView.findViewById(R.id.hal_id);
		TextView hal_naam = fragmentView.findViewById(R.id.hal_naam);
		TextView hal_adres = fragmentView.findViewById(R.id.hal_adres);
		TextView hal_postcodeplaats = fragmentView.findViewById(R.id.hal_postcodeplaats);
		TextView hal_phone = fragmentView.findViewById(R.id.hal_phone);
		TextView hal_email = fragmentView.findViewById(R.id.hal_email);
		TextView hal_url = fragmentView.findViewById(R.id.hal_url);
		TextView hal_route = fragmentView.findViewById(R.id.hal_route);
		
		LinearLayout hal_adres_ll = fragmentView.findViewById(R.id.hal_adres_ll);
		LinearLayout hal_email_ll = fragmentView.findViewById(R.id.hal_email_ll);
		LinearLayout hal_phone_ll = fragmentView.findViewById(R.id.hal_phone_ll);
		LinearLayout hal_url_ll = fragmentView.findViewById(R.id.hal_url_ll);
		
		ImageView hal_image = fragmentView.findViewById(R.id.hal_image);
		
		if (location != null) {

			// The image URL needs only the id, so Picasso loads it even when the other fields are
			// missing.
			String imageUrl = "https://nefub.nl/API/location_image.php?id=" + location.getId();
			
			Picasso.get().load(imageUrl).into(hal_image);
			
			toolbar.setTitle(location.getName());

			hal_id.setText(location.getId());
			hal_naam.setText(location.getName());

			if (location.getAddress() != null) {
				hal_adres.setText(location.getAddress());
			}
			
			// The postal code and place are joined with two non-breaking spaces, which
			// Html.fromHtml renders. E.g. "1234 AB" and "Town" show as "1234 AB  Town"; a missing
			// postal code leaves just the place.
			String placeText = "";
			
			if (location.getPostalCode() != null) {
				placeText = location.getPostalCode() + "&nbsp;&nbsp;";
			}
			
			if (location.getPlace() != null) {
				placeText += location.getPlace();
			}
			
			hal_postcodeplaats.setText(Html.fromHtml(placeText));
			
			setToolbarTitle(location.getName());
			setObjectName(location.getName());
			setObjectDescription(location.getPlace());

			// The address block and its header appear when any one of the three fields is present.
			if (location.getAddress() != null
					|| location.getPostalCode() != null
					|| location.getPlace() != null) {

				hal_adres_ll.setVisibility(View.VISIBLE);
				adresHeaderLL.setVisibility(View.VISIBLE);

			}

			if (location.getPhone() != null) {
				hal_phone_ll.setVisibility(View.VISIBLE);
				hal_phone.setText(location.getPhone());
			}

			if (location.getEmail() != null) {
				hal_email_ll.setVisibility(View.VISIBLE);
				hal_email.setText(location.getEmail());
			}

			if (location.getWebsite() != null) {

				hal_url_ll.setVisibility(View.VISIBLE);
				hal_url.setText(location.getWebsite());
			}

			// The contact header appears when at least one of phone, mail or website is shown.
			if (location.getPhone() != null || location.getEmail() != null
					|| location.getWebsite() != null) {
				contactHeaderLL.setVisibility(View.VISIBLE);
			}

			if (location.getRoute() != null) {
				
				// Inserts a blank line after the first ". " followed by a capital letter that lies
				// at least 200 characters past the previous break or the start of the line. A
				// sentence ending near character 250, ". Then", becomes ".<br /><br /> Then".
				hal_route.setText(Html.fromHtml(location.getRoute().replaceAll("(.{200}[^\\.]*)\\. ([A-Z]{1})",
						"$1\\.<br /><br /> $2")));

				routeHeaderLL.setVisibility(View.VISIBLE);
			}

			progressBlock.setVisibility(View.GONE);

			listFilled = true;

		}

		if (location == null && steps == 2 && listFilled == false) {
			errorMessage.setText(getString(R.string.error_message_location));
			errorMessage.setVisibility(View.VISIBLE);
		}

		// Step 2 ends loading even when no venue parsed, so the error message above isn't covered
		// by the spinner.
		if (steps == 2) {
			progressBlock.setVisibility(View.GONE);
		}
		
		// The listeners are attached again on every call; each one replaces the one before.
		hal_adres_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TabLayout tabLayout = getActivity().findViewById(R.id.tabs);

				// Ga naar het tweede tabblad
				tabLayout.getTabAt(1).select();

			}

		});

		hal_email_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Wrapping the intent in a chooser lets the user pick a mail app for the mailto
				// address.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto",location.getEmail(), null));
				mContext.startActivity(Intent.createChooser(intent,
						getString(R.string.maps_intent_mail)));
			}

		});

		hal_phone_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + location.getPhone()));
				mContext.startActivity(intent);

			}

		});

		hal_url_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (location != null) {
					String schema = "http";

					if (location.getWebsite() != null
							&& !"".equals(location.getWebsite())
							&& (location.getWebsite().length() > schema.length())) {

						if (schema.equals(location.getWebsite().substring(0,
								schema.length()))) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(location.getWebsite()));
							mContext.startActivity(intent);
						}
					}

				}

			}

		});
		
	}
	
	@Override
	public void updateErrorView(Exception volleyError) {
		// An error after a nonzero step leaves the details already shown in place.
		if (stepsPerformed == 0) {

			LinearLayout progressBlock = fragmentView.findViewById(R.id.progressBlock);
			progressBlock.setVisibility(View.GONE);

			TextView errorMessage = fragmentView.findViewById(R.id.errorMessage);

			errorMessage.setText(getString(R.string.error_message_location));
			errorMessage.setVisibility(View.VISIBLE);

		}
	}
	
}
