// Server stand-in: starts the server; args [dataFolder] [port], defaults stubs/server/data and 8911.
package standin.server;

import java.io.File;

public class ServerMain {

    public static void main(String[] args) throws Exception {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8911;
        MidemexServer server = new MidemexServer(dataDir, port);
        server.start();
        System.out.println("Server stand-in on http://localhost:" + server.getPort() + ", data folder " + dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
