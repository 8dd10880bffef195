/*
 * Checks DnsOverride built from host:target entries. Listed hosts resolve to their target without
 * asking the wrapped Dns, other hosts go to the wrapped Dns, and a malformed entry fails at build
 * time.
 */
package com.galridex.matrix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class DnsOverrideTest {

    @Test
    public void listedHostResolvesToTargetOthersFallThrough() throws Exception {
        List<InetAddress> fallback = List.of(InetAddress.getByAddress("fake", new byte[]{10, 0, 0, 1}));
        List<String> asked = new ArrayList<>();
        Dns wrapped = host -> {
            asked.add(host);
            return fallback;
        };
        // a trailing colon is dropped
        DnsOverride dns = DnsOverride.Companion.build(wrapped, List.of("api.test:127.0.0.2", "b.test:127.0.0.3:"));

        assertEquals(List.of(InetAddress.getByName("127.0.0.2")), dns.lookup("api.test"));
        assertEquals(List.of(InetAddress.getByName("127.0.0.3")), dns.lookup("b.test"));
        // No lookup has reached the wrapped Dns yet, which proves listed hosts never fall through.
        assertEquals(List.of(), asked);
        assertEquals(fallback, dns.lookup("other.test"));
        assertEquals(List.of("other.test"), asked);
    }

    @Test
    public void entryThatIsNotHostColonTargetThrows() {
        // The extra colons make this entry something other than host:target, so build must throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> DnsOverride.Companion.build(host -> List.of(), List.of("host:::1")));
    }
}
