package io.midemex.idea.plugin.util.linkify;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the web addresses in a piece of HTML text into links.
 */
public class Linkify {
    /**
     * An address runs up to white space, a tag or a quote; "www." addresses get "http://".
     */
    private static final Pattern URL_PATTERN =
            Pattern.compile("(?i)\\b(?:https?://|www\\.)[^\\s<>\"']+");

    /**
     * Punctuation that usually ends a sentence rather than an address.
     */
    private static final String TRAILING_PUNCTUATION = ".,;:!?)";

    public String asHTML(String html) {
        if (html == null) {
            return null;
        }
        List<LinkSpec> links = findLinks(html);
        if (links.isEmpty()) {
            return html;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (LinkSpec link : links) {
            // Links come in match order and never overlap, so copying the text between them keeps
            // everything else intact.
            sb.append(html, pos, link.start)
                    .append("<a href=\"").append(link.url).append("\">")
                    .append(link.text)
                    .append("</a>");
            pos = link.end;
        }
        sb.append(html.substring(pos));
        return sb.toString();
    }

    private List<LinkSpec> findLinks(String text) {
        List<LinkSpec> links = new ArrayList<>();
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            int end = matcher.end();
            while (end > matcher.start() && TRAILING_PUNCTUATION.indexOf(text.charAt(end - 1)) >= 0) {
                end--;
            }
            // An escaped entity such as "&gt;" at the end belongs to the text, not the address.
            String linkText = text.substring(matcher.start(), end).replaceAll("&(gt|lt|quot|#39|apos)$", "");
            // Moves end back past a removed entity, so the entity is copied as plain text after
            // the link.
            end = matcher.start() + linkText.length();

            LinkSpec link = new LinkSpec();
            link.text = linkText;
            link.url = linkText.regionMatches(true, 0, "www.", 0, 4) ? "http://" + linkText : linkText;
            link.start = matcher.start();
            link.end = end;
            links.add(link);
        }
        return links;
    }
}
