/*
 * Turns a JSON schedule response into list rows for games. initiate resets the shared status and
 * records the game count and any error or warning code. getListFromJSON then builds one string map
 * per game, sorts the rows and returns the first amountOfItems of them. The status fields are
 * static, so all instances share them and only initiate resets them. initiate must run first,
 * because it also sets the sort direction that getListFromJSON reads. Callers read the outcome
 * afterwards through isError, isEmpty, useCacheOnly and getError.
 */
package nl.weldeno.slappshot.activity.support;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import nl.weldeno.slappshot.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListActivity extends ListActivity {
	/**
	 * getListFromJSON appends rows here and sorts them in place, and the list it returns is a
	 * separate slice of these rows.
	 */
	public LinkedList<Map<String, ?>> mylist = new LinkedList<>();
	/**
	 * Static, so it holds whatever the last instance to run initiate or getListFromJSON left in
	 * it.
	 */
	public static boolean error = false;
	public static boolean empty = false;
	public static boolean useCacheOnly = false;

	public static Integer errorCode = 0;
	public static String errorDescription = "";
	/**
	 * Number of entries in "Games", set by initiate and returned by countList.
	 */
	public static Integer aantalValues = 0;
	/**
	 * true sorts ascending and keeps every game, while false sorts descending and keeps only games
	 * with a Player role.
	 */
	public static Boolean sorteerVolgorde = true;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void initiate(JSONObject json, Boolean temporarySortVar){
		sorteerVolgorde = temporarySortVar;
		//bepaal de mogelijke waarden...
		int responseCode = 0;
		error = false;
		empty = false;
		useCacheOnly = false;
		errorCode = 0;
		errorDescription = "";
		aantalValues = 0;
		
		try
		{		
			// zoeken naar 'Games'
			if(json.has("Games"))
			{
				JSONArray Games = json.getJSONArray("Games");
				// A "Games" value that is not an array throws, is logged, and leaves aantalValues
				// at 0.
				aantalValues = Games.length();
			}
		} 
		catch (JSONException e)
		{
			Log.e("log_tag", "Error parsing data (DashboardScheduleList): "+e.toString());
		}
		
		// countList returns the aantalValues just set, so this marks the response empty only when
		// it has no error, no warning and zero games. A missing "Games" also counts as zero.
		if(json.isNull("error") && json.isNull("warning") && this.countList() == 0) {
			empty = true;
			errorCode = 2;
			errorDescription = "Geen toekomstige wedstrijden ingepland.";
		}

		try
		{
			if(json.has("error"))
			{
				// haal de verschillende codes op
				responseCode = json.getJSONObject("error").getInt("Code");
			}
			// The warning code is read after the error code, so when both are present the
			// warning's code wins.
			if(json.has("warning"))
			{
				responseCode = json.getJSONObject("warning").getInt("Code");
			}
		} 
		catch (JSONException e)
		{
			Log.e("log_tag", "Error parsing data "+e.toString());
		}
		
		// Code 200 from either object means the cached data may be used. The empty check above
		// cannot have fired in that case, because it needs both keys absent.
		if(responseCode == 200){
			errorDescription = "Cache nog gevuld met valide data.";
			error = false;
			useCacheOnly = true;
		}
	}
	
	/**
	 * Rows are built only when "Games" exists; otherwise an "error" object is turned into
	 * errorCode and errorDescription. A JSONException from a required key, such as a game without
	 * ID, Home, Away, Location, Competition, team Name, Genre or Gender, ends the loop. Rows added
	 * before that point are still sorted and returned.
	 */
	public LinkedList<Map<String, ?>> getListFromJSON(JSONObject json, int amountOfItems)
	{
		try
		{		
			// ophalen object enkele...
			if(json.has("Games"))
			{
				JSONArray Games = json.getJSONArray("Games");
				
				//Walk through the array elements
				
				int MaximumListItems = Games.length();
				// Only ascending mode stops reading early. Descending mode reads every game, so it
				// can sort all of them before the list is sliced below. An amountOfItems of zero or
				// less reads every game, as the slice below keeps every row then.
				if(amountOfItems > 0 && MaximumListItems>amountOfItems && sorteerVolgorde){
					MaximumListItems = amountOfItems;
				}
				
				for(int i=0;i<MaximumListItems;i++)
				{
					Map<String, String> map = new HashMap<>();
					JSONObject jScheduleItem = Games.getJSONObject(i);
					
					// Stop Home, Away, Locatie en Competitie
					JSONObject jTeamHome = jScheduleItem.getJSONObject("Home");
					JSONObject jTeamAway= jScheduleItem.getJSONObject("Away");
					JSONObject jWedstrijdLocatie = jScheduleItem.getJSONObject("Location");
					JSONObject jCompetition = jScheduleItem.getJSONObject("Competition");
					
					//needed for displaying results on whistle grid
					JSONArray personRoles;
					if(jScheduleItem.has("Role")){
						personRoles = jScheduleItem.getJSONArray("Role");
					} else {
						//fallback to standard player role of no role exists in JSON
						personRoles = new JSONArray();
						personRoles.put("Player");
					}
					
					//if not an hall of fame grid, skip rows without Player role
					if((personRoles.toString().contains("Player") && !sorteerVolgorde) || sorteerVolgorde){

					JSONObject jResult;
					// A game without Result gets an empty object, so the score lookups below fail
					// quietly and leave the score keys out.
					try{
						jResult = jScheduleItem.getJSONObject("Result");
					} catch (Exception e) {
						jResult = new JSONObject();
					}

					//Store the Game ID
					map.put("id", jScheduleItem.getString("ID"));
					
					// Get the Game
					try
					{

						// Any exception in this block resets SortingDate and Datum to fallback
						// values. A missing Location "Place" leaves the place out of
						// Wedstrijddetails. Keys already put before the failure stay in the map.
						String jInfoDatum = jScheduleItem.getString("Date");

						// Date is read as day-month-year. A text such as 5-3-yyyy gives day 5 and
						// month index 2, because Calendar months count from 0.
						String[] dateItems=jInfoDatum.split("-");
						int jaar = Integer.parseInt(dateItems[2]);
						int maand = Integer.parseInt(dateItems[1])-1;
						int dag = Integer.parseInt(dateItems[0]);
					    Calendar wedstrijddatum = new GregorianCalendar(jaar, maand, dag);
					    
					    String wedstrijdmaand = Integer.toString(wedstrijddatum.get(Calendar.MONTH) + 1);
					    if(wedstrijdmaand.length()==1){
					    	wedstrijdmaand = "0" + wedstrijdmaand;
					    }
					    
					    String[] maandNaam = {"januari", "februari", "maart", "april", "mei", "juni", "juli", "augustus", "september", "oktober", "november", "december"};
					    String maandTekst = maandNaam[wedstrijddatum.get(Calendar.MONTH)];
					    
					    String wedstrijdDag = Integer.toString(wedstrijddatum.get(Calendar.DAY_OF_MONTH));
					    // datumTekst is built before the day is padded, so day 5 shows as "5" here
					    // but as "05" in SortingDate, Tijd_groot and Tijd_klein.
					    String datumTekst = wedstrijdDag + " " + maandTekst;
					    
					    
					    if(wedstrijdDag.length()==1){
					    	wedstrijdDag = "0" + wedstrijdDag;
					    }
					    // Year-month-day with zero padding makes plain string comparison
					    // chronological, which the sorts below rely on.
					    map.put("SortingDate", wedstrijddatum.get(Calendar.YEAR) + "-" + wedstrijdmaand + "-" + wedstrijdDag);				    
					    
					    String[] dagNaam = {"Zondag", "Maandag", "Dinsdag", "Woensdag", "Donderdag", "Vrijdag", "Zaterdag"};
					    String dagTekst = dagNaam[wedstrijddatum.get(Calendar.DAY_OF_WEEK)-1];

						String[] dag3Naam = {"Zo", "Ma", "Di", "Wo", "Do", "Vr", "Za"};
						String dag3Tekst = dag3Naam[wedstrijddatum.get(Calendar.DAY_OF_WEEK)-1];
						
					    String[] maand3Namen = {"jan", "feb", "mrt", "apr", "mei", "jun", "jul", "aug", "sep", "okt", "nov", "dec"};
					    String maand3Tekst = maand3Namen[wedstrijddatum.get(Calendar.MONTH)];
					    
					    Calendar vandaag = new GregorianCalendar();
					    Calendar weekverder = Calendar.getInstance();
					    weekverder.add(Calendar.DAY_OF_MONTH, 6);
					    
					    // The game date sits at midnight, while weekverder keeps the current time
					    // of day. A game 6 days ahead therefore still falls inside the week and
					    // gets its weekday and day-month, while a game 7 days ahead shows its day
					    // number and short month.
					    if(wedstrijddatum.after(weekverder)){
					    	//meer dan een week verder... dus dagnummer en maand tonen
							map.put("Tijd_groot", wedstrijdDag);
							map.put("Tijd_klein", maand3Tekst);
						} else {
							//binnen een week... dus dag van de week en datum tonen
							map.put("Tijd_groot", dag3Tekst);
							map.put("Tijd_klein", wedstrijdDag + "-" + wedstrijdmaand);
						}
					    // Datum uses the full weekday and month names with the unpadded day.
					    map.put("Datum", dagTekst + " " + wedstrijddatum.get(Calendar.DAY_OF_MONTH) + " " + maandTekst + " " + wedstrijddatum.get(Calendar.YEAR));
						map.put("Maand", capitalize(maandTekst) + " " + wedstrijddatum.get(Calendar.YEAR));

						//de uitslag tonen als die er is..., als die er niet is leeg
						try
						{	
							// Score_thuis is put first, so a result with Home but no Away keeps
							// only Score_thuis, and a result without Home sets no score key at
							// all.
							map.put("Score_thuis", jResult.getString("Home"));	
							try
							{
								map.put("Score_uit", jResult.getString("Away"));	
								map.put("Uitslag", jResult.getString("Home") + " - " + jResult.getString("Away")); 		
							} 
							catch (Exception e)
							{
								// doe niets
							}
						} 
						catch (Exception e)
						{
							// doe niets
						}

						//string om weer te geven bij wedstrijddetails
						String wedstrijdDetails = datumTekst + ", " + jWedstrijdLocatie.optString("Place");
						map.put("Wedstrijddetails", wedstrijdDetails);
					} 
					catch (Exception e)
					{
						// Als er geen datum is opgehaald
						map.put("SortingDate", "01-01-2011");
					    map.put("Datum", "Onbekende datum");
					}

					if(jScheduleItem.has("Date"))
					{
						// Datum_weergave keeps the raw Date text even when parsing it above
						// failed.
						String jInfoDatumWeergave = jScheduleItem.getString("Date");
						map.put("Datum_weergave", jInfoDatumWeergave);
					}
					
					// Get the Time
					if(jScheduleItem.has("Time"))
					{
						String jInfoTijd= jScheduleItem.getString("Time");
						map.put("Tijd", "Tijd: " + jInfoTijd);
					}
					// Tijdstip is a sort key, so games missing either Time or Place share the
					// value "" and sort before all others in ascending order.
					if(jScheduleItem.has("Time") && jWedstrijdLocatie.has("Place"))
					{
						String jInfoTijd = jScheduleItem.getString("Time");
						String jWedstrijdTijd= jInfoTijd+" uur";
						jWedstrijdTijd += " - " + jWedstrijdLocatie.getString("Place");
						map.put("Tijdstip", jWedstrijdTijd);
					}
					else
					{
						map.put("Tijdstip", "");
					}
					
					// Tijdstip defaults to "" above, Veld to "0" and Locatie and Plaats to "", so the
					// comparators below never meet a null for these keys.
					String jInfoVeld = "0";
					if(jScheduleItem.has("Field"))
						{
						jInfoVeld = jScheduleItem.getString("Field");
					}
					// Veld is compared as text, so field "10" sorts before field "9".
					map.put("Veld", jInfoVeld);
					
					// wedstrijdlocatie
					String jInfoLocatie = "";
					if(jWedstrijdLocatie.has("Name")){
						jInfoLocatie = jWedstrijdLocatie.getString("Name");
					}
					map.put("Locatie", jInfoLocatie);										
					String jInfoPlaats ="";
					if(jWedstrijdLocatie.has("Place")){
						jInfoPlaats = jWedstrijdLocatie.getString("Place");
					}
					map.put("Plaats", jInfoPlaats);								
					
					// haal de teamnamen uit JSON
					String jTeamThuis = jTeamHome.getString("Name");
					map.put("Thuis", jTeamThuis);
					String jTeamUit = jTeamAway.getString("Name");
					map.put("Uit", jTeamUit);
					String jWedstrijdNaam = jTeamThuis + " - " + jTeamUit;
					map.put("Wedstrijd", jWedstrijdNaam);
					
					// haal de compectiegegevens op
					String jGenre = jCompetition.getString("Genre");
					String jGender = jCompetition.getString("Gender");
					
					map.put("Competitie", jCompetition.getString("Name"));
				
					//stel het icoon in bij de items de gekoppelde teams heeft... als basis (cup hoeft namelijk niet samen te lopen)...
					if(jGender != null)
					{
						// Icoon and IcoonResultaat hold drawable ids as strings. Gender picks the
						// family (Mixed, Heren or Dames). Genre "competitie" picks the league
						// icon, and any other genre picks the youth or cup icon. A Match
						// secretariat or Referee role picks the whistling variant. Any other
						// gender leaves both keys out.
						if(jGender.equals("Mixed")) // bij gemengde wedstrijden
						{
							if(jGenre.equals("competitie")) // bij gemengd competitie
							{
								if(personRoles.toString().contains("Match secretariat") || personRoles.toString().contains("Referee")) {
									map.put("Icoon", String.valueOf(R.drawable.icon_mixed_whistling));
								} else {
									map.put("Icoon", String.valueOf(R.drawable.icon_mixed));
								}
								map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_mixed_competition));
							}
							else // bij gemengd jeugd
							{
								if(personRoles.toString().contains("Match secretariat") || personRoles.toString().contains("Referee")) {
									map.put("Icoon", String.valueOf(R.drawable.icon_mixed_youth_whistling));
								} else {
									map.put("Icoon", String.valueOf(R.drawable.icon_mixed_youth));
								}
								map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_mixed_youth));
							}
						}
						else if(jGender.equals("Heren")) 
						{
							if(jGenre.equals("competitie")) // bij heren competitie
							{
								if(personRoles.toString().contains("Match secretariat") || personRoles.toString().contains("Referee")) {
									map.put("Icoon", String.valueOf(R.drawable.icon_men_whistling));
								} else {
									map.put("Icoon", String.valueOf(R.drawable.icon_men));
								}
								map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_men));
							}
							else // bij heren beker
							{
								if(personRoles.toString().contains("Match secretariat") || personRoles.toString().contains("Referee")) {
									map.put("Icoon", String.valueOf(R.drawable.icon_men_cup_whistling));
								} else {
									map.put("Icoon", String.valueOf(R.drawable.icon_men_cup));
								}
								map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_men_cup));
							}
						}
						else if(jGender.equals("Dames")) 
						{
							if(jGenre.equals("competitie")) // bij dames competitie
							{
								if(personRoles.toString().contains("Match secretariat") || personRoles.toString().contains("Referee")) {
									map.put("Icoon", String.valueOf(R.drawable.icon_women_whistling));
								} else {
									map.put("Icoon", String.valueOf(R.drawable.icon_women));
								}
								map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_women));
							}
							else // bij dames beker
							{
								if(personRoles.toString().contains("Match secretariat") || personRoles.toString().contains("Referee")) {
									map.put("Icoon", String.valueOf(R.drawable.icon_women_cup_whistling));
								} else {
									map.put("Icoon", String.valueOf(R.drawable.icon_women_cup));
								}
								map.put("IcoonResultaat", String.valueOf(R.drawable.icon_result_women_cup));
							}
						}
					}			
					mylist.add(map);
				    }
				} // Einde For loop
			}
			else if(json.has("error"))
			{
				// Reached only when "Games" is absent. Code 200 clears error and sets
				// useCacheOnly, and unknown codes get the same text as code 100.
				JSONObject jError = json.getJSONObject("error");
				// Zon foutmelding...
				error = true;
				errorCode = jError.getInt("Code");
				errorDescription = "";
				switch(errorCode){
				case 100: errorDescription = "Niet mogelijk om gegevens op te halen."; break;
				case 101: errorDescription = "Geen internetverbinding.";break;
				case 102: errorDescription = "Gegevensoverdracht gaat fout."; break;
				case 103: errorDescription = "Gegevensoverdracht niet mogelijk."; break;
				case 2:	errorDescription = "Geen toekomstige wedstrijden ingepland."; break;
				case 200:	errorDescription = "Cache nog gevuld met valide data.";
									error = false; useCacheOnly = true;break;
				default: errorDescription = "Niet mogelijk om gegevens op te halen."; break;
			}
			}
		} 
		catch (JSONException e)
		{
			Log.e("log_tag", "Error parsing data in getListFromJSON: "+e.toString());
		}
		
			//sorteer de lijst al groot, dus en toen klein... geeft de mooie volgorde;
		if(sorteerVolgorde){
			// Collections.sort is stable, so four passes from the least to the most significant
			// key leave SortingDate as the main order. Ties then fall back to Tijdstip, then Veld,
			// then Locatie.
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
							{ 
								public int compare(Map<String, ?> o1, Map<String, ?> o2) 
								{ 
									String verwachteinput = (String) o1.get("Locatie"); 
									String gewenstein = (String) o2.get("Locatie"); 
									return verwachteinput.compareTo(gewenstein); 
								} 
							});
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
							{ 
								public int compare(Map<String, ?> o1, Map<String, ?> o2) 
								{ 
									String verwachteinput = (String) o1.get("Veld"); 
									String gewenstein = (String) o2.get("Veld"); 
									return verwachteinput.compareTo(gewenstein); 
								} 
							});
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
							{ 
								public int compare(Map<String, ?> o1, Map<String, ?> o2) 
								{ 
									String verwachteinput = (String) o1.get("Tijdstip"); 
									String gewenstein = (String) o2.get("Tijdstip"); 
									return verwachteinput.compareTo(gewenstein); 
								} 
							});
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
							{ 
								public int compare(Map<String, ?> o1, Map<String, ?> o2) 
								{ 
									String verwachteinput = (String) o1.get("SortingDate"); 
									String gewenstein = (String) o2.get("SortingDate"); 
									return verwachteinput.compareTo(gewenstein); 
								} 
							});
		} else {
			//DESC sorting
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
					{ 
						// The same four passes with the arguments swapped, so every key sorts in
						// reverse and the latest SortingDate comes first.
						public int compare(Map<String, ?> o1, Map<String, ?> o2) 
						{ 
							String verwachteinput = (String) o1.get("Locatie"); 
							String gewenstein = (String) o2.get("Locatie"); 
							return gewenstein.compareTo(verwachteinput); 
						} 
					});
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
					{ 
						public int compare(Map<String, ?> o1, Map<String, ?> o2) 
						{ 
							String verwachteinput = (String) o1.get("Veld"); 
							String gewenstein = (String) o2.get("Veld"); 
							return gewenstein.compareTo(verwachteinput); 
						} 
					});
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
					{ 
						public int compare(Map<String, ?> o1, Map<String, ?> o2) 
						{ 
							String verwachteinput = (String) o1.get("Tijdstip"); 
							String gewenstein = (String) o2.get("Tijdstip"); 
							return gewenstein.compareTo(verwachteinput); 
						} 
					});
			Collections.sort(mylist, new Comparator<Map<String, ?>>() 
					{ 
						public int compare(Map<String, ?> o1, Map<String, ?> o2) 
						{ 
							String verwachteinput = (String) o1.get("SortingDate"); 
							String gewenstein = (String) o2.get("SortingDate"); 
							return gewenstein.compareTo(verwachteinput); 
						} 
					});
		}
		
		int aantalResutaten = 0;
		LinkedList<Map<String, ?>> geslicedeList = new LinkedList<>();
		for (Map<String, ?> slicedMapItem : mylist) 
		{
			geslicedeList.add(slicedMapItem);
			aantalResutaten++;
			if(aantalResutaten == amountOfItems) break; // sla af als het aantal is bereikt
		} 			
		
		// This also runs after the error branch, so an error response that leaves mylist without
		// rows sets both error and empty, unless code 200 set the cache flag.
		if(aantalResutaten == 0 && !useCacheOnly){
			empty = true;
			errorCode = 2;
			errorDescription = "Geen toekomstige wedstrijden ingepland.";
		}

		return geslicedeList;
	}

    /**
     * Upper-cases only the first character, so the input must not be empty; here it always
     * receives a month name.
     */
    private String capitalize(String input){
    	return Character.toUpperCase(input.charAt(0)) + input.substring(1);
		}

	public int countList(){
		return aantalValues;
	}
	
	// Overzicht van errors
	public boolean isError(){
		return error;
	}
	
	public boolean isEmpty(){
		return empty;
	}
	public boolean useCacheOnly(){
		return useCacheOnly;
	}
	/**
	 * Returns errorDescription only when error or empty is set. The cache-only case sets neither,
	 * so its description is not returned here.
	 */
	public String getError(){
		if(isError() || isEmpty()){
			return errorDescription;
		} else {
			return "Alles gaat goed...";
		}
	}
}
