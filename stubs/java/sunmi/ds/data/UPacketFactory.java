// Stand-in for the customer display SDK's packet factory (sunmi.ds.data), not served.
package sunmi.ds.data;

public final class UPacketFactory {
    private UPacketFactory() {
    }

    /** A packet that shows the JSON {"title", "content"} text screen; onSent runs once it is sent. */
    public static DataPacket buildShowText(String targetPackage, String json, Runnable onSent) {
        return new DataPacket(targetPackage, json, onSent);
    }
}
