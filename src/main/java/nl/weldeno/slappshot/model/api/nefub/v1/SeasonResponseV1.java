/*
 * Represents a season whose id is the first four characters of its name, with conversions between
 * the two forms and access to the season's competitions.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SeasonResponseV1 {
    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Competitions")
    private List<CompetitionResponseV1> competitions;

    public SeasonResponseV1(){
    }

    /**
     * Derives the id from the name, so "2021-2022" gets the id "2021".
     */
    public SeasonResponseV1(String name){
        this.id = this.retrieveIdFromName(name);
        this.name = name;

    }

    /**
     * Builds and returns a new season and leaves this instance unchanged.
     */
    public SeasonResponseV1 basedOnName(String name){
        SeasonResponseV1 season = new SeasonResponseV1();
        season.id = this.retrieveIdFromName(name);
        season.name = name;
        return season;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CompetitionResponseV1> getCompetitions() { return (competitions != null) ? competitions : new ArrayList<>(); }

    public String getDescription(String prefix) {
        return prefix + " " + name;
    }

    /**
     * A null name or one shorter than four characters gives "".
     */
    public String retrieveIdFromName(String name){
        if(name != null && name.length() >= 4){
            return name.substring(0,4);
        }else{return "";}
    }

    /**
     * Reverses retrieveIdFromName: "2021" becomes "2021-2022"; an id that is not a number throws
     * NumberFormatException.
     */
    public String retrieveNameFromId(String id){
        Integer idToInt = Integer.parseInt(id);
        return idToInt + "-" + (idToInt+1);
    }
}
