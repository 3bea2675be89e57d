package support.util.id.gen;

import java.util.UUID;

/**
 * Makes the ids that stand in for a device open id when no platform id can be had.
 */
public class IdGenerator {
    /**
     * A random 32-character hex id, unique per call.
     */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
