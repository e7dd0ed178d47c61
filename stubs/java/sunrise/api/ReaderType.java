// Stand-in for sunrise.api.ReaderType of the card-reader SDK (a vendor SDK, not published): the kinds of reader.
package sunrise.api;

public enum ReaderType {
    BLUETOOTH, OTG
}
