// Stand-in for the customer display SDK's DSFile (sunmi.ds.data), not served: what the display
// sends back; the app only logs it.
package sunmi.ds.data;

public class DSFile {
}
