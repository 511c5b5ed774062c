/*
 * Starts an in-memory LDAP directory on a loopback port, with one extra bind account and 1234
 * person entries under one organizational unit. It then checks three things about
 * LdapRequestHandler: it returns every entry of a search larger than one page, it reads single
 * attribute values, and it throws AuthenticationException on a wrong password. The server and its
 * URL are static state, set once before all tests and shut down after them, so both tests share
 * one directory.
 */
package com.sylevia.squore.core.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.AuthenticationException;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LdapRequestHandlerTest {

  // more than one page of 1000 entries
  private static final int USERS = 1234;

  private static InMemoryDirectoryServer server;
  private static String url;

  @BeforeAll
  static void startServer() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    config.addAdditionalBindCredentials("cn=admin", "secret");
    // Port 0 lets the system choose a free port; the real port is read back after startListening
    // to build the URL.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    server = new InMemoryDirectoryServer(config);
    // Parent entries are added before their children, because the in-memory server rejects an
    // entry whose parent does not exist.
    server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
    for (int i = 0; i < USERS; i++) {
      server.add("dn: uid=user" + i + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson",
          "uid: user" + i, "cn: User " + i, "sn: Number" + i, "mail: user" + i + "@example.com");
    }
    server.startListening();
    url = "ldap://127.0.0.1:" + server.getListenPort();
  }

  @AfterAll
  static void stopServer() {
    server.shutDown(true);
  }

  @Test
  void fetchesEveryPageOfAPagedSearch() throws Exception {
    LdapRequestHandler handler = new LdapRequestHandler(url, "cn=admin", "secret");

    // Only uid and mail are requested, so cn is absent from these results even though every entry
    // has one; the null assertion below depends on that.
    List<SearchResult> results = handler.fetchLdapEntries("ou=people,dc=example,dc=com", "(objectClass=inetOrgPerson)", new String[] {"uid", "mail"});

    assertEquals(USERS, results.size());
    // getAttributeValue throws a checked exception, which a stream lambda cannot, so it is
    // wrapped; collecting into a set proves the 1234 results are distinct entries rather than one
    // page repeated.
    Set<String> uids = results.stream().map(r -> {
      try {
        return handler.getAttributeValue(r, "uid");
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }).collect(Collectors.toSet());
    assertEquals(USERS, uids.size());
    // The search without an attribute list still returns mail, here for the single entry whose uid
    // is user7.
    assertEquals("user7@example.com", handler.getAttributeValue(
        handler.fetchLdapEntries("dc=example,dc=com", "(uid=user7)").get(0), "mail"));
    assertNull(handler.getAttributeValue(results.get(0), "cn"));
  }

  @Test
  void refusesAWrongPassword() {
    LdapRequestHandler handler = new LdapRequestHandler(url, "cn=admin", "wrong");
    assertThrows(AuthenticationException.class, () -> handler.fetchLdapEntries("dc=example,dc=com", "(uid=user1)"));
  }
}
