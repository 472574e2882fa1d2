/*
 * Represents one playing day keyed by its date string in day-month-year form, turns that id into a
 * calendar and formats it in numeric and localized forms. The numeric getters build on getDate,
 * the two-digit variants pad their results, and the named variants index Android string arrays
 * with calendar fields. An object created by deserialization can reach getDate with no calendar
 * set, so getDate parses the id on first use.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import nl.weldeno.slappshot.R;

public class PlayingDayResponseV1 {

    @SerializedName("ID")
    String id;
    @SerializedName("Number of Games")
    int numberOfGames;
    @SerializedName("Competitions")
    List<CompetitionResponseV1> competitionList;
    @SerializedName("Locations")
    List<LocationResponseV1> locationList;

    /**
     * Not read from JSON; it is set by the constructor or by initialize.
     */
    private GregorianCalendar date;

    /**
     * Parses "14-03-2021" into 14 March 2021, lowering the month by one for Calendar; a null id
     * falls back to the current date and time.
     */
    public PlayingDayResponseV1(String id) {
        this.id = id;
        if(id != null) {
            String[] parts = id.split("-");
            this.date = new GregorianCalendar(Integer.parseInt(parts[2]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[0]));
        } else {
            this.date = new GregorianCalendar();
        }
    }

    public void initialize(){
        String[] parts = this.getId().split("-");
        this.date = new GregorianCalendar(Integer.parseInt(parts[2]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[0]));
    }

    /**
     * Parses the id only when no calendar is set and an id exists; with neither, it returns null.
     */
    public GregorianCalendar getDate(){
        if(this.date == null && this.getId() != null){
            this.initialize();
        }
        return date;
    }

    public List<LocationResponseV1> getLocationList() {return ((locationList != null) ? locationList : new ArrayList<>());}
    public List<CompetitionResponseV1> getCompetitionList() {return ((competitionList != null) ? competitionList : new ArrayList<>());}
    public int getNumberOfGames() {return numberOfGames;}

    /**
     * Adds one back because Calendar months count from zero, giving "3" for March.
     */
    public String getMonth(){
        return Integer.toString(this.getDate().get(Calendar.MONTH)+1);
    }

    /**
     * Pads to two digits, so "3" becomes "03".
     */
    public String getTwoDigitMonth(){
        String month = this.getMonth();
        if (month.length() == 1){
            return "0" + month;
        }
        return month;
    }

    public String getDay(){
        return Integer.toString(this.getDate().get(Calendar.DAY_OF_MONTH));
    }

    public String getTwoDigitDay(){
        String day = this.getDay();
        if (day.length() == 1){
            return "0" + day;
        }
        return day;
    }

    public String getYear(){
        return Integer.toString(this.getDate().get(Calendar.YEAR));
    }

    /**
     * Puts the year first, followed by the padded month and day, as in "2021-03-14", so plain
     * string order matches date order.
     */
    public String getSortingDate(){
        return this.getYear() + "-" + this.getTwoDigitMonth() + "-" + this.getTwoDigitDay();
    }

    public String getId(){
        return this.id;
    }

    public String getDayAndMonth(){
        return this.getTwoDigitDay() + "-" + this.getTwoDigitMonth();
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array must list seven names
     * starting with Sunday.
     */
    public String getWeekDayName(Context context){
        String[] names = context.getResources().getStringArray(R.array.weekDays);
        return names[this.getDate().get(Calendar.DAY_OF_WEEK)-1];
    }

    public String getWeekDayAbbreviation(Context context){
        String[] names = context.getResources().getStringArray(R.array.weekDaysAbbreviations);
        return names[this.getDate().get(Calendar.DAY_OF_WEEK)-1];
    }

    /**
     * Indexed directly by the zero-based month, so the array must list twelve names starting with
     * January.
     */
    public String getMonthName(Context context){
        String[] names = context.getResources().getStringArray(R.array.months);
        return names[this.getDate().get(Calendar.MONTH)];
    }

    public String getMonthAbbreviation(Context context){
        String[] names = context.getResources().getStringArray(R.array.monthsAbbreviations);
        return names[this.getDate().get(Calendar.MONTH)];
    }

    /**
     * The day is not padded: 5 March 2021 gives the weekday name, "5", the month name and "2021",
     * separated by spaces.
     */
    public String getDateName(Context context){
        return this.getWeekDayName(context) + " " + this.getDay() + " " + this.getMonthName(context) + " " + this.getYear();
    }

    public String getFullDate(Context context){
        return this.getDay() + " " + this.getMonthName(context) + " " + this.getYear();
    }

    public String getDayMonth(Context context){
        return this.getDay() + " " + this.getMonthName(context);
    }

    /**
     * Only the month name is capitalized, so resources may hold month names in lowercase.
     */
    public String getMonthYear(Context context){
        return capitalize(this.getMonthName(context)) + " " + this.getYear();
    }

    /**
     * Upper-cases the first character and keeps the rest as it is.
     */
    private String capitalize(String input) {
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }
}
