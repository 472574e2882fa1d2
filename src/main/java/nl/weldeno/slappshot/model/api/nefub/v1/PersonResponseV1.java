/*
 * Holds one person as deserialized from the API, together with the teams they belong to, and
 * derives from those teams a list of clubs without repeats and a readable list of team names.
 * Equality and hashing rest on the id alone, so two instances with the same id count as the same
 * person in sets and maps.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.PersonGenderEnumResponseV1;

public class PersonResponseV1 {
    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Sex")
    private PersonGenderEnumResponseV1 gender;

    @SerializedName("Teams")
    private ArrayList<TeamResponseV1> teams;

    public String getId() {
        return id;
    }
    public String getName() { return name; }
    public PersonGenderEnumResponseV1 getGender() { return gender; }
    public List<TeamResponseV1> getTeams() { return (teams != null) ? teams : new ArrayList<>(); }

    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setGender(PersonGenderEnumResponseV1 gender) {
        this.gender = gender;
    }
    /**
     * Upper-cases the text before looking up the enum constant, so the lookup ignores letter case;
     * text that matches no constant throws IllegalArgumentException.
     */
    public void setGender(String gender) {
        this.gender = (gender != null) ? PersonGenderEnumResponseV1.valueOf(gender.toUpperCase()) : null;
    }

    /**
     * Keeps the first team's club for each club id, in team order, so a person in two teams of one
     * club yields that club once.
     */
    public List<ClubReponseV1> getClubsByTeams() {
        List<ClubReponseV1> clubs = new ArrayList<>();
        List<String> clubIds = new ArrayList<>();
        for(TeamResponseV1 team : this.getTeams()){
            if(!clubIds.contains(team.getClub().getId())){
                clubs.add(team.getClub());
                clubIds.add(team.getClub().getId());
            }
        }
        return clubs;
    }

    /**
     * Reads the raw list by zero-based position, without the empty-list fallback of getTeams.
     */
    public TeamResponseV1 getTeam(int position) {
        return teams.get(position);
    }

    /**
     * Joins the distinct team names with ", " and then replaces the last comma with the separator:
     * teams A, B and C with separator "and" give "A, B and C". A single name is returned
     * unchanged, and no teams give "".
     */
    public String getTeamNames(String listSeparator){
        String teamNames = "";
        List<String> names = new ArrayList<>();
        for(TeamResponseV1 team : this.getTeams()){
            // A name is added only once.
            if(!names.contains(team.getName())){
                names.add(team.getName());
                if(teamNames.length() == 0){
                    teamNames = team.getName();
                }else{
                    teamNames = teamNames + ", " + team.getName();
                }
            }
        }
        if(teamNames.lastIndexOf(",") != -1){
            int index = teamNames.lastIndexOf(",");
            // index+2 skips both the comma and the space after it.
            teamNames = teamNames.substring(0,index) + " " + listSeparator + " " + teamNames.substring(index+2, teamNames.length());
        }
        return teamNames;
    }

    /**
     * An instance without an id is equal only to itself.
     */
    public boolean isEquivalent(PersonResponseV1 object) {
        if (this == object) return true;
        if (object == null) return false;
        return getId() != null && getId().equals(object.getId());
    }

    @Override
    public boolean equals(Object object){
        if (object instanceof PersonResponseV1){
            return this.isEquivalent((PersonResponseV1) object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a missing id, which agrees with equals, since equals never matches two
        // distinct instances that lack an id.
        return (getId() != null) ? getId().hashCode() : 0;
    }
}
