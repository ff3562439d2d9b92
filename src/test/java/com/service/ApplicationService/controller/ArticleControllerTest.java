/*
 * Runs the whole application through MockMvc while a MockRestServiceServer bound to the
 * component's RestTemplate plays the ERP. Each test queues the exact ERP URLs it expects with
 * their answers, calls one endpoint and checks the JSON; a call to an unqueued URL fails the test,
 * and verify afterwards fails it if a queued call was never made. The properties give the
 * credentials and the picture base URL.
 */
package com.service.ApplicationService.controller;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.service.ApplicationService.component.ArticleComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

// The whole program, with the ERP faked in-process behind the component's RestTemplate
@SpringBootTest(properties = {"api.username=shop", "api.password=secret", "api.picture_url=https://erp-api.test/BC/api/beta/"})
@AutoConfigureMockMvc
class ArticleControllerTest {

  // Must equal the configured OData base URL, as requestTo compares whole URLs.
  private static final String ODATA = "http://erp-server.example:14058/BC140_Test/ODataV4/";
  // The picture base from api.picture_url followed by items(id)/picture, where %s takes the ERP
  // item id.
  private static final String PICTURE = "https://erp-api.test/BC/api/beta/items(%s)/picture";

  @Autowired private MockMvc mockMvc;

  @Autowired private ArticleComponent articleComponent;

  private MockRestServiceServer erp;

  @BeforeEach
  void fakeErp() {
    // Read by field name; a new server is bound before each test, so no expectation carries over
    // from the previous one.
    RestTemplate restTemplate = (RestTemplate) ReflectionTestUtils.getField(articleComponent, "restTemplate");
    // The service's call order is not pinned down; each expectation still matches a single request
    // by default.
    erp = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
  }

  @AfterEach
  void allErpCallsMade() {
    erp.verify();
  }

  private void erpAnswers(String url, String json) {
    // The URL must match exactly, encoding included, e.g. %20 for spaces in $filter.
    erp.expect(requestTo(url)).andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
  }

  private void noPicture(String id) {
    // A 404 makes RestTemplate throw, the component returns null, and the item is expected to have
    // no picture.
    erp.expect(requestTo(String.format(PICTURE, id))).andRespond(withStatus(HttpStatus.NOT_FOUND));
  }

  @Test
  void fullPageHasNextLinkAndItemWithoutVariantsGetsDefaultOne() throws Exception {
    // The only check of the Authorization header that the component sets from the configured
    // credentials.
    erp.expect(requestTo(ODATA + "EcomItems?$top=1&$skip=0"))
        .andExpect(header("Authorization", "Basic c2hvcDpzZWNyZXQ="))
        .andRespond(withSuccess("{\"value\":[{\"id\":\"a1\",\"itemNo\":\"1002\",\"Unit_Price_HT\":8.5,"
            + "\"VAT_Rate\":20,\"Unit_Price_TTC\":10.2,\"Percent_Alcohol_Label\":\"11% vol\"}]}", MediaType.APPLICATION_JSON));
    noPicture("a1");
    // With no ERP variants the test expects one built variant, Code default, copying the item's
    // number, prices, VAT rate and label; no attribute call is queued for it.
    erpAnswers(ODATA + "EcomItemVariants?$filter=Item_No%20eq%20'1002'", "{\"value\":[]}");

    // Absolute URL on port 8443: the expected nextLink reuses scheme, host and port, with offset 0
    // + size 1 = 1 because the page is full.
    mockMvc.perform(get("https://localhost:8443/articles").param("offset", "0").param("size", "1"))
        .andExpect(status().isOk())
        .andExpect(jsonPath("$.total").value(1))
        .andExpect(jsonPath("$.nextLink").value("https://localhost:8443/articles?offset=1&size=1"))
        .andExpect(jsonPath("$.articles[0].picture").doesNotExist())
        .andExpect(jsonPath("$.articles[0].variants.length()").value(1))
        .andExpect(jsonPath("$.articles[0].variants[0].Code").value("default"))
        .andExpect(jsonPath("$.articles[0].variants[0].Item_No").value("1002"))
        .andExpect(jsonPath("$.articles[0].variants[0].Unit_Price_HT").value(8.5))
        .andExpect(jsonPath("$.articles[0].variants[0].VAT_Rate").value(20.0))
        .andExpect(jsonPath("$.articles[0].variants[0].Unit_Price_TTC").value(10.2))
        .andExpect(jsonPath("$.articles[0].variants[0].Percent_Alcohol_Label").value("11% vol"));
  }

  @Test
  void erpErrorGivesEmptyList() throws Exception {
    // A 401 makes the component return null; the page is expected empty with total 0 and no
    // nextLink, and since nothing else is queued no picture or variant call may follow.
    erp.expect(requestTo(ODATA + "EcomItems?$top=2&$skip=0")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));

