/*
 * Helpers for servlet requests: a pagination link to the next page, and UTF-8 percent-encoding of
 * URL parts.
 */
package com.service.ApplicationService.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpRequest {

    public static String getNextLink(HttpServletRequest request, int offset, int page_size, int total)
    {
        String hostName = request.getServerName();
        int port_number = request.getServerPort();
        String path = request.getRequestURI();
        // Only a full page suggests there may be more results to fetch
        if (total == page_size)
        {
            // For example, offset 20 and page_size 10 give ...?offset=30&size=10; the request's
            // own query string is dropped.
            return String.format("%s://%s:%d%s?offset=%d&size=%d", request.getScheme(), hostName, port_number, path, offset + page_size, page_size);
        }
        return null;
    }

    public static String encodeUrl(String paramUrl)
    {
        // URLEncoder turns spaces into +, and a literal + is already %2B, so only spaces become
        // %20.
        return URLEncoder.encode(paramUrl, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
