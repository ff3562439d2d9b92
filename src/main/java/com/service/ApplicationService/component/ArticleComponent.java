/*
 * Fetches items, variants, variant attributes and pictures from the ERP with one GET each, using
 * the Basic credentials of the AuthConfiguration the caller passes in. The list methods go through
 * fetchList, which unwraps the OData envelope, and every request ends in get. Any
 * RestClientException, HTTP error statuses included, is logged and becomes null, so callers must
 * read null as nothing fetched.
 */
package com.service.ApplicationService.component;

import com.service.ApplicationService.config.AuthConfiguration;
import com.service.ApplicationService.model.EcomItem;
import com.service.ApplicationService.model.EcomItemInvariant;
import com.service.ApplicationService.model.ItemAttribut;
import com.service.ApplicationService.model.Picture;

import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

// The ERP client: GET calls on the Business Central server, with HTTP Basic authentication
@Component
public class ArticleComponent {

  private static final Logger logger = Logger.getLogger(ArticleComponent.class.getName());

  /**
   * Built here rather than injected; the tests reach it by the field name restTemplate to bind a
   * mock server, so renaming it breaks them.
   */
  private final RestTemplate restTemplate = new RestTemplate();

  // An OData answer: {"value":[...]}
  record ODataList<T>(List<T> value) {}

  public List<EcomItem> fetchItems(String url, AuthConfiguration authConfiguration) {
    // The anonymous subclass keeps the full generic type ODataList<EcomItem>, so Jackson can build
    // the record and its elements.
    return fetchList(url, authConfiguration, new ParameterizedTypeReference<ODataList<EcomItem>>() {});
  }

  public EcomItem fetchItemByNum(String url, AuthConfiguration authConfiguration) {
    List<EcomItem> items = fetchItems(url, authConfiguration);
    // Only the first match is returned; a failed call and an empty value list both give null.
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public List<EcomItemInvariant> fetchVariantItems(String url, AuthConfiguration authConfiguration) {
    return fetchList(url, authConfiguration, new ParameterizedTypeReference<ODataList<EcomItemInvariant>>() {});
  }

  public List<ItemAttribut> fetchVariantItemAttributes(String url, AuthConfiguration authConfiguration) {
    return fetchList(url, authConfiguration, new ParameterizedTypeReference<ODataList<ItemAttribut>>() {});
  }

  public Picture getPicture(String url, AuthConfiguration authConfiguration) {
    return get(url, authConfiguration, new ParameterizedTypeReference<Picture>() {});
  }

  private <T> List<T> fetchList(String url, AuthConfiguration authConfiguration,
      ParameterizedTypeReference<ODataList<T>> type) {
    ODataList<T> answer = get(url, authConfiguration, type);
    // A failed call gives null here too, not an empty list.
    return answer == null ? null : answer.value();
  }

  // The URL is already encoded by its caller: it is sent as it is
  private <T> T get(String url, AuthConfiguration authConfiguration, ParameterizedTypeReference<T> type) {
    HttpHeaders headers = new HttpHeaders();
    headers.setBasicAuth(authConfiguration.getUsername(), authConfiguration.getPassword());
    try {
      // Passing a URI, not a String, keeps RestTemplate from treating the URL as a template and
      // encoding it again, which would turn %20 into %2520.
      return restTemplate.exchange(URI.create(url), HttpMethod.GET, new HttpEntity<>(headers), type).getBody();
    } catch (RestClientException e) {
      logger.warning("ERP call failed: " + url + ": " + e.getMessage());
      return null;
    }
  }
}
