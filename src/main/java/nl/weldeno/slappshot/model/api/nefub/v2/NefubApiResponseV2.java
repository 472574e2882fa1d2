package nl.weldeno.slappshot.model.api.nefub.v2;

// This is the superclass for the NeFUB API v2 response model classes
public class NefubApiResponseV2 {
}
