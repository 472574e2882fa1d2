/*
 * Converts the competition gender enum to and from the Dutch JSON strings "Dames", "Heren" and
 * "Mixed" for Gson, writing one string per value and mapping each string read back to its enum.
 */
package nl.weldeno.slappshot.model.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import nl.weldeno.slappshot.model.api.nefub.v1.enumeration.CompetitionGenderEnumResponseV1;

public class CompetitionGenderAdapter extends TypeAdapter<CompetitionGenderEnumResponseV1> {

    @Override
    public void write(JsonWriter out, CompetitionGenderEnumResponseV1 value) throws IOException {
        // WOMEN writes "Dames" and MIXED writes "Mixed"; every other value, MEN and null included,
        // writes "Heren".
        out.value(value == CompetitionGenderEnumResponseV1.WOMEN ? "Dames"
                : value == CompetitionGenderEnumResponseV1.MIXED ? "Mixed" : "Heren");
    }

    @Override
    public CompetitionGenderEnumResponseV1 read(JsonReader in) throws IOException {
        switch (in.nextString())
        {
            case "Dames":
                return CompetitionGenderEnumResponseV1.WOMEN;
            case "Heren":
                return CompetitionGenderEnumResponseV1.MEN;
            case "Mixed":
                return CompetitionGenderEnumResponseV1.MIXED;
        }
        // Any unmatched string, such as a different casing, falls back to MEN.
        return CompetitionGenderEnumResponseV1.MEN;
    }
}
