/*
 * Plain data holder pairing a link's text and URL with its start and end positions.
 */
package io.midemex.idea.plugin.util.linkify;

class LinkSpec {
    String text;
    String url;
    int start;
    int end;
}
