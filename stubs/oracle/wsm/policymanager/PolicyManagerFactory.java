// Stand-in for Oracle's oracle.wsm.policymanager.PolicyManagerFactory. Local mode works on the repository in the
// folder "mds.module.home"; remote mode sends each call to the PolicyManagerServer that "java.naming.provider.url"
// (ormi://HOST:PORT/wsm-pm) names, over a socket with Java serialization, and returns its answer.
package oracle.wsm.policymanager;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URI;
import java.util.Map;

public class PolicyManagerFactory {
    public enum PM_MODE_ENUM { local, remote }

    public static IQueryService createQueryService(PM_MODE_ENUM mode, Map<?, ?> props) {
        return (IQueryService) createService(mode, props);
    }

    public static IUpdateService createUpdateService(PM_MODE_ENUM mode, Map<?, ?> props) {
        return (IUpdateService) createService(mode, props);
    }

    private static Object createService(PM_MODE_ENUM mode, Map<?, ?> props) {
        if (mode == PM_MODE_ENUM.local) {
            return new PolicyRepository(new File((String) props.get("mds.module.home")));
        }
        final String url = (String) props.get("java.naming.provider.url");
        return Proxy.newProxyInstance(PolicyManagerFactory.class.getClassLoader(),
                new Class<?>[] { IQueryService.class, IUpdateService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object result;
                        try {
                            URI uri = new URI(url);
                            try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
                                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                                out.writeObject(method.getName());
                                out.writeObject(method.getParameterTypes());
                                out.writeObject(args);
                                out.flush();
                                result = new ObjectInputStream(socket.getInputStream()).readObject();
                            }
                        } catch (Exception e) {
                            throw new PolicyManagerException("Unable to reach the Policy Manager at " + url, e);
                        }
                        if (result instanceof Throwable) {
                            throw (Throwable) result;
                        }
                        return result;
                    }
                });
    }
}
