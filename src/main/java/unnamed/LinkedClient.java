/*
 * One linked phone: its id (also the cache-key prefix of its songs), name, address and channel.
 */
package unnamed;

import java.net.InetAddress;

public final class LinkedClient {
    public static final Object Companion = new Object();
    public String id;
    public String name;
    public InetAddress address;
    public JsonChannel channel;
}
