// Stand-in for the customer display SDK's DataPacket (sunmi.ds.data), not served: a packet for
// the display's app, with its JSON content.
package sunmi.ds.data;

public class DataPacket {
    final String targetPackage;
    final String content;
    private final Runnable onSent;

    DataPacket(String targetPackage, String content, Runnable onSent) {
        this.targetPackage = targetPackage;
        this.content = content;
        this.onSent = onSent;
    }

    public Runnable getOnSent() {
        return onSent;
    }
}
