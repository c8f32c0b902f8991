/*
 * Starts the stand-ins of the app's outside servers for a run: the back end with its payment
 * stand-in (BackendServer, port 8090) and the call-back server of com.zentalio (CallServer,
 * port 8899). Ports may be given as arguments. Prints their addresses and blocks.
 */
package stubs;

public class StubServers {
    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        CallServer call = CallServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8899);
        System.out.println("back end:    http://127.0.0.1:" + backend.port() + "/");
        System.out.println("call server: http://127.0.0.1:" + call.port() + "/");
        Thread.currentThread().join();
    }
}
