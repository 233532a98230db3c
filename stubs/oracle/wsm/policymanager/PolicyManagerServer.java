// Stand-in for Oracle's Policy Manager server (wsm-pm): serves the repository in DIR on PORT to the remote mode of
// PolicyManagerFactory, one call a connection, until it is stopped.
package oracle.wsm.policymanager;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;

public class PolicyManagerServer {
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("PolicyManagerServer <port> <repositoryDir>");
            System.exit(-1);
        }
        PolicyRepository repository = new PolicyRepository(new File(args[1]));
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("Policy Manager serving " + args[1] + " on port " + server.getLocalPort());
            while (true) {
                try (Socket socket = server.accept()) {
                    ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                    Object result;
                    try {
                        result = PolicyRepository.class.getMethod((String) in.readObject(), (Class<?>[]) in.readObject())
                                .invoke(repository, (Object[]) in.readObject());
                    } catch (InvocationTargetException ite) {
                        result = ite.getCause();
                    } catch (Exception e) {
                        result = e;
                    }
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.writeObject(result);
                    out.flush();
                } catch (IOException ioe) {
                    System.out.println("Error serving a call: " + ioe);
                }
            }
        }
    }
}
