/*
 * Wraps an okhttp3 Dns so that listed hostnames resolve to a fixed target and all other hostnames
 * fall through to the wrapped resolver. Since put is private, build fills the map before the
 * instance is returned.
 */
package com.galridex.matrix.network

import java.net.InetAddress
import okhttp3.Dns

class DnsOverride(private val dns: Dns) : Dns {

    // host, override
    private val overrides = mutableMapOf<String, String>()

    private fun put(host: String, target: String) {
        overrides[host] = target
    }

    /**
     * The target is itself resolved with InetAddress.getByName, giving one address.
     */
    override fun lookup(hostname: String): List<InetAddress> =
        overrides[hostname]?.let { override -> listOf(InetAddress.getByName(override)) }
            ?: dns.lookup(hostname)

    companion object {
        fun build(dns: Dns, resolveStrings: List<String>): DnsOverride {
            val override = DnsOverride(dns)

            resolveStrings.forEach {
                val array = it.split(":")
                    .dropLastWhile { t -> t.isEmpty() }
                    .toTypedArray()

                // Exactly two pieces are required, so "host" or "host:a:b" makes error throw
                // IllegalStateException.
                if (array.size == 2) {
                    override.put(array[0], array[1])
                } else {
                    error("Smth went wrong in DNS")
                }
            }

            return override
        }
    }
}
