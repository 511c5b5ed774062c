/*
 * Runs LDAP subtree searches through JNDI with a simple bind using the URL and credentials given
 * at construction, collecting every result page into one list. Each fetch opens its own context,
 * sets a paged-results request control, searches, drains the results and reads the cookie the
 * server returns. It repeats until no cookie comes back, then closes the context. A helper
 * extracts one string attribute value from a result.
 */
package com.sylevia.squore.core.ldap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

public class LdapRequestHandler {

  /**
   * Passed to SearchControls.setTimeLimit for each page request; 60000 ms is one minute.
   */
  private static final int SEARCH_TIME_LIMIT_MS = 60000;
  private static final int SEARCH_SCOPE = SearchControls.SUBTREE_SCOPE;
  /**
   * Number of entries asked for per round trip through the paged-results control.
   */
  private static final int SEARCH_PAGE_SIZE = 1000;
  
  private final String url;
  private final String principal;
  private final String password;

  public LdapRequestHandler(String url, String principal, String password) {
    this.url = url;
    this.principal = principal;
    this.password = password;
  }

  /**
   * Each call creates a new context that binds on creation; a bad URL or bad credentials surface
   * here as a NamingException. The caller must close the context.
   */
  public InitialLdapContext createLdapContext() throws NamingException {
    Hashtable<String, String> environment = new Hashtable<>();
    
    environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    environment.put(Context.PROVIDER_URL, url);
    environment.put(Context.SECURITY_AUTHENTICATION, "simple");
    environment.put(Context.SECURITY_PRINCIPAL, principal);
    environment.put(Context.SECURITY_CREDENTIALS, password);
    
    return new InitialLdapContext(environment, null);
  }

  public List<SearchResult> fetchLdapEntries(String baseDN, String filter) throws NamingException, IOException {
    return fetchLdapEntries(baseDN, filter, null);
  }
  
  /**
   * A null returnAttributes makes SearchControls return all attributes. The empty argument array
   * means the filter has no {n} placeholders to fill.
   */
  public List<SearchResult> fetchLdapEntries(String baseDN, String filter, String[] returnAttributes)
      throws NamingException, IOException {

    List<SearchResult> searchResults = new ArrayList<>();
    NamingEnumeration<SearchResult> searchResultsEnum = null;
    InitialLdapContext ldapContext = null;
    
    try {
      // A null cookie makes the first request ask for the first page.
      byte[] responseCookie = null;

      ldapContext = createLdapContext();
      do {
        // The controls are reset before every search so the previous page's cookie tells the
        // server where to continue.
        ldapContext.setRequestControls(getRequestControls(responseCookie));
        searchResultsEnum = ldapContext.search(baseDN, filter, new Object[] { }, getSearchControls(returnAttributes));
        // The enumeration is drained fully before the response controls are read, since JNDI
        // delivers the paged-results response control only after all results of the page are
        // consumed.
        List<SearchResult> pageSearchResults = Collections.list(searchResultsEnum);
  
        searchResults.addAll(pageSearchResults);
        // PagedResultsResponseControl gives a null cookie when the server has no more entries,
        // which ends the loop.
        responseCookie = getResponseCookie(ldapContext);
      } while (responseCookie != null);
    } finally {
      // Close failures are only printed, so they neither hide a search exception nor discard the
      // collected results.
      closeLdapContext(ldapContext);
      closeLdapSearchResults(searchResultsEnum);
    }
    return searchResults;
  }

  private SearchControls getSearchControls(String[] returnAttributes) {
    SearchControls searchControls = new SearchControls();

    searchControls.setSearchScope(SEARCH_SCOPE);
    searchControls.setTimeLimit(SEARCH_TIME_LIMIT_MS);
    searchControls.setReturningAttributes(returnAttributes);
  
    return searchControls;
  }
  
  private Control[] getRequestControls(byte[] cookie) throws IOException {
    PagedResultsControl pagedResultsControl;

    if (cookie == null) {
      // The control is non-critical, so a server without paging support may ignore it and return
      // everything at once; with no response control the cookie stays null and the loop runs once.
      pagedResultsControl = new PagedResultsControl(SEARCH_PAGE_SIZE, false);
    } else {
      pagedResultsControl = new PagedResultsControl(SEARCH_PAGE_SIZE, cookie, false);
    }
    return new Control[] { pagedResultsControl };
  }

  private byte[] getResponseCookie(InitialLdapContext ldapContext) throws NamingException {
    byte[] responseCookie = null;
    Control[] responseControls = ldapContext.getResponseControls();

    if (responseControls != null) {
      for (Control responseControl : responseControls) {
        // If several paged response controls are present, the last one's cookie wins.
        if (responseControl instanceof PagedResultsResponseControl) {
          responseCookie = ((PagedResultsResponseControl) responseControl).getCookie();
        }
      }
    }
    return responseCookie;
  }
  
  private void closeLdapSearchResults(NamingEnumeration<SearchResult> searchResults) {
    try {
      if (searchResults != null) {
        searchResults.close();
      }
    } catch (NamingException e) {
      e.printStackTrace();
    }
  }

  private void closeLdapContext(InitialDirContext ldapContext) {
    try {
      if (ldapContext != null) {
        ldapContext.close();
      }
    } catch (NamingException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the attribute's first value, or null when attributeName is null or the entry lacks the
   * attribute. A value that is not a String, such as a byte[] for a binary attribute, makes the
   * cast throw ClassCastException.
   */
  public String getAttributeValue(SearchResult result, String attributeName) throws NamingException {
    return getAttributeValue(result.getAttributes(), attributeName);
  }
  
  private String getAttributeValue(Attributes attributes, String attributeName) throws NamingException {
    String attributeValue = null;

    if (attributeName != null) {
      Attribute attribute = attributes.get(attributeName);

      if (attribute != null) {
        attributeValue = (String) attribute.get();
      }
    }
    return attributeValue;
  }

}
