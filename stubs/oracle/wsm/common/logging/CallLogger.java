// Stand-in for Oracle's oracle.wsm.common.logging.CallLogger: logs the start and finish of a call at FINE.
package oracle.wsm.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CallLogger {
    private final Logger logger;

    public CallLogger(Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }

    public void start(Class<?> target, String method, Object[] args) {
        logger.log(Level.FINE, "start {0}.{1} {2}", new Object[] { target.getName(), method, args });
    }

    public void finish(Object result, Class<?> target, String method, Object[] args) {
        logger.log(Level.FINE, "finish {0}.{1} {2} -> {3}", new Object[] { target.getName(), method, args, result });
    }
}
