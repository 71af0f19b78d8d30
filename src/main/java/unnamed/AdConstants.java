package unnamed;

/**
 * Constants of the legacy ads stand-in.
 */
public class AdConstants {
    /**
     * Placeholder; the app carries no ad source of its own.
     */
    public static final String SOURCE_ID = "YOUR_AD_SOURCE_ID";
}
