/*
 * Answers GET requests for a page of articles, one article by number, and pages filtered by
 * category or manufacturer code, passing offset and size on to ArticleService. The three list
 * routes wrap their result with page, which echoes offset and size with an OK status, a total and
 * a next link.
 */
package com.service.ApplicationService.controller;

import com.service.ApplicationService.model.EcomItem;
import com.service.ApplicationService.model.ws.ArticlesResponse;
import com.service.ApplicationService.service.ArticleService;
import com.service.ApplicationService.utils.HttpRequest;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/articles")
public class ArticleController {

  private final ArticleService articleService;

  public ArticleController(ArticleService articleService) {
    this.articleService = articleService;
  }

  @GetMapping
  public ArticlesResponse getArticles(@RequestParam int offset, @RequestParam int size, HttpServletRequest request) {
    return page(articleService.getArticles(offset, size), offset, size, request);
  }

  @GetMapping("/{no}")
  public EcomItem findArticleByNo(@PathVariable String no) {
    return articleService.findArticleByNo(no);
  }

  @GetMapping("/category/{codeCategory}")
  public ArticlesResponse findArticleByCategorie(@PathVariable String codeCategory, @RequestParam int offset,
      @RequestParam int size, HttpServletRequest request) {
    // Spring decodes the path variable, so a code such as GRAND CRU'S reaches the service with its
    // space and apostrophe.
    return page(articleService.findArticleByCategorie(offset, size, codeCategory), offset, size, request);
  }

  @GetMapping("/manufacturer/{manufactureCode}")
  public ArticlesResponse findArticleByManufacture(@PathVariable String manufactureCode, @RequestParam int offset,
      @RequestParam int size, HttpServletRequest request) {
    return page(articleService.findArticleByManufacture(offset, size, manufactureCode), offset, size, request);
  }

  /**
   * articles must not be null, as size() is called on it; total is the size of this page only. The
   * tests expect a next link only for a full page: size 1 with 1 article gives offset=1&size=1,
   * size 2 with 1 article gives none.
   */
  private static ArticlesResponse page(List<EcomItem> articles, int offset, int size, HttpServletRequest request) {
    int total = articles.size();
    return new ArticlesResponse(HttpStatus.OK, offset, size, total,
        HttpRequest.getNextLink(request, offset, size, total), articles);
  }
}