    mockMvc.perform(get("/articles").param("offset", "0").param("size", "2"))
        .andExpect(status().isOk())
        .andExpect(jsonPath("$.total").value(0))
        .andExpect(jsonPath("$.nextLink").doesNotExist())
        .andExpect(jsonPath("$.articles").isEmpty());
  }

  @Test
  void oneArticleHasItsPictureAndVariantAttributesGroupedByType() throws Exception {
    // A single article is looked up with a $filter on itemNo instead of $top and $skip.
    erpAnswers(ODATA + "EcomItems?$filter=itemNo%20eq%20'1000'", "{\"value\":[{\"id\":\"a0\",\"itemNo\":\"1000\"}]}");
    erpAnswers(String.format(PICTURE, "a0"), "{\"id\":\"a0\",\"width\":400,\"height\":600,\"contentType\":\"image/jpeg\"}");
    erpAnswers(ODATA + "EcomItemVariants?$filter=Item_No%20eq%20'1000'",
        "{\"value\":[{\"Item_No\":\"1000\",\"Code\":\"75CL\"}]}");
    // One attribute query per variant, filtered on both item number and variant code.
    erpAnswers(ODATA + "EcomVariantAttributes?$filter=Item_No%20eq%20'1000'%20and%20Variant%20eq%20'75CL'",
        "{\"value\":[{\"Type\":\"Grape\",\"Description\":\"Merlot\"},{\"Type\":\"Vintage\",\"Description\":\"2019\"},"
            + "{\"Type\":\"Grape\",\"Description\":\"Cabernet\"}]}");

    // Attributes are expected grouped by Type, with the two Grape rows kept in arrival order.
    mockMvc.perform(get("/articles/1000"))
        .andExpect(status().isOk())
        .andExpect(jsonPath("$.itemNo").value("1000"))
        .andExpect(jsonPath("$.picture.contentType").value("image/jpeg"))
        .andExpect(jsonPath("$.variants[0].Code").value("75CL"))
        .andExpect(jsonPath("$.variants[0].listItemAttributes.Grape[0]").value("Merlot"))
        .andExpect(jsonPath("$.variants[0].listItemAttributes.Grape[1]").value("Cabernet"))
        .andExpect(jsonPath("$.variants[0].listItemAttributes.Vintage[0]").value("2019"));
  }

  @Test
  void categoryCodeIsQuotedForODataAndShortPageHasNoNextLink() throws Exception {
    // offset 4 and size 2 become $skip=4 and $top=2; the apostrophe in the code is doubled for
    // OData and sent as %27%27, the space as %20, while the enclosing quotes stay literal.
    erpAnswers(ODATA + "EcomItems?$top=2&$skip=4&$filter=Ecom_Category%20eq%20'GRAND%20CRU%27%27S'",
        "{\"value\":[{\"id\":\"a3\",\"itemNo\":\"1003\"}]}");
    noPicture("a3");
    erpAnswers(ODATA + "EcomItemVariants?$filter=Item_No%20eq%20'1003'", "{\"value\":[{\"Item_No\":\"1003\",\"Code\":\"70CL\"}]}");
    erpAnswers(ODATA + "EcomVariantAttributes?$filter=Item_No%20eq%20'1003'%20and%20Variant%20eq%20'70CL'", "{\"value\":[]}");

    // One article on a page of size 2 is a short page, so no nextLink is expected, and total is 1,
    // the count on this page, not of all matches.
    mockMvc.perform(get("/articles/category/GRAND CRU'S").param("offset", "4").param("size", "2"))
        .andExpect(status().isOk())
        .andExpect(jsonPath("$.offset").value(4))
        .andExpect(jsonPath("$.total").value(1))
        .andExpect(jsonPath("$.nextLink").doesNotExist())
        .andExpect(jsonPath("$.articles[0].itemNo").value("1003"))
        .andExpect(jsonPath("$.articles[0].variants[0].Code").value("70CL"));
  }

  @Test
  void manufacturerArticlesWithSlashInVariantCode() throws Exception {
    erpAnswers(ODATA + "EcomItems?$top=5&$skip=0&$filter=Manufacturer_Code%20eq%20'CHATEAU'",
        "{\"value\":[{\"id\":\"a4\",\"itemNo\":\"1004\"}]}");
    noPicture("a4");
    erpAnswers(ODATA + "EcomItemVariants?$filter=Item_No%20eq%20'1004'",
        "{\"value\":[{\"Item_No\":\"1004\",\"Code\":\"70CL/GIFT\"}]}");
    // The slash in the variant code 70CL/GIFT is expected as %2F inside the filter, while the
    // response keeps the code as it is.
    erpAnswers(ODATA + "EcomVariantAttributes?$filter=Item_No%20eq%20'1004'%20and%20Variant%20eq%20'70CL%2FGIFT'",
        "{\"value\":[{\"Type\":\"Packaging\",\"Description\":\"Gift box\"}]}");

    mockMvc.perform(get("/articles/manufacturer/CHATEAU").param("offset", "0").param("size", "5"))
        .andExpect(status().isOk())
        .andExpect(jsonPath("$.articles[0].itemNo").value("1004"))
        .andExpect(jsonPath("$.articles[0].variants[0].Code").value("70CL/GIFT"))
        .andExpect(jsonPath("$.articles[0].variants[0].listItemAttributes.Packaging[0]").value("Gift box"));
  }
}
