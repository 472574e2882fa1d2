/*
 * Groups the configuration summary and the secretariat summary of one match form. The secretariat
 * summary adds no members, so it carries only the status it inherits from HasStatus. Both
 * references stay null until their setters are called.
 */
package nl.weldeno.slappshot.model.app;

import nl.weldeno.slappshot.model.app.helpers.HasStatus;

public class MatchFormSummary {

    MatchFormConfigSummary matchFormConfigSummary;
    MatchFormSecretariatSummary matchFormSecretariatSummary;

    public MatchFormConfigSummary getMatchFormConfigSummary() {
        return matchFormConfigSummary;
    }
    public void setMatchFormConfigSummary(MatchFormConfigSummary matchFormConfigSummary) {
        this.matchFormConfigSummary = matchFormConfigSummary;
    }

    public MatchFormSecretariatSummary getMatchFormSecretariatSummary() {
        return matchFormSecretariatSummary;
    }

    public void setMatchFormSecretariatSummary(MatchFormSecretariatSummary matchFormSecretariatSummary) {
        this.matchFormSecretariatSummary = matchFormSecretariatSummary;
    }

    public static class MatchFormSecretariatSummary extends HasStatus {
    }
}
