// Stand-in for the customer display SDK's link callback (sunmi.ds.callback), not served.
package sunmi.ds.callback;

public interface IConnectionCallback {
    enum ConnState { CONNECTED }

    void onConnected(ConnState connState);

    void onDisConnect();
}
