/*
 * Carries one page of EcomItem results together with an HTTP status and paging figures: the offset
 * the page starts at, its size, the overall total and a link for the next page. It is a plain
 * mutable holder; the constructor and setters store values as given, without checking that offset,
 * size and total agree.
 */
package com.service.ApplicationService.model.ws;

import com.service.ApplicationService.model.EcomItem;

import java.util.List;

import org.springframework.http.HttpStatus;

public class ArticlesResponse {
    private HttpStatus status;
    private int offset;
    private int size;
    private int total;
    private String nextLink;
    private List<EcomItem> articles;

    // Getters
    public HttpStatus getStatus() {
        return status;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public String getNextLink() {
        return nextLink;
    }

    public List<EcomItem> getArticles() {
        return articles;
    }

    // Setters
    public void setStatus(final HttpStatus status) {
        this.status = status;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    public void setNextLink(final String nextLink) {
        this.nextLink = nextLink;
    }

    public void setArticles(final List<EcomItem> articles) {
        this.articles = articles;
    }

    /**
     * Takes every field at once; the articles list is kept by reference, so later changes to the
     * caller's list show through getArticles.
     */
    public ArticlesResponse(final HttpStatus status, final int offset, final int size, final int total, final String nextLink, final List<EcomItem> articles) {
        this.status = status;
        this.offset = offset;
        this.size = size;
        this.total = total;
        this.nextLink = nextLink;
        this.articles = articles;
    }


}
