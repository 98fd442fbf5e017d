/*
 * Resolves hostnames for OkHttp by trying candidates in order: a host remembered earlier for the
 * requested name, then the name itself through the system resolver, then each configured fallback
 * entry. The first fallback that resolves is stored in the static sLastMappedDomain map, keyed by
 * the requested name, so later lookups from any instance try it first. The host that finally
 * resolved is kept in dnsDomain, and getDnsDomain exposes it after a lookup, for example to
 * hostname checks.
 */
package com.veldavan.face.network.impl;

import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public class DnsHelper implements Dns {

    /**
     * Host through which the most recent lookup resolved: the remembered host, the requested name
     * or a fallback host. It is null before any lookup.
     */
    public String dnsDomain;
    /**
     * Fallback URLs or bare hosts, tried in list order only when direct resolution fails.
     */
    public List<String> domains;

    /**
     * 自定义域名缓存，key: 请求的host，value：缓存的域名
     */
    public static volatile Map<String, String> sLastMappedDomain;

    public DnsHelper(List<String> domains) {
        this.domains = domains;
    }

    /**
     * Returns OkHttp's system resolver when there is nothing to fall back to, so both null and an
     * empty list give Dns.SYSTEM.
     */
    public static Dns getAutoMappedDns(List<String> domains) {
        return (domains == null || domains.size() == 0) ? Dns.SYSTEM : new DnsHelper(domains);
    }

    public String getDnsDomain() {
        return dnsDomain;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> inetAddressList = null;
        Throwable throwable = null;
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }


        // The map is created lazily on the first successful fallback, so it may still be null
        // here.
        String mappedHost = sLastMappedDomain != null ? sLastMappedDomain.get(hostname) : null;
        dnsDomain = mappedHost;
        try {
            // 系统DNS解析
            if (null != mappedHost) {
                inetAddressList = Arrays.asList(InetAddress.getAllByName(mappedHost));
            } else {
                inetAddressList = Arrays.asList(InetAddress.getAllByName(hostname));
                dnsDomain = hostname;
            }
        } catch (Throwable t) {
            // throwable keeps the latest resolver failure so the final exception can carry it as
            // its cause.
            throwable = t;
            // A remembered host that no longer resolves is dropped, and the requested name is
            // tried next.
            if (null != mappedHost) {
                synchronized (DnsHelper.class) {
                    sLastMappedDomain.remove(hostname);
                }
                try {
                    inetAddressList = Arrays.asList(InetAddress.getAllByName(hostname));
                    dnsDomain = hostname;
                } catch (Throwable t2) {
                    throwable = t2;
                }
            }
        }

        // Fallbacks are tried only when neither the remembered host nor the requested name
        // resolved.
        if (null == inetAddressList) {

            // 自定义DNS解析
            if (null != domains) {
                if (domains.size() > 0) {
                    for (String url : domains) {
                        // Android's Uri gives no host for an entry without a scheme, such as a
                        // bare host name, so the entry itself is resolved instead.
                        String hostMapping = Uri.parse(url).getHost();
                        try {
                            if (null == hostMapping) {
                                hostMapping = url;
                            }
                            inetAddressList = Arrays.asList(InetAddress.getAllByName(hostMapping));
                        } catch (Throwable t) {
                            throwable = t;
                        }

                        if (null != inetAddressList && inetAddressList.size() > 0) {
                            // Double-checked creation under the class lock; the field is volatile,
                            // so other threads see the finished map.
                            if (null == sLastMappedDomain) {
                                synchronized (DnsHelper.class) {
                                    if (null == sLastMappedDomain) {
                                        sLastMappedDomain = new ConcurrentHashMap<>();
                                    }
                                }
                            }

                            synchronized (DnsHelper.class) {
                                dnsDomain = hostMapping;
                                // Remembers the working fallback for this requested name, so the
                                // next lookup starts with it.
                                sLastMappedDomain.put(hostname, hostMapping);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // A null or empty result both end in UnknownHostException, with the last resolver error
        // attached when there was one.
        if (null == inetAddressList || inetAddressList.size() == 0) {
            UnknownHostException unknownHostException = new UnknownHostException(
                    "Broken system behaviour for dns lookup of " + hostname);
            if (throwable != null) {
                unknownHostException.initCause(throwable);
            }
            throw unknownHostException;
        }
        return inetAddressList;
    }
}
