/*
 * Loads catalogue items from a remote API configured through properties and enriches each one with
 * its picture, its variants and each variant's attributes, all fetched through ArticleComponent
 * with the shared AuthConfiguration. The three listing methods page with $top/$skip and differ
 * only in the filter they add. For each returned item they run the same enrichment inside a
 * CompletableFuture and join it, so the result keeps the order of the fetched list.
 * findArticleByNo does the same enrichment for a single item without a future. Every value placed
 * inside a quoted filter literal first goes through odataStringLiteral.
 */
package com.service.ApplicationService.service;

import com.service.ApplicationService.component.ArticleComponent;
import com.service.ApplicationService.config.AuthConfiguration;
import com.service.ApplicationService.model.EcomItem;
import com.service.ApplicationService.model.EcomItemInvariant;
import com.service.ApplicationService.model.ItemAttribut;
import com.service.ApplicationService.model.Picture;
import com.service.ApplicationService.utils.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ArticleService {

  private static final Logger logger = Logger.getLogger(ArticleService.class.getName());

  /**
   * Performs every remote call here; each call receives authConfiguration alongside the URL built
   * in this class.
   */
  @Autowired private final ArticleComponent dataExchange;

  @Autowired private final AuthConfiguration authConfiguration;

  /**
   * Prefix for the item, variant and attribute resources; each request URL is this value
   * concatenated with one of the resource paths below and a query string, with no separator added.
   */
  @Value("${api.base_url}")
  private String baseUrl;

  /**
   * Prefix for picture requests, followed directly by items(<reference>)/picture.
   */
  @Value("${api.picture_url}")
  private String pictureUrl;

  @Value("${api.resource.list_item}")
  private String listItem;

  @Value("${api.resource.list_item_variant}")
  private String listItemVariant;

  @Value("${api.resource.list_attributs_variant}")
  private String listAttributsVariant;

  /**
   * Code given to the synthetic variant that the listing methods create for an item with no
   * variants.
   */
  public final String DEFAULT = "default";

  /**
   * Constructor injection sets both collaborators; Spring fills the property fields above after
   * construction, so they are still null inside this constructor.
   */
  public ArticleService(ArticleComponent dataExchange, AuthConfiguration authConfiguration) {
    this.dataExchange = dataExchange;
    this.authConfiguration = authConfiguration;
  }

  /**
   * Makes a value usable inside a single-quoted OData string: each ' is doubled, so A'B becomes
   * A''B, and the result is passed to HttpRequest.encodeUrl. String.valueOf turns a null argument
   * into the text null rather than failing.
   */
  private static String odataStringLiteral(String value) {
    return HttpRequest.encodeUrl(String.valueOf(value).replace("'", "''"));
  }

  /**
   * Returns up to size items starting after offset, each enriched with picture and variants, or an
   * empty list when the fetch yields null.
   */
  public List<EcomItem> getArticles(int offset, int size) {

    // For offset 20 and size 10 the query is ?$top=10&$skip=20, asking the API for the 21st to
    // 30th items in its own order; neither value is range-checked here.
    List<EcomItem> ecomItemList = this.dataExchange.fetchItems(
        baseUrl + listItem + "?$top=" + size + "&$skip=" + offset, authConfiguration);

    // Collections.emptyList is immutable, so callers must not add to the result of this branch.
    if (ecomItemList == null) {
      return Collections.emptyList();
    }

    // Each item is wrapped in supplyAsync on the common pool and then joined by the next map step.
    // Because the stream is sequential, an item's future is joined before the next item is
    // submitted, and an exception thrown inside a future surfaces from join as a
    // CompletionException.
    return ecomItemList.stream()
        .map(
            (item) ->
                CompletableFuture.supplyAsync(
                    () -> {

                      // The reference item is inserted unescaped between the parentheses, for
                      // example items(42)/picture.
                      Picture picture = this.dataExchange.getPicture(
                          pictureUrl + "items(" +
                              item.getReferenceItem() + ")/picture", authConfiguration);
                      item.setPicture(picture);

                      // fetch variant item
                      List<EcomItemInvariant> ecomItemInvariantList =
                          this.dataExchange.fetchVariantItems(
                              baseUrl + listItemVariant +
                                  "?$filter=Item_No%20eq%20'" + odataStringLiteral(item.getNo()) + "'", authConfiguration);

                      // Null and empty variant lists are treated alike: both lead to the synthetic
                      // default variant in the else branch, so every item returned by this method
                      // has at least one variant.
                      if (ecomItemInvariantList != null && !ecomItemInvariantList.isEmpty()) {

                        List<EcomItemInvariant> updatedVariants = ecomItemInvariantList.stream()
                            .map(variant -> {
                              // fetch variant item attributes
                              List<ItemAttribut> variantAttributesList =
                                  this.dataExchange.fetchVariantItemAttributes(
                                      baseUrl + listAttributsVariant +
                                          "?$filter=Item_No%20eq%20'" + odataStringLiteral(variant.getItem_No()) +
                                          "'%20and%20Variant%20eq%20'" +
                                          odataStringLiteral(variant.getCode()) + "'", authConfiguration);

                              // When the attribute fetch gives null, the variant keeps whatever
                              // attributes it already had.
                              if (variantAttributesList != null) {

                                // Groups descriptions by attribute type, keeping encounter order
                                // within each group: (Color, Red), (Color, Blue), (Size, L)
                                // becomes {Color=[Red, Blue], Size=[L]}. groupingBy throws
                                // NullPointerException if any attribute has a null type.
                                Map<String, List<String>> groupedAttributes =
                                    variantAttributesList.stream()
                                        .collect(Collectors.groupingBy(
                                            ItemAttribut::getType,
                                            Collectors.mapping(
                                                ItemAttribut::getDescription,
                                                Collectors.toList())));

                                variant.setListItemAttributes(groupedAttributes);
                              }

                              return variant;
                            })
                            .toList();

                        // The mapped list holds the same variant objects and is already collected,
                        // so clearing the original first loses nothing; the original list must be
                        // mutable for clear and addAll to succeed.
                        ecomItemInvariantList.clear();
                        ecomItemInvariantList.addAll(updatedVariants);

                        item.setVariants(ecomItemInvariantList);

                      } else {
                        // Builds one variant from the item's own prices, VAT rate and alcohol
                        // label, keyed by the item number and the DEFAULT code; no attribute
                        // lookup is made for it.
                        EcomItemInvariant ecomItemInvariant = new EcomItemInvariant();
                        ecomItemInvariant.setItem_No(item.getNo());
                        ecomItemInvariant.setCode(DEFAULT);
                        ecomItemInvariant.setUnitPriceHT(item.getUnitPriceHT());
                        ecomItemInvariant.setVATRate(item.getVATRate());
                        ecomItemInvariant.setUnitPriceTTC(item.getUnitPriceTTC());
                        ecomItemInvariant.setPercentAlcoholLabel(item.getPercentAlcoholLabel());

                        List<EcomItemInvariant> listVariants = new ArrayList<>();
                        listVariants.add(ecomItemInvariant);

                        item.setVariants(listVariants);
                      }
                      return item;
                    }))
        .map(CompletableFuture::join)
        .collect(Collectors.toList());
  }

  /**
   * Fetches one item by its number, then its variants with their grouped attributes, then its
   * picture, all on the calling thread. Unlike the listing methods it adds no default variant: the
   * item's variants become exactly what the variant fetch returned, which may be an empty list or
   * null.
   */
  public EcomItem findArticleByNo(String noItem) {

    EcomItem ecomItem = this.dataExchange.fetchItemByNum(
        baseUrl + listItem + "?$filter=itemNo%20eq%20'" + odataStringLiteral(noItem) + "'", authConfiguration);

    // fetch variant item
    List<EcomItemInvariant> ecomItemInvariantList =
        this.dataExchange.fetchVariantItems( baseUrl + listItemVariant +
            "?$filter=Item_No%20eq%20'" + odataStringLiteral(noItem) + "'", authConfiguration);

    // Only null is skipped here; an empty list passes through and stays empty.
    if (ecomItemInvariantList != null) {

      List<EcomItemInvariant> updatedVariants = ecomItemInvariantList.stream()
          .map(variant -> {
            // fetch variant item attributes
            List<ItemAttribut> variantAttributesList =
                this.dataExchange.fetchVariantItemAttributes(
                    baseUrl + listAttributsVariant +
                        "?$filter=Item_No%20eq%20'" + odataStringLiteral(variant.getItem_No()) +
                        "'%20and%20Variant%20eq%20'" +
                        odataStringLiteral(variant.getCode()) + "'", authConfiguration);

            if (variantAttributesList != null) {

              Map<String, List<String>> groupedAttributes =
                  variantAttributesList.stream()
                      .collect(Collectors.groupingBy(
                          ItemAttribut::getType,
                          Collectors.mapping(
                              ItemAttribut::getDescription,
                              Collectors.toList())));

              variant.setListItemAttributes(groupedAttributes);
            }

            return variant;
          })
          .toList();

      ecomItemInvariantList.clear();
      ecomItemInvariantList.addAll(updatedVariants);
    }

    // The picture is fetched after the variants, using the reference item of the fetched record.
    Picture picture = this.dataExchange.getPicture(
            pictureUrl + "items(" +
                ecomItem.getReferenceItem() + ")/picture", authConfiguration);
    ecomItem.setPicture(picture);

    ecomItem.setVariants(ecomItemInvariantList);
    return ecomItem;
  }

  /**
   * Same paging and enrichment as getArticles, with an added filter on Ecom_Category equal to the
   * escaped category code.
   */
  public List<EcomItem> findArticleByCategorie(int offset, int size, String codeCategory) {

    // For offset 0, size 5 and code WINE the query is ?$top=5&$skip=0&$filter=Ecom_Category eq
    // 'WINE', with spaces sent as %20.
    List<EcomItem> ecomItemList =
        this.dataExchange.fetchItems(
            baseUrl + listItem + "?$top=" + size + "&$skip=" + offset
                + "&$filter=Ecom_Category%20eq%20'" + odataStringLiteral(codeCategory) + "'",
            authConfiguration);

    if (ecomItemList == null) {
      return Collections.emptyList();
    }

    return ecomItemList.stream()
        .map(
            (item) ->
                CompletableFuture.supplyAsync(
                    () -> {

                      Picture picture = this.dataExchange.getPicture(
                          pictureUrl + "items(" +
                              item.getReferenceItem() + ")/picture", authConfiguration);
                      item.setPicture(picture);

                      // fetch variant item
                      List<EcomItemInvariant> ecomItemInvariantList =
                          this.dataExchange.fetchVariantItems(
                              baseUrl + listItemVariant +
                                  "?$filter=Item_No%20eq%20'" + odataStringLiteral(item.getNo()) + "'", authConfiguration);

                      // As in getArticles, an item with no variants gets one synthetic DEFAULT
                      // variant built from its own price fields.
                      if (ecomItemInvariantList != null && !ecomItemInvariantList.isEmpty()) {

                        List<EcomItemInvariant> updatedVariants = ecomItemInvariantList.stream()
                            .map(variant -> {
                              // fetch variant item attributes
                              List<ItemAttribut> variantAttributesList =
                                  this.dataExchange.fetchVariantItemAttributes(
                                      baseUrl + listAttributsVariant +
                                          "?$filter=Item_No%20eq%20'" + odataStringLiteral(variant.getItem_No()) +
                                          "'%20and%20Variant%20eq%20'" +
                                          odataStringLiteral(variant.getCode()) + "'", authConfiguration);

                              if (variantAttributesList != null) {

                                Map<String, List<String>> groupedAttributes =
                                    variantAttributesList.stream()
                                        .collect(Collectors.groupingBy(
                                            ItemAttribut::getType,
                                            Collectors.mapping(
                                                ItemAttribut::getDescription,
                                                Collectors.toList())));

                                variant.setListItemAttributes(groupedAttributes);
                              }

                              return variant;
                            })
                            .toList();

                        ecomItemInvariantList.clear();
                        ecomItemInvariantList.addAll(updatedVariants);

                        item.setVariants(ecomItemInvariantList);

                      } else {
                        EcomItemInvariant ecomItemInvariant = new EcomItemInvariant();
                        ecomItemInvariant.setItem_No(item.getNo());
                        ecomItemInvariant.setCode(DEFAULT);
                        ecomItemInvariant.setUnitPriceHT(item.getUnitPriceHT());
                        ecomItemInvariant.setVATRate(item.getVATRate());
                        ecomItemInvariant.setUnitPriceTTC(item.getUnitPriceTTC());
                        ecomItemInvariant.setPercentAlcoholLabel(item.getPercentAlcoholLabel());

                        List<EcomItemInvariant> listVariants = new ArrayList<>();
                        listVariants.add(ecomItemInvariant);

                        item.setVariants(listVariants);
                      }
                      return item;
                    }))
        .map(CompletableFuture::join)
        .collect(Collectors.toList());
  }

  /**
   * Same paging and enrichment as getArticles, filtered on Manufacturer_Code equal to the escaped
   * manufacturer code.
   */
  public List<EcomItem> findArticleByManufacture(int offset, int size, String manufactureCode) {
    List<EcomItem> ecomItemList =
        this.dataExchange.fetchItems(
            baseUrl + listItem + "?$top=" + size + "&$skip=" + offset
                + "&$filter=Manufacturer_Code%20eq%20'" + odataStringLiteral(manufactureCode) + "'", authConfiguration);

    // A null fetch result gives an immutable empty list rather than null.
    if (ecomItemList == null) {
      return Collections.emptyList();
    }

    // Each item's picture and variant lookups run in a future that is joined before the next item,
    // so the output order matches the fetched order.
    return ecomItemList.stream()
        .map(
            (item) ->
                CompletableFuture.supplyAsync(
                    () -> {

                      Picture picture = this.dataExchange.getPicture(
                          pictureUrl + "items(" +
                              item.getReferenceItem() + ")/picture", authConfiguration);
                      item.setPicture(picture);

                      // fetch variant item
                      List<EcomItemInvariant> ecomItemInvariantList =
                          this.dataExchange.fetchVariantItems(
                              baseUrl + listItemVariant +
                                  "?$filter=Item_No%20eq%20'" + odataStringLiteral(item.getNo()) + "'", authConfiguration);

                      if (ecomItemInvariantList != null && !ecomItemInvariantList.isEmpty()) {

                        List<EcomItemInvariant> updatedVariants = ecomItemInvariantList.stream()
                            .map(variant -> {
                              // fetch variant item attributes
                              List<ItemAttribut> variantAttributesList =
                                  this.dataExchange.fetchVariantItemAttributes(
                                      baseUrl + listAttributsVariant +
                                          "?$filter=Item_No%20eq%20'" + odataStringLiteral(variant.getItem_No()) +
                                          "'%20and%20Variant%20eq%20'" +
                                          odataStringLiteral(variant.getCode()) + "'", authConfiguration);

                              if (variantAttributesList != null) {

                                Map<String, List<String>> groupedAttributes =
                                    variantAttributesList.stream()
                                        .collect(Collectors.groupingBy(
                                            ItemAttribut::getType,
                                            Collectors.mapping(
                                                ItemAttribut::getDescription,
                                                Collectors.toList())));

                                variant.setListItemAttributes(groupedAttributes);
                              }

                              return variant;
                            })
                            .toList();

                        ecomItemInvariantList.clear();
                        ecomItemInvariantList.addAll(updatedVariants);

                        item.setVariants(ecomItemInvariantList);

                      } else {
                        // Fallback variant copying the item's prices, VAT rate and alcohol label
                        // under the DEFAULT code.
                        EcomItemInvariant ecomItemInvariant = new EcomItemInvariant();
                        ecomItemInvariant.setItem_No(item.getNo());
                        ecomItemInvariant.setCode(DEFAULT);
                        ecomItemInvariant.setUnitPriceHT(item.getUnitPriceHT());
                        ecomItemInvariant.setVATRate(item.getVATRate());
                        ecomItemInvariant.setUnitPriceTTC(item.getUnitPriceTTC());
                        ecomItemInvariant.setPercentAlcoholLabel(item.getPercentAlcoholLabel());

                        List<EcomItemInvariant> listVariants = new ArrayList<>();
                        listVariants.add(ecomItemInvariant);

                        item.setVariants(listVariants);
                      }
                      return item;
                    }))
        .map(CompletableFuture::join)
        .collect(Collectors.toList());
  }
}
