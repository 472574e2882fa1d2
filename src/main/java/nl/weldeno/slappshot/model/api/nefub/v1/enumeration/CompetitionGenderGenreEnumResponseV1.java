/*
 * Gives each gender and genre grouping a fixed sort rank that ignores declaration order:
 * MEN_COMPETITION ranks 1 and OTHER ranks 7.
 */
package nl.weldeno.slappshot.model.api.nefub.v1.enumeration;

public enum CompetitionGenderGenreEnumResponseV1 {
    MIXED_COMPETITION(5),
    MIXED_OTHER(6),
    MEN_COMPETITION(1),
    MEN_OTHER(3),
    WOMEN_COMPETITION(2),
    WOMEN_OTHER(4),
    OTHER(7);

    private int sort;

    CompetitionGenderGenreEnumResponseV1(int sort) {
        this.sort = sort;
    }

    public int getSortOrder() {
        return sort;
    }
}
