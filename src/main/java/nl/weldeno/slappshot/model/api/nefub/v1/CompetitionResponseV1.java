/*
 * Gson model of a competition: its ID, name, raw season name, genre, gender and type enums, and
 * its poules. getSeason builds a SeasonResponseV1 from the season name. getCompetitionGenderGenre
 * folds gender and genre into one combined category, whose sort order getSort exposes. The methods
 * that take a Context look up the enums' string resources for display text, and getStrippedName
 * shortens the name by removing a fixed set of words.
 */
package nl.weldeno.slappshot.model.api.nefub.v1;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenderEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenderGenreEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenreEnumResponseV1;
import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionTypeEnumResponseV1;

public class CompetitionResponseV1 {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    /**
     * Kept as raw text; callers get a parsed season through getSeason.
     */
    @SerializedName("Season")
    private String seasonNameString;
    @SerializedName("Genre")
    private CompetitionGenreEnumResponseV1 genre;
    @SerializedName("Gender")
    private CompetitionGenderEnumResponseV1 gender;
    @SerializedName("Type")
    private CompetitionTypeEnumResponseV1 type;
    @SerializedName("Poules")
    private List<PouleResponseV1> poules;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CompetitionGenreEnumResponseV1 getGenre() {
        return genre;
    }

    public CompetitionGenderEnumResponseV1 getGender() {
        return gender;
    }

    public CompetitionTypeEnumResponseV1 getType() {
        return type;
    }

    private String getSeasonNameString() {
        return seasonNameString;
    }

    public SeasonResponseV1 getSeason() {
        // A new SeasonResponseV1 is built on every call, so two calls return distinct objects.
        return new SeasonResponseV1().basedOnName(seasonNameString);
    }

    public List<PouleResponseV1> getPoules() {
        // A missing poule list gives a fresh empty list on each call instead of null.
        if (poules != null) {
            return poules;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Within each known gender, only COMPETITION gives that gender's competition category, and any
     * other genre gives its OTHER category. Example: WOMEN with a non-competition genre returns
     * WOMEN_OTHER. A gender outside the three listed cases gives OTHER.
     */
    public CompetitionGenderGenreEnumResponseV1 getCompetitionGenderGenre() {
        // Switching on a null enum throws NullPointerException, so gender must be set, and genre
        // must be set too once an inner switch is reached.
        switch (gender) {
            case MEN:
                switch (genre) {
                    case COMPETITION:
                        return CompetitionGenderGenreEnumResponseV1.MEN_COMPETITION;
                    default:
                        return CompetitionGenderGenreEnumResponseV1.MEN_OTHER;
                }
            case WOMEN:
                switch (genre) {
                    case COMPETITION:
                        return CompetitionGenderGenreEnumResponseV1.WOMEN_COMPETITION;
                    default:
                        return CompetitionGenderGenreEnumResponseV1.WOMEN_OTHER;
                }
            case MIXED:
                switch (genre) {
                    case COMPETITION:
                        return CompetitionGenderGenreEnumResponseV1.MIXED_COMPETITION;
                    default:
                        return CompetitionGenderGenreEnumResponseV1.MIXED_OTHER;
                }
            default:
                return CompetitionGenderGenreEnumResponseV1.OTHER;
        }
    }

    public String getGenreName(Context context) {
        Resources resources = context.getResources();
        // The enum's getName value is used as a string resource id. A null genre yields the empty
        // string instead.
        return (getGenre() != null) ? resources.getString(getGenre().getName()) : "";
    }

    public String getGenderName(Context context) {
        Resources resources = context.getResources();
        return (getGender() != null) ? resources.getString(getGender().getName()) : "";
    }

    public String getDescription(Context context) {
        // When either part is missing, its empty string leaves a single leading or trailing space
        // in the result.
        return getGenreName(context) + " " + getGenderName(context);
    }

    public int getSort() {
        // Goes through getCompetitionGenderGenre, so it throws when gender is null, or when genre
        // is null for a known gender.
        return getCompetitionGenderGenre().getSortOrder();
    }

    /**
     * Each "[X|x]" class also matches a literal '|'. Example: "Weldeno Competitie Heren" loses
     * both words, leaving "  Heren"; one double space is collapsed and trim gives "Heren". Only
     * one pass of double-space removal is made. The name must not be null.
     */
    public String getStrippedName() {
        return getName().replaceAll("[N|n]oord", "")
                .replaceAll("[M|m]idden", "")
                .replaceAll("[F|f]loorball", "")
                .replaceAll("[K|k]leinveld", "")
                .replaceAll("[C|c]ompetitie", "")
                .replaceAll("[N|n]eFUB [C|c]up", "Beker")
                .replace("  ", " ")
                .trim();
    }
}
